// Stand-in for the Audience Network ad SDK (an ad service not to be had here): every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

/** A native ad; with no fill, it has no content to show. */
public class NativeAdBase extends AdBase {
    public NativeAdBase(Context context, String placementId) {
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() { return null; }

    public String getAdBodyText() { return null; }

    public String getAdSocialContext() { return null; }

    public String getAdCallToAction() { return null; }

    public boolean hasCallToAction() { return false; }

    public String getSponsoredTranslation() { return null; }

    public void registerViewForInteraction(View view, MediaView icon, List<View> clickableViews) {
    }
}
