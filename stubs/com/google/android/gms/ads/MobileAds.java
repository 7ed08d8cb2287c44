// Stand-in for Google Mobile Ads SDK: MobileAds entry point; initialization does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up in the stand-in.
    }
}
