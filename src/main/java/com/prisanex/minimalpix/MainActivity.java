/*
 * Runs the app's main screen: it applies a saved colour theme, builds a four-page tab pager with a
 * navigation drawer, and picks between a premium mode and an ad-supported mode. onCreate asks the
 * billing processor whether "adfree" was bought. If it was not, a native banner and an
 * interstitial start loading and shouldShowAd is set. onStart then uses that flag and a stored
 * counter to decide whether to show the interstitial. The interstitial listener sets
 * interstitialDisplayed, which the next onStart uses to request a fresh ad. onResume restarts the
 * activity when the settings screen asks for it, so the new theme takes effect.
 */
package com.prisanex.minimalpix;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mod.dlg;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

    /**
     * Created only by loadInterstitialAd, so it stays null for premium users; onDestroy checks for
     * null, and onStart reaches it only when shouldShowAd or interstitialDisplayed is true, which
     * never happens in premium mode.
     */
    private InterstitialAd interstitialAd;

    // Native banner ad
    private NativeBannerAd nativeBannerAd;
    /**
     * Assigned when a banner ad has loaded; bindNativeBannerAd adds the inflated banner view into
     * this container.
     */
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeBannerView;

    NavigationView navigationView;
    View navHeaderView;
    ImageView navHeaderImage;
    com.anjlab.android.iab.v3.BillingProcessor billingClient;

    SharedPreferences preferences;
    String themeColor;
    public static boolean adFreeSession;
    Resources resources;
    RelativeLayout adFrame;
    RelativeLayout.LayoutParams bannerLayoutParams;
    /**
     * Set in loadNativeBannerAd to 76dp in pixels, so a screen density of 2.0 gives 152.
     */
    int bannerHeightPx;
    /**
     * Read in onStart from the default preferences under "adCount", with 0 when the key is
     * missing.
     */
    int adCount = 0;
    SharedPreferences adCountPreferences;
    /**
     * Set to true only in the non-premium branch of onCreate; it gates showing the interstitial in
     * onStart.
     */
    boolean shouldShowAd = false;
    /**
     * Set by the interstitial listener once an ad is on screen; onStart then reloads the ad and
     * clears this flag.
     */
    boolean interstitialDisplayed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        dlg.byte_(MainActivity.this);
        super.onCreate(savedInstanceState);
        resources = getResources();
        // The "color" preference picks the theme, with "black" as the default. setTheme must run
        // before setContentView so the layout inflates with that theme. Any other value keeps the
        // manifest theme and the default navigation bar colour.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = preferences.getString("color", "black");

        if (themeColor.equals("grey")) {
            setTheme(R.style.AppTheme_NoActionBar);
            // setNavigationBarColor exists only from API 21 (Lollipop), so older devices skip the
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        } else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        } else if (themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }

        setContentView(R.layout.activity_main);
        navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // The Audience Network SDK is initialised before loadNativeBannerAd and loadInterstitialAd
        // run further down.
        AudienceNetworkAds.initialize(this);
        navHeaderView = navigationView.getHeaderView(0);
        navHeaderImage = navHeaderView.findViewById(R.id.previewFavorite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        // The built-in title is hidden because the toolbar_title TextView shows the current page
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Asks for write-storage permission with request code 200 on every launch until it is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    200);
        }

        // The billing processor uses AppFile.licenseKey and reports back through this activity's
        // IBillingHandler methods.
        billingClient = new com.anjlab.android.iab.v3.BillingProcessor(this, AppFile.licenseKey, this);
        billingClient.initialize();

        // Opens the no-internet screen when offline
        isOnline(MainActivity.this);

        adFrame = (RelativeLayout) findViewById(R.id.frame);
        final ViewPager viewPager = findViewById(R.id.viewPager);
        // The ad frame stays hidden unless a native banner loads; the banner listener's onAdLoaded
        // is what shows it.
        adFrame.setVisibility(View.GONE);
        // Premium path: it sets AppFile.isPremium, leaves the "sale" messaging topic, hides the
        // go-pro drawer item and swaps the header image. No ads are loaded, so both ad fields stay
        // null.
        if(billingClient.isPurchased("adfree")){
            AppFile.isPremium = true;
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sale");
            Log.d("adfree" , "check");
            menu.findItem(R.id.nav_gopro).setVisible(false);
            navHeaderImage.setImageResource(R.drawable.navp);

        }else{
            loadNativeBannerAd();
            loadInterstitialAd();
            shouldShowAd = true;
            // Only non-premium users subscribe to the "sale" topic, so sale messages reach just
            // those who can still buy.
            FirebaseMessaging.getInstance().subscribeToTopic("sale");
        }
        
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CategoriesFragment(), "");
        adapter.addFragment(new ExploreFragment(), "");
        adapter.addFragment(new TrendingFragment(), "");
        adapter.addFragment(new FavouriteFragment(), "");

        // With four pages, a limit of 4 keeps every fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        // Opens on the Explore page (index 1). The title is set by hand because the tab listener
        // is attached later and does not fire for this first selection.
        viewPager.setCurrentItem(1);
        titleView.setText("EXPLORE");


        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so icons must be set after it.
        // getTabAt returns null for a position with no tab.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_collections_2);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_explore_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_fire_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_favorite_24dp);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Selected and unselected icons are both tinted white with SRC_IN, which repaints
                // every opaque pixel of the icon.
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int tabIconColor = Color.parseColor("#ffffff");

                // Positions beyond 3 leave the title unchanged but still tint the icon.
                if(tab.getPosition()==0){
                    titleView.setText("COLLECTIONS");
                }
                else if(tab.getPosition()==1){
                    titleView.setText("EXPLORE");
                }
                else if(tab.getPosition()==2){
                    titleView.setText("TRENDING");
                }
                else if(tab.getPosition()==3){
                    titleView.setText("FAVORITES");
                }
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);

            }
        });


        //initialising the drawer layout
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open or closed.
        toggle.syncState();
        //handling clicks on the drawer items
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // screen, using the back1/back2 transition.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back1, R.anim.back2);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        String appPackageName = getPackageName();

        if (id == R.id.nav_rate) {
            try {
                // Tries the store app's market scheme first; if no app handles it,
                // ActivityNotFoundException sends the user to the store's web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException exception) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }else if (id == R.id.nav_share) {
            // The shared text ends with a store link built from this app's package name and goes
            // through a system chooser.
            String message =  " \uD83D\uDD25  Get amazing wallpapers from this app \uD83D\uDD25 https://play.google.com/store/apps/details?id="+appPackageName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent, "Share Via:");
            startActivity(intent);
        } else if (id == R.id.nav_setting) {
            startActivity(new Intent(this, settingsActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (id == R.id.nav_disclaimer) {
            intent = new Intent(this, disclaimer.class);
            startActivity(intent);
        } else if (id == R.id.nav_privacyPolicy){
            try { Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://developer.example/Terms/privacy_policy.html"));
                // A chooser opens the policy page; if no app can handle it, the exception is only
                // printed and nothing opens.
                startActivity(Intent.createChooser(i,"Open with"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_gopro){
            intent = new Intent(this, Pro_details.class);
            startActivity(intent);
        } else if (id == R.id.nav_coffee){
            intent = new Intent(this, DeveloperCoffe.class);
            startActivity(intent);
        }

        // The drawer closes after any item, even an unknown one; returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onDestroy() {
        // Only ad-supported sessions ever create the interstitial, so premium sessions skip this
        // destroy.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // When settingsActivity.restartRequested is set, the activity finishes and starts again
        // with the same intent so onCreate reapplies the theme. The flag is then cleared so the
        // restart happens only once.
        if (settingsActivity.restartRequested) {
            finish();
            startActivity(getIntent());
            settingsActivity.restartRequested = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        adCountPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        adCount = adCountPreferences.getInt("adCount",0);
        // Shows the interstitial when the stored count is 2 or a multiple of 5 and ads are
        // enabled. For example, counts 0, 2 and 10 qualify and 3 does not; with no stored value
        // the count is 0, so it qualifies. Nothing is shown if the ad has not finished loading.
        if((adCount == 2 || adCount % 5 == 0)  & shouldShowAd){
            Log.d("kozhi","hurray");
                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
        }
        // After an interstitial has been displayed, the next onStart asks for a new ad. Any
        // exception from loadAd is only printed, and the flag is cleared either way.
        if(interstitialDisplayed){
            try{
                interstitialAd.loadAd();
            }catch (Exception e){
                e.printStackTrace();
            }

            interstitialDisplayed = false;
            Log.d("kozhi",String.valueOf(adCount));
            Log.d("kozhi","thendi");
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadInterstitialAd() {

        // The application context is used so the interstitial does not hold a reference to this
        // activity.
        final Context context = getApplicationContext();
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(context,AppFile.interstitialAdUnit);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("nat", "Interstitial ad displayed.");
                interstitialDisplayed = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("nat", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("nat", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // Nothing happens on load; readiness is checked later through isAdLoaded in onStart.
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("nat", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("nat", "Interstitial ad impression logged!");
            }
        };

        // load the ad
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());


    }

    /**
     * Fills the banner container from the loaded ad's metadata. It removes any earlier view
     * registration first, then inflates the nativebanner layout into nativeAdLayout.
     */
    private void bindNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        nativeBannerView = (LinearLayout) inflater.inflate(R.layout.nativebanner, nativeAdLayout, false);
        nativeAdLayout.addView(nativeBannerView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // The ad-choices container is cleared before the options view goes in at index 0, so it
        // never holds two of them.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button take clicks; the icon is drawn through the
        // MediaView passed alongside them.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }


    /**
     * Counts the device as online only if the Wi-Fi or mobile network is connected; other network
     * types count as offline. A null NetworkInfo is treated as not connected. When offline it
     * opens no_internet and returns false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiInfo != null && wifiInfo.isConnected() ) || (mobileInfo != null && mobileInfo.isConnected() ) ) {
            return true;
        }
        else
        {
            startActivity(new Intent(MainActivity.this, no_internet.class));
            return false;
        }
    }

    public void loadNativeBannerAd(){
        final Context context = getApplicationContext();

        Resources r = context.getResources();
        // 76dp is converted to pixels using the screen density; density 3.0 gives 228.
        bannerHeightPx = (int) (76 * r.getDisplayMetrics().density);
        // Zeroes the margins on the existing layout params of the "lin" view; the error handler
        // later applies the same zero margins through this field.
        bannerLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.lin).getLayoutParams();
        bannerLayoutParams.setMargins(0, 0, 0, 0);

        // Unlike the interstitial, the banner is built with the activity as its context.
        nativeBannerAd = new NativeBannerAd(MainActivity.this,AppFile.nativeBannerAdUnit);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("nat", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("nat", "Native ad failed to load: " + adError.getErrorMessage());
                // On a failed load the frame stays hidden, so no empty banner space is shown.
                bannerLayoutParams.setMargins(0, 0, 0, 0);
                adFrame.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The frame becomes visible before binding, and the loaded ad is bound into the
                // container.
                adFrame.setVisibility(View.VISIBLE);
                bindNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("nat", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("nat", "Native ad impression logged!");

            }
        };



        // load a new ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());



    }

}
