// Stand-in for the Audience Network ad SDK (an ad service not to be had here): every load answers "no fill".
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean show() { return false; }
}
