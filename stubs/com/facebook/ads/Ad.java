// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
// An ad loads at once, on the calling thread, and shows as a plain dialog to tap and close.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.function.Consumer;

public abstract class Ad {
    private final Context context;
    private final String placementId;
    private boolean loaded;

    Ad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
    }

    /** Loads the ad at once: runs onLoaded, or onError with why it could not load. */
    void load(Runnable onLoaded, Consumer<AdError> onError) {
        loaded = false;
        if (!AudienceNetworkAds.initialized) {
            onError.accept(new AdError("The Audience Network SDK is not initialized"));
        } else if (placementId == null || placementId.isEmpty()) {
            onError.accept(new AdError("The placement ID is empty"));
        } else if (!placementId.matches("[0-9]+_[0-9]+")) {
            onError.accept(new AdError("The placement ID '" + placementId + "' is not of the form digits_digits"));
        } else {
            loaded = true;
            onLoaded.run();
        }
    }

    /** Puts the loaded ad on screen: a tap on it runs onTap, its close button closes it and runs onClose. */
    void showDialog(Runnable onTap, Runnable onClose) {
        if (!loaded) {
            throw new IllegalStateException("The ad is not loaded");
        }
        loaded = false;
        Dialog dialog = new Dialog(context);
        TextView ad = new TextView(context);
        ad.setId(android.R.id.text1);
        ad.setText("Ad " + placementId);
        ad.setOnClickListener(view -> onTap.run());
        Button close = new Button(context);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(view -> {
            dialog.dismiss();
            onClose.run();
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ad);
        layout.addView(close);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }
}
