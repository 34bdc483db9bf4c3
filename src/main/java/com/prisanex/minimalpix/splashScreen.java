package com.prisanex.minimalpix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Startup screen. It loads ad ids from Remote Config, syncs topic subscriptions, handles the
 * "buypro", "sale", "rate" and "pro" launch extras, then opens MainActivity after 800 ms.
 */
public class splashScreen extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    com.anjlab.android.iab.v3.BillingProcessor billingClient;
    Intent intent, launchIntent;
    String rateExtra, proExtra;
    //Remote Config
    private FirebaseRemoteConfig remoteConfig;
    String nativeAdId, interstitialAdId, downInterstitialAdId, nativeBannerAdId, previewNativeAdId, downNativeAdId;

    SharedPreferences notificationPrefs;
    boolean notification1Enabled, notification2Enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        //Remote Config
        fetchRemoteConfig();

        AudienceNetworkAds.initialize(this);

        //Init shared preferences instances
        notificationPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationPrefs.edit();

        //Fetch switches data from default shared preference(false=off,true=on)
        //1st param:preference's key(defined when saved), 2nd param: default value(true in this case)
        notification1Enabled = notificationPrefs.getBoolean("Notification1", true);
        // Runs on every launch, so the topic subscriptions follow the saved switches even if the
        // settings screen is never opened. A fresh install subscribes to both.
        notification2Enabled = notificationPrefs.getBoolean("Notification2", true);

        //Check whether user wants to receive certain notification or not
        if (notification1Enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("a");
        }

        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("a");
        }

        if (notification2Enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("b");
        }

        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("b");
        }


        //Init billing client
        this.billingClient = new com.anjlab.android.iab.v3.BillingProcessor(this,AppFile.licenseKey,this);
        this.billingClient.initialize();
        this.billingClient.loadOwnedPurchasesFromGoogle();

        //Init shared preferneces and editor
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        //Init shared preferences ad counter and set it to 1
        prefsEditor.putInt("adCount",1);
        // The ad counter is reset to 1 on every launch.
        prefsEditor.apply();

        intent = getIntent();
        //Check whether pro details intent is called or not
        if (intent.hasExtra("buypro")) {
            // The pro screen opens only when the billing client's isPurchased("adfree") check
            // returns false.
            if(!this.billingClient.isPurchased("adfree")){
                startActivity(new Intent(getApplicationContext(),Pro_details.class));
            }
            // getIntent() returns the same object as intent, so the extra is gone for any later
            // reads in this activity.
            getIntent().removeExtra("buypro");
        }

        //Check whether the sale screen was requested or not
        if (intent.hasExtra("sale")) {
            if (!this.billingClient.isPurchased("adfree")) {
                // "sale" must be a decimal integer string, or parseInt throws. It is passed on as
                // an int extra.
                int saleType = Integer.parseInt(intent.getStringExtra("sale"));
                Intent offerIntent=new Intent(getApplicationContext(),OfferActivity.class);
                offerIntent.putExtra("sale",saleType);
                startActivity(offerIntent);
            }

            //Delete sale string
            getIntent().removeExtra("sale");
        }


        //Run code after 800ms(second param)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Open MainActivity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Posted to the main thread's looper 800 ms after onCreate, so the splash shows
                // for at least that long.
                startActivity(i);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                // Finishes the splash and any same-affinity activities below it, so Back from
                // MainActivity does not return here.
                finishAffinity();
            }
        }, 800);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible. Each extra is removed once handled,
        // so it acts only once.
        launchIntent = getIntent();

        //Check if user clicked rate us pop-up option
        rateExtra = launchIntent.getStringExtra("rate");
        if (launchIntent.hasExtra("rate")) {
            if (rateExtra.equals("yes")) {
                //Open this app in google play store
                String app_url = getPackageName();
                try {
                    // The market scheme opens the Play Store app. If no app handles it,
                    // ActivityNotFoundException falls back to the web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_url)));

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + app_url)));
                }

            }

            getIntent().removeExtra("rate");
        }

        //Check if the pro option was passed
        else if (launchIntent.hasExtra("pro")) {
            // With both extras present, "rate" wins. "pro" waits for the next onStart, after
            // "rate" has been removed.
            proExtra = launchIntent.getStringExtra("pro");
            // Must be numeric. It is stored in static AppFile fields with a flag for another
            // screen to read.
            AppFile.proOfferType = Integer.parseInt(proExtra);
            AppFile.proRequested = true;

            getIntent().removeExtra("pro");
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String s, com.anjlab.android.iab.v3.TransactionDetails details) {

    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Sets the XML defaults, starts a fetch, and publishes the ad unit ids to AppFile.
     */
    private void fetchRemoteConfig(){
        //initialize Remote Config and set default values
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        //Fetch latest data from server
        remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                //if fetch is successful activate the fetched config
                if(task.isSuccessful())
                {
                    remoteConfig.activate();
                }
            }
        });

        // These reads do not wait for the task listener, so they return the config active right
        // now. On a first run that is the XML defaults; fetched values show up on a later launch.
        nativeAdId = remoteConfig.getString("native");
        nativeBannerAdId = remoteConfig.getString("natbanner");
        previewNativeAdId = remoteConfig.getString("previewnat");
        interstitialAdId = remoteConfig.getString("interstitial");
        downInterstitialAdId = remoteConfig.getString("downinterstitial");
        downNativeAdId = remoteConfig.getString("downnat");

        //Set Remote Config values to AppFile
        AppFile.nativeAdUnit = nativeAdId;
        // Static fields, overwritten on every launch, from which other screens read the ad unit
        // ids.
        AppFile.nativeBannerAdUnit = nativeBannerAdId;
        AppFile.previewNativeAdUnit = previewNativeAdId;
        AppFile.interstitialAdUnit = interstitialAdId;
        AppFile.downInterstitialAdUnit = downInterstitialAdId;
        AppFile.downNativeAdUnit = downNativeAdId;
    }
}
