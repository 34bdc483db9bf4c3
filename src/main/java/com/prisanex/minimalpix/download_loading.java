/*
 * Screen shown while a wallpaper download is handled. onCreate POSTs once to a server script
 * chosen by the intent extras, with the image id in the query string, and only logs the reply. For
 * users without AppFile.isPremium, it also loads an Audience Network interstitial, which is shown
 * when the screen is left through onBackPressed. It loads a native ad that populateNativeAd builds
 * into the layout, and runs a title animation that reveals the premium offer. Premium users get
 * those offer views hidden and no ads, and the back image button also routes through
 * onBackPressed.
 */
package com.prisanex.minimalpix;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class download_loading extends AppCompatActivity{
    RequestQueue requestQueue;
    ImageView topImage, bottomImage;
    TextView txtTitle, premiumText,tcsText;
    ImageView cuteImage;
    private LinearLayout nativeAdView;
    private NativeAdLayout adContainer;
    Bundle extras;
    String imageId,downloadUrl;
    /**
     * Tag shared by the ad listener logs.
     */
    String logTag = "H";
    Button premiumButton;
    /**
     * Created only for non-premium users and stays null otherwise, so every use must sit behind an
     * isPremium check.
     */
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;

    private void loadInterstitialAd() {

        // Create the interstitial unit with a placement ID.
        Context context  = getApplicationContext();
        interstitialAd = new InterstitialAd(context, AppFile.downInterstitialAdUnit);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // Nothing is shown here; display waits for onBackPressed, which checks isAdLoaded.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    private void populateNativeAd(NativeAd nativeAd) {
        // Releases any views tied to an earlier registration before the new layout is registered
        // below.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        adContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.download_native_ad, adContainer, false);
        // The layout was inflated with attachToRoot false, so this addView is the one place it
        // joins the container.
        adContainer.addView(nativeAdView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, adContainer);
        // adChoicesContainer was looked up on the whole activity after addView, so it can sit
        // inside the ad layout just inserted. Clearing it first leaves exactly one options icon.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button react to taps; the media and icon views are
        // passed separately below for the SDK to fill.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
    /**
     * Must run after AudienceNetworkAds.initialize, which onCreate calls first. A failed load is
     * only logged, so the ad stays unshown and nothing retries it.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this,AppFile.downNativeAdUnit);
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(logTag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad views are built only here, so a failed load leaves the container empty.
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(logTag, "Native ad impression logged!");
            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }
    @Override
    protected void onDestroy() {
        // The native ad is released with the screen; the interstitial is left, as it is shown
        // while this screen closes.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super normally finishes the activity first, so the interstitial opens over the screen
        // that is closing.
        super.onBackPressed();
        if (!AppFile.isPremium){
            // An ad that is still loading or failed to load is skipped, with no retry.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    private void startTextAnimation() {
        // Moves the title 75 px up over 1.3 s. Only when that ends do the premium text, button and
        // image appear, with the image then sliding 90 px right over 0.5 s.
        txtTitle.animate().translationY(-75).setDuration(1300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                premiumText.setVisibility(View.VISIBLE);
                premiumButton.setVisibility(View.VISIBLE);
                cuteImage.setVisibility(View.VISIBLE);
                cuteImage.animate().translationX(90).setDuration(500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_download_loading);

        if (!AppFile.isPremium){
            loadInterstitialAd();
        }
        // Supplies "id", "pro" and optionally "act", all read further down after the views are
        // bound.
        extras = getIntent().getExtras();
        topImage = (ImageView) findViewById(R.id.c2);
        bottomImage = (ImageView) findViewById(R.id.c3);
        txtTitle = (TextView) findViewById(R.id.txt);
        premiumText = (TextView) findViewById(R.id.premtxt);
        premiumButton = (Button) findViewById(R.id.premiumButton);
        tcsText = (TextView) findViewById(R.id.tcs);
        cuteImage = (ImageView)findViewById(R.id.cute);
        requestQueue = Volley.newRequestQueue(this);

        if (!AppFile.isPremium){
            // Initialises the SDK before loadNativeAd, as that method requires. startTextAnimation
            // runs only in this branch, so premium users never see the offer animate in.
            AudienceNetworkAds.initialize(this);
            loadNativeAd();
            startTextAnimation();
        }else {
            premiumText.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
            cuteImage.setVisibility(View.GONE);
        }

        imageId = extras.getString("id");
        // getInt returns 0 for a missing key, so an intent without "pro" also hides tcsText.
        if (extras.getInt("pro")==0){
            tcsText.setVisibility(View.GONE);
        }
        // Only the key's presence matters, not its value. For id "57" the two choices are baseUrl
        // + "downloadwall.php?id=57" and baseUrl + "downloads.php?id=57".
        if (extras.containsKey("act")){
            downloadUrl = AppFile.baseUrl + "downloadwall.php?id="+imageId;
        }else {
            downloadUrl = AppFile.baseUrl + "downloads.php?id=" + imageId;
        }

        Request<String> stringRequest = new StringRequest(Request.Method.POST, downloadUrl , new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response

                Log.d("Response", response.toString());
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body carries one fixed form field; the image id travels in the URL instead.
                params.put("name", "Robin");

                return params;
            }
        };
        // Each visit then sends a fresh request instead of being answered from Volley's cache.
        stringRequest.setShouldCache(false);

        // The reply and any error are only logged and never retried, so the outcome does not
        // change what the screen shows.
        requestQueue.add(stringRequest);

        ImageButton backimage = (ImageButton)findViewById(R.id.backToMain);
        backimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Going through onBackPressed keeps the interstitial check in one place for both
                // ways out.
                onBackPressed();
            }
        });

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the premium details screen on top, and this screen stays beneath it.
                Intent intent = new Intent(getApplicationContext(),Pro_details.class);
                startActivity(intent);
            }
        });
        // These slides run for everyone, premium or not: over 0.9 s the top image moves 40 px up
        // and the bottom image 60 px down.
        topImage.animate().translationY(-40).setDuration(900);
        bottomImage.animate().translationY(60).setDuration(900);
    }
}
