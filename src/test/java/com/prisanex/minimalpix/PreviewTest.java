package com.prisanex.minimalpix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest extends Host.WithServer {
    static final int ANIMALS = 0xFFEF6C00;

    /** Opens the preview of the Explore row at the position (row 0: id 24, Animals, pro 3). */
    WallpaperPreview preview(int position) {
        MainActivity main = Host.start();
        ExploreFragment explore = Host.page(main, 1);
        RecyclerView list = explore.recyclerView;
        FeedsTest.loaded(list, position + 1);
        Host.await(() -> explore.items.get(position).getColor() != 0); // its thumbnail shows
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Host.next(main, WallpaperPreview.class);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits for the image to be loaded, then checks that it is the Animals wallpaper. */
    static void showsAnimals(ImageView image) {
        Host.await(() -> image.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) image.getDrawable()).getBitmap()) == ANIMALS);
        assertEquals(ANIMALS, centre(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void aRowOpensThePreviewOfItsWallpaper() {
        WallpaperPreview preview = preview(0);
        View screen = preview.getWindow().getDecorView();
        assertEquals("24", preview.getIntent().getStringExtra("id"));
        assertEquals("Animals", text(screen, R.id.category));
        assertEquals("little bird", text(screen, R.id.desc));
        assertEquals(ANIMALS, ((ColorDrawable) screen.findViewById(R.id.info).getBackground()).getColor());
        assertEquals("anna", text(screen, R.id.user));
        assertEquals("1080x1920", text(screen, R.id.res));
        assertEquals("1.5 MB", text(screen, R.id.size));
        assertEquals(String.valueOf(server.downloads("24")), text(screen, R.id.downloads));
        showsAnimals(preview.findViewById(R.id.previewImage));
    }

    @Test
    public void downloadSavesTheFileIntoPicturesAndRecordsTheDownload() throws Exception {
        int before = server.downloads("24");
        WallpaperPreview preview = preview(0);
        preview.findViewById(R.id.download).performClick();
        download_loading loading = Host.next(preview, download_loading.class);
        Path saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve("animals.png");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/images/animals.png")), Files.readAllBytes(saved));
        Host.await(() -> server.downloads("24") == before + 1);
        assertEquals(before + 1, server.downloads("24"));
        assertEquals(View.VISIBLE, loading.tcsText.getVisibility());
        loading.premiumButton.performClick();
        assertEquals(Pro_details.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setAsWallpaperSetsTheDeviceWallpaperAndRecordsIt() {
        int before = server.downloads("24");
        WallpaperPreview preview = preview(0);
        preview.findViewById(R.id.setWallpaper).performClick();
        download_loading loading = Host.next(preview, download_loading.class);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(ANIMALS, centre(wallpaper));
        assertTrue(loading.getIntent().hasExtra("act"));
        Host.await(() -> server.downloads("24") == before + 1);
        assertEquals(before + 1, server.downloads("24"));
    }

    @Test
    public void aFreeWallpaperShowsNoTermsAndAProUserNoUpsell() {
        store.owned.add("adfree");
        WallpaperPreview preview = preview(1); // id 23, pro 0
        preview.findViewById(R.id.download).performClick();
        download_loading loading = Host.next(preview, download_loading.class);
        assertEquals(View.GONE, loading.tcsText.getVisibility());
        assertEquals(View.GONE, loading.premiumButton.getVisibility());
        assertEquals(View.GONE, loading.premiumText.getVisibility());
    }

    @Test
    public void theImageOpensTheFullViewWhoseBackButtonClosesIt() {
        WallpaperPreview preview = preview(0);
        preview.findViewById(R.id.previewImage).performClick();
        ViewImage full = Host.next(preview, ViewImage.class);
        assertEquals(AppFile.baseUrl + "Wallpapers/animals.png", full.getIntent().getStringExtra("img"));
        showsAnimals(full.photoView);
        full.findViewById(R.id.backToMain).performClick();
        assertTrue(full.isFinishing());
    }
}
