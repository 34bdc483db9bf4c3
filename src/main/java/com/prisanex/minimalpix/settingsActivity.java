/*
 * Runs the settings screen: it applies the saved theme color, offers a color picker, two
 * notification switches and four link rows. onCreate reads the "color" key from default shared
 * preferences and sets the theme before the layout is inflated. It then restores both switches and
 * routes every row click to onClick. Picking a color saves it and relaunches the screen, so the
 * new theme goes through onCreate again. On destroy, each switch is saved and the messaging topic
 * subscriptions are updated to match, so toggles only take effect when the screen goes away.
 */
package com.prisanex.minimalpix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The activity itself is the click listener for all five rows, and onClick tells them apart by
 * view id.
 */
public class settingsActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout colorLayout, emailLayout, creditsLayout, shareLayout, teamLayout;
    /**
     * Both are obtained from the same default shared preferences in onCreate, so the color key and
     * the two notification keys live in one store, each written through its own editor.
     */
    SharedPreferences colorPrefs, defaultPrefs;
    SharedPreferences.Editor colorPrefsEditor;
    private SharedPreferences.Editor defaultPrefsEditor;
    String themeColor, selectedColor;
    Switch notification1Switch, notification2Switch;
    /**
     * Static, so the flag survives the finish-and-relaunch after a color pick; this class sets it
     * to true on every color change and never clears it.
     */
    static boolean restartRequested;
    boolean notification1Stored, notification2Stored, notification1Enabled, notification2Enabled;
    //Widgets of the theme color dialog
    RadioGroup colorRadioGroup;
    RadioButton greyRadio, blueRadio, blackRadio;
    RelativeLayout colorPreviewLayout;
    Resources resources;
    /**
     * Holds the resolved color of the latest pick and is used only to paint the preview area.
     */
    int selectedColorValue;
    AlertDialog colorDialog;

    /**
     * Rebuilds the picker on every call. The button for the saved color is toggled before the
     * listener is attached, so that initial check does not itself save a color and restart the
     * screen.
     */
    private void showColorDialog() {

        try {
            // Falls back to black, the theme every screen takes when nothing is saved. A saved
            // value other than grey, blue or black leaves every button unchecked.
            selectedColor = colorPrefs.getString("color", "black");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        resources = getResources();

        //get parent of current view
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //Inflate the dialog as custom view
        View dialogView = LayoutInflater.from(settingsActivity.this).inflate(R.layout.color_dialog, viewGroup, false);

        //Widget instances of dialog's layout
        colorRadioGroup = dialogView.findViewById(R.id.radioGrp);
        greyRadio = dialogView.findViewById(R.id.radio1);
        blueRadio = dialogView.findViewById(R.id.radio2);
        blackRadio = dialogView.findViewById(R.id.radio3);
        colorPreviewLayout = dialogView.findViewById(R.id.lay);

        //Check the radio button of the saved color
        if (selectedColor.equals("grey")) {
            greyRadio.toggle();
        }

        else if (selectedColor.equals("blue")){
            blueRadio.toggle();
        }

        else if (selectedColor.equals("black")){
            blackRadio.toggle();
        }

        //Listener for selected color
        colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one stored name (radio1 grey, radio2 blue, radio3 black),
                // and these are the same three names onCreate checks when choosing a theme.
                if (checkedId == R.id.radio1) {
                    colorPrefsEditor.putString("color", "grey").apply();
                    //Change color preview's color accordingly
                    selectedColorValue=resources.getColor(R.color.colorPrimary);

                    colorPreviewLayout.setBackgroundColor(selectedColorValue);
                    restartRequested=true;
                }

                else if (checkedId == R.id.radio2) {
                    colorPrefsEditor.putString("color", "blue").apply();
                    //Change color preview's color accordingly
                    selectedColorValue=resources.getColor(R.color.colorPrimaryBlue);

                    colorPreviewLayout.setBackgroundColor(selectedColorValue);
                    restartRequested=true;
                }

                else if (checkedId == R.id.radio3) {
                    colorPrefsEditor.putString("color", "black").apply();
                    //Change color preview's color accordingly
                    selectedColorValue=resources.getColor(R.color.colorPrimaryBlack);

                    colorPreviewLayout.setBackgroundColor(selectedColorValue);
                    restartRequested=true;
                }

                // The theme is only applied in onCreate, before setContentView, so the screen is
                // finished and restarted with the same intent. Zero transitions hide the swap.
                // Only a change of the checked button reaches here; tapping the one already
                // checked fires nothing. The relaunched screen reads the switches before this one's
                // onDestroy saves them, so they are saved here first.
                defaultPrefsEditor.putBoolean("Notification1", notification1Switch.isChecked()).putBoolean("Notification2", notification2Switch.isChecked()).apply();
                colorDialog.dismiss();
                finish();
                overridePendingTransition(0,0);
                startActivity(getIntent());
                overridePendingTransition(0,0);
            }
        });

        //Configure dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsActivity.this);
        dialogBuilder.setView(dialogView);
        // Kept in a field so the listener above can dismiss it before the screen finishes.
        colorDialog = dialogBuilder.create();
        colorDialog.show();

    }

    /**
     * Shows the credits layout in a dialog built the same way as the color picker, with no buttons
     * or listeners of its own.
     */
    private void showCreditsDialog() {

        try {
            selectedColor = colorPrefs.getString("color", "grey");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        resources = getResources();

        //get parent of current view
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //Inflate the dialog as custom view
        View dialogView = LayoutInflater.from(settingsActivity.this).inflate(R.layout.credits, viewGroup, false);

        //Configure dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsActivity.this);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The ids matched here are exactly the five rows onCreate registers this activity on.
        switch (v.getId()) {
            case R.id.relativeLayout2:
                showColorDialog();
                break;

            case R.id.module4:
                String email = "support@example.com";
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that send email, and
                // the chooser asks the user to pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email, null));
                intent = Intent.createChooser(intent, "Send email...");
                startActivity(intent);
                break;

            case R.id.module5:
                showCreditsDialog();
                break;

            case R.id.module6:
                // The package name becomes the id parameter of the store listing link, which is
                // shared as plain text through a chooser.
                String app_url = getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, " \uD83D\uDD25  Get amazing wallpapers from this app \uD83D\uDD25 https://play.google.com/store/apps/details?id=" + app_url);
                shareIntent.setType("text/plain");
                shareIntent = Intent.createChooser(shareIntent, "Share Via:");
                startActivity(shareIntent);
                break;

            case R.id.module7:
                // Hands the team page to whatever app handles web links.
                Intent myWeb = new Intent(Intent.ACTION_VIEW);
                myWeb.setData(Uri.parse("https://studio.example/team/"));
                startActivity(myWeb);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, so the color preference is read right after
        // super.onCreate.
        colorPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        colorPrefsEditor = colorPrefs.edit();

        try {
            themeColor = colorPrefs.getString("color", "black");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Each stored name picks a style and its own navigation bar color; the bar color is set
        // only on API 21 and above, where that setter exists. For example, a stored "blue" leads
        // to AppThemeBlue. A name outside the three skips setTheme entirely.
        if (themeColor.equals("grey")) {
            setTheme(R.style.AppTheme);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(Color.parseColor("#1f2c34"));}
        }

        else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(Color.parseColor("#09314b"));}
        }

        else if(themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(Color.parseColor("#000000"));}
        }

        setContentView(R.layout.activity_settings2);

        // Setting elevation to zero removes the shadow under the action bar.
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setTitle("Settings");
        // This call replaces every display option, so the title text set just above is not shown
        // and the custom centered title view is used instead.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.settings_center_title);

        // The up arrow is enabled only after the options are replaced, because setDisplayOptions
        // would otherwise clear it. Its taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colorLayout = findViewById(R.id.relativeLayout2);
        emailLayout = findViewById(R.id.module4);
        creditsLayout = findViewById(R.id.module5);
        shareLayout = findViewById(R.id.module6);
        teamLayout = findViewById(R.id.module7);

        notification1Switch = findViewById(R.id.switch1);
        notification2Switch = findViewById(R.id.switch2);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefsEditor = defaultPrefs.edit();

        //Get previously saved switch data from default shared preferences
        notification1Stored = defaultPrefs.getBoolean("Notification1", true);
        notification2Stored = defaultPrefs.getBoolean("Notification2", true);


        // Restoring the switches here changes only the UI; the topic subscriptions are left
        // untouched until onDestroy.
        if (notification1Stored) {
            notification1Switch.setChecked(true);
        }

        else {
            notification1Switch.setChecked(false);
        }

        if (notification2Stored) {
            notification2Switch.setChecked(true);
        }

        else {
            notification2Switch.setChecked(false);
        }


        colorLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        creditsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
    }

    /**
     * Switch states are saved and synced here, so toggles take effect when the screen is
     * destroyed, including the relaunch after a color pick, which saves them once before.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        notification1Enabled = notification1Switch.isChecked();
        notification2Enabled = notification2Switch.isChecked();

        //Save each switch's state to default shared preferences and update topic subscriptions
        if (notification1Enabled) {
            defaultPrefsEditor.putBoolean("Notification1", true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic("a");
        }

        else {
            defaultPrefsEditor.putBoolean("Notification1", false).apply();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("a");
        }

        if (notification2Enabled) {
            defaultPrefsEditor.putBoolean("Notification2", true).apply();
            FirebaseMessaging.getInstance().subscribeToTopic("b");
        }

        else {
            defaultPrefsEditor.putBoolean("Notification2", false).apply();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("b");
        }

        // Uses the same fade-out exit as the up-arrow path.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    //Close activity when user clicks toolbar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes the screen with a fade-out, and the call still falls through to
        // the superclass, whose result is returned.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }

        return super.onOptionsItemSelected(item);
    }
}
