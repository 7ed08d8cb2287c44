// Stand-in for Google Mobile Ads SDK: FullScreenContentCallback, no-op hooks for a full-screen ad.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
