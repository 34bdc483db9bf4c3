package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static ActivityController<splashScreen> splash(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), splashScreen.class).putExtra(extra, value);
        return Robolectric.buildActivity(splashScreen.class, intent).setup();
    }

    static boolean goPro(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gopro).isVisible();
    }

    @Test
    public void startReadsTheAdIdsFollowsTheSwitchesAndOpensTheMainScreen() {
        Host.bindStore();
        MainActivity main = Host.start();
        assertEquals("native_feed", AppFile.nativeAdUnit);
        assertEquals("native_banner_main", AppFile.nativeBannerAdUnit);
        assertEquals("native_preview", AppFile.previewNativeAdUnit);
        assertEquals("interstitial_main", AppFile.interstitialAdUnit);
        assertEquals("interstitial_download", AppFile.downInterstitialAdUnit);
        assertEquals("native_download", AppFile.downNativeAdUnit);
        assertEquals(Set.of("a", "b", "sale"), FirebaseMessaging.getInstance().topics);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("adCount", 0));
        assertNotNull(ReflectionHelpers.getField(main, "nativeBannerAd"));
        assertNotNull(ReflectionHelpers.getField(main, "interstitialAd"));
        assertEquals(View.GONE, main.adFrame.getVisibility());
        assertTrue(goPro(main));
    }

    @Test
    public void aSwitchSavedOffUnsubscribesItsTopicAtStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Notification1", false).commit();
        FirebaseMessaging.getInstance().subscribeToTopic("a");
        splashScreen splash = splash("none", "").get();
        assertFalse(FirebaseMessaging.getInstance().topics.contains("a"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("b"));
        Host.idle(800);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchExtrasOpenTheProAndOfferScreensAndSetTheProOffer() {
        Host.bindStore();
        splashScreen splash = splash("buypro", "1").get();
        assertEquals(Pro_details.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        OfferActivity offer = Host.next(splash("sale", "30").get(), OfferActivity.class);
        assertEquals("30% Off", ((TextView) offer.findViewById(R.id.txtb)).getText().toString());

        splash("pro", "2");
        assertEquals(2, AppFile.proOfferType);
        assertTrue(AppFile.proRequested);
    }

    @Test
    public void rateOpensTheStorePageOnceAndTheWebPageWhereNoStoreAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.prisanex.minimalpix";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), Host.resolveInfo("browser"));
        ActivityController<splashScreen> splash = splash("rate", "yes");
        assertEquals(web, shadowOf(splash.get()).getNextStartedActivity().getDataString());
        splash.stop().start();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("market://details?id=com.prisanex.minimalpix",
                shadowOf(splash("rate", "yes").get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOwnerOfAdfreeGetsNoProOrOfferScreenAndNoGoProItem() {
        Host.bindStore().owned.add("adfree");
        MainActivity main = Host.start();
        assertFalse(goPro(main));
        assertTrue(AppFile.isPremium);
        shadowOf(main).clearNextStartedActivities();
        splashScreen buyPro = splash("buypro", "1").get();
        splashScreen sale = splash("sale", "30").get();
        assertNull(shadowOf(buyPro).getNextStartedActivity());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }
}
