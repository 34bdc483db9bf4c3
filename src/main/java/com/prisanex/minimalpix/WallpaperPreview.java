/*
 * Shows one wallpaper from the extras of the intent that opened it, and offers three actions on
 * the same full-size address: open it in ViewImage, save it to Pictures, or set it as the device
 * wallpaper. Both save actions go through saveWallpaper. There Glide fetches the file, and only
 * when the copy or the wallpaper call succeeds are the wallpaper's id and pro value passed on to
 * download_loading. The bundle and the built address are kept in fields, so the click handlers and
 * the Glide callback read the same values later.
 */
package com.prisanex.minimalpix;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Full-size preview of one wallpaper, opened from a wallpaper row with its extras. From here the
 * wallpaper is downloaded into Pictures or set as the device wallpaper (both then open
 * download_loading), or shown full screen in ViewImage.
 */
public class WallpaperPreview extends AppCompatActivity {

    /**
     * Kept for saveWallpaper's callback, which reads id, pro and img from it after the download.
     */
    Bundle extras;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);
        // Every read below assumes the intent carried extras. "img" is a file name under the
        // server's Wallpapers/ folder, so "a.png" gives baseUrl + "Wallpapers/a.png".
        extras = getIntent().getExtras();
        // Thumbnails/ holds the small images of the rows, Wallpapers/ the full-size ones.
        imageUrl = AppFile.baseUrl + "Wallpapers/" + extras.getString("img");

        ImageView previewImage = findViewById(R.id.previewImage);
        // The placeholder shows until Glide finishes; saveWallpaper later fetches the same address
        // again, this time as a file.
        Glide.with(this).load(imageUrl).placeholder(R.drawable.place).into(previewImage);
        ((TextView) findViewById(R.id.category)).setText(extras.getString("category"));
        ((TextView) findViewById(R.id.desc)).setText(extras.getString("desc"));
        ((TextView) findViewById(R.id.user)).setText(extras.getString("user"));
        ((TextView) findViewById(R.id.res)).setText(extras.getString("res"));
        ((TextView) findViewById(R.id.size)).setText(extras.getString("size"));
        ((TextView) findViewById(R.id.downloads)).setText(extras.getString("downloads"));
        // the colour the row's label bar shows; 0 while the row's thumbnail had not loaded yet
        int color = extras.getInt("color");
        // Otherwise the info bar keeps the layout's own background.
        if (color != 0) {
            findViewById(R.id.info).setBackgroundColor(color);
        }

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full address rather than the bare image name, so ViewImage needs no
                // base address of its own.
                Intent intent = new Intent(WallpaperPreview.this, ViewImage.class);
                intent.putExtra("img", imageUrl);
                startActivity(intent);
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false keeps a copy in Pictures; true hands the bytes to WallpaperManager
                // instead. Both share the fetch and the download_loading step.
                saveWallpaper(false);
            }
        });
        findViewById(R.id.setWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWallpaper(true);
            }
        });
        findViewById(R.id.backToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the screen closes exactly as with the system back
                // key.
                onBackPressed();
            }
        });
    }

    /**
     * Fetches the full-size file, then either copies it into Pictures or sets it as the device
     * wallpaper, and opens download_loading, which records the download ("act" for a wallpaper).
     */
    private void saveWallpaper(final boolean setAsWallpaper) {
        // asFile makes Glide deliver a local File holding the downloaded bytes instead of a
        // bitmap. Its callbacks run on the main thread, so the copy and setStream below run there
        // too.
        Glide.with(this).asFile().load(imageUrl).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                // The intent is built first but started only after the chosen action has
                // succeeded, so a failed copy never opens download_loading.
                Intent intent = new Intent(WallpaperPreview.this, download_loading.class);
                intent.putExtra("id", extras.getString("id"));
                // getInt gives 0 when "pro" is absent.
                intent.putExtra("pro", extras.getInt("pro"));
                // try-with-resources closes the stream both on success and on IOException.
                try (InputStream in = new FileInputStream(file)) {
                    if (setAsWallpaper) {
                        WallpaperManager.getInstance(WallpaperPreview.this).setStream(in);
                        // Only this branch adds "act"; a plain download reaches download_loading
                        // without it.
                        intent.putExtra("act", "set");
                    } else {
                        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The result is ignored: mkdirs returns false when the folder already
                        // exists. A folder that cannot be made shows up as the IOException from
                        // the copy.
                        pictures.mkdirs();
                        // Saved under the image's own name. REPLACE_EXISTING makes a second
                        // download of the same wallpaper overwrite the first instead of throwing
                        // FileAlreadyExistsException.
                        Files.copy(in, new File(pictures, extras.getString("img")).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    startActivity(intent);
                } catch (IOException e) {
                    // Any I/O error from reading, copying or setStream ends here with the same
                    // message as a failed fetch, and download_loading is not opened.
                    Toast.makeText(WallpaperPreview.this, "Download failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Glide could not fetch the file at all, for example when the server cannot be
                // reached.
                Toast.makeText(WallpaperPreview.this, "Download failed", Toast.LENGTH_SHORT).show();
            }

            // onResourceReady reads the file to its end and keeps nothing, so there is nothing to
            // release when Glide clears the target.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
