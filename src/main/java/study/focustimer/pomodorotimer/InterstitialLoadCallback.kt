/*
 * Records the result of an interstitial load on the activity: the loaded ad on success and null on
 * failure, so a failed load also clears any earlier ad.
 */
package study.focustimer.pomodorotimer

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val activity: MainActivity) :
    InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        activity.setInterstitialAd(interstitialAd)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        activity.setInterstitialAd(null)
    }
}
