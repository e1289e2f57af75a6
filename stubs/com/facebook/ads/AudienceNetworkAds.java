// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /** Until the SDK is initialized, every load answers onError. */
    static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
