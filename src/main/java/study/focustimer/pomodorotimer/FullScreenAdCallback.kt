/*
 * As soon as the home interstitial appears, clears the activity's stored reference to it and
 * reveals the main content; dismissal needs no action.
 */
package study.focustimer.pomodorotimer

import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenAdCallback(private val activity: MainActivity) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        activity.setHomeInterstitialAd(null)
        MainActivity.showMainContentFromActivity(activity)
    }

    override fun onAdDismissedFullScreenContent() {}
}
