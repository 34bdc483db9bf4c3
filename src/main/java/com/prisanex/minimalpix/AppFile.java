/*
 * Process-wide settings kept in mutable static fields: the request address and form keys, the
 * purchase state and the ad unit ids. A value written once is seen by every screen, and it stays
 * set between tests in one JVM until something resets it.
 */
package com.prisanex.minimalpix;

/**
 * App-wide values: the wallpaper server's address and keys, the billing licence key, the pro flag
 * and the ad unit ids that splashScreen reads from Remote Config.
 */
public class AppFile {
    /** The wallpaper server (the stand-in in stubs/server runs on this machine, port 8808). */
    public static String baseUrl = "http://localhost:8808/";
    /** The "key" form parameter the requests send. */
    public static String apiKey = "minimalpix";
    /**
     * Copied from apiKey once, when the class initialises; assigning apiKey later leaves this
     * field and exploreKey unchanged.
     */
    public static String categoriesKey = apiKey;
    public static String exploreKey = apiKey;
    /** Google Play licence key for the billing library: a placeholder, not a key. */
    public static String licenseKey = "PLACEHOLDER-NOT-A-LICENSE-KEY";
    /** True once the "adfree" product is owned. */
    public static boolean isPremium;
    public static int proOfferType;
    public static boolean proRequested;
    /**
     * All six stay null until assigned.
     */
    public static String nativeAdUnit, nativeBannerAdUnit, previewNativeAdUnit, interstitialAdUnit,
            downInterstitialAdUnit, downNativeAdUnit;
}
