// Stand-in for the Audience Network ad SDK (an ad service not to be had here): every load answers "no fill".
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What every ad kind shares: a load that is answered, on the main thread, with "no fill". */
public class AdBase implements Ad {
    private AdListener listener;

    public LoadAdConfig buildLoadAdConfig() { return new LoadAdConfig(); }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        loadAd();
    }

    public boolean isAdLoaded() { return false; }

    public void destroy() {
    }

    public class LoadAdConfig {
        AdListener listener;

        public LoadAdConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() { return this; }
    }
}
