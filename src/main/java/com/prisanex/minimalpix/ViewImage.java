/*
 * Shows one image full screen in a zoomable PhotoView, loading the URL from the "img" intent extra
 * through Glide as a bitmap, and returns to the previous screen from its back button.
 */
package com.prisanex.minimalpix;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;

public class ViewImage extends AppCompatActivity {

    PhotoView photoView;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 the window may extend past the screen bounds, such as under the system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_view_image);

        // A secure window can't be captured in screenshots or shown on non-secure displays.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        extras = getIntent().getExtras();

        photoView = findViewById(R.id.photo_view);
        // CENTER draws the bitmap at its own size, centered, without scaling.
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        // The placeholder drawable stays visible until the bitmap is ready, and the overridden
        // callback then sets it directly on the PhotoView.
        Glide.with(this).asBitmap().load(extras.getString("img"))
                .placeholder(R.drawable.place).into(new BitmapImageViewTarget(photoView){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                photoView.setImageBitmap(resource);
            }
        });
        ImageButton imageButton = findViewById(R.id.backToMain);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves like the system back key, closing this screen.
                ViewImage.this.onBackPressed();
            }
        });
    }
}
