/*
 * Activity that shows the disclaimer layout, themed from the saved color preference, with an up
 * arrow that acts as back.
 */
package com.prisanex.minimalpix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class disclaimer extends AppCompatActivity {

    String themeName;
    SharedPreferences prefs;
    Resources resources;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        resources = getResources();


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to black when no color is saved; a value other than grey, blue or black applies
        // no theme here, so the activity keeps its existing theme.
        themeName = prefs.getString("color", "black");

        if (themeName.equals("grey")) {
            // The theme is set before setContentView, since views take their styling when
            // inflated.
            setTheme(R.style.AppTheme);

            // The navigation bar color can be set only from Lollipop on; older versions keep their
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        } else if (themeName.equals("blue")) {
            setTheme(R.style.AppThemeBlue);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        } else if (themeName.equals("black")) {
            setTheme(R.style.AppThemeBlack);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }
        setContentView(R.layout.activity_disclaimer);

        // getSupportActionBar() is non-null only if the chosen theme provides an action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Disclaimer");

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves like the back button and finishes this activity.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
