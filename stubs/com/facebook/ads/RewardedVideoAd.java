// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends Ad {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        load(() -> listener.onAdLoaded(this), error -> listener.onError(this, error));
    }

    /** Shows the ad; its video has no length, so it is completed as soon as it shows. */
    public void show() {
        // Returns nothing; the SDK's show() answers a boolean.
        showDialog(() -> listener.onAdClicked(this), listener::onRewardedVideoClosed);
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
    }

    /** Its own builder: the with... call fills it in, and build() hands it to loadAd. */
    public static final class LoadAdConfig {
        private RewardedVideoAdListener listener;

        public LoadAdConfig withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
