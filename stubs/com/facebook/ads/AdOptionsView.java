// Stand-in for the Audience Network ad SDK (an ad service not to be had here): every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
