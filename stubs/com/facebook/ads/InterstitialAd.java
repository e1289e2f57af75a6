// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        load(() -> listener.onAdLoaded(this), error -> listener.onError(this, error));
    }

    /**
     * Returns nothing; the SDK's show() answers a boolean.
     */
    public void show() {
        showDialog(() -> listener.onAdClicked(this), () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    /** Its own builder: the with... calls fill it in, and build() hands it to loadAd. */
    public static final class LoadAdConfig {
        private InterstitialAdListener listener;

        /**
         * Ignores its argument; the SDK's withCacheFlags takes an EnumSet.
         */
        public LoadAdConfig withCacheFlags(CacheFlag cacheFlag) {
            return this;
        }

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
