/*
 * Full-screen screen shown while there is no connection. Its try-again button closes it only when
 * isNetworkAvailable finds Wi-Fi or mobile connected; otherwise the tap does nothing. Back leaves
 * the whole task through finishAffinity.
 */
package com.prisanex.minimalpix;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class no_internet extends AppCompatActivity {

    Button tryAgainButton;
    Resources resources;

    /**
     * Returns true when the Wi-Fi or mobile network is connected. A null
     * NetworkInfo means that network type is absent.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the same task, so back exits
        // the app rather than returning to the screen underneath.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_no_internet);
        resources = getResources();
        // Hides the status bar while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = resources.getColor(R.color.colorPrimary);
            getWindow().setStatusBarColor(color);
        }
        tryAgainButton = findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success, finish reveals the activity below; on failure the screen stays and
                // can be tapped again.
                if (isNetworkAvailable(getApplicationContext())) {
                    finish();
                }
            }
        });
    }
}
