package com.prisanex.minimalpix;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import com.prisanex.minimalpix.model.WallpaperItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.WallpaperServer;

/** The app's start here: launches it as a phone would and reports what shows (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        WallpaperServer server = Host.startServer(8808);
        Host.bindStore();
        MainActivity main = Host.start();
        ExploreFragment explore = Host.page(main, 1);
        Host.await(() -> explore.items.size() > 3);
        Host.await(() -> explore.items.get(0).getColor() != 0);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("showing: " + main.getClass().getSimpleName());
        System.out.println("toolbar title: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        for (WallpaperItem item : explore.items.subList(0, 3)) {
            System.out.println("explore: " + item.getCategory() + " by " + item.getUser() + ", " + item.getDescription());
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
