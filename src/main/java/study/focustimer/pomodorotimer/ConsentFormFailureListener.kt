package study.focustimer.pomodorotimer

import a4.e_2
import a4.f_2

// Consent Form Failure Listener
class ConsentFormFailureListener(private val activity: MainActivity) : f_2.a_2 {
    /**
     * A load failure still hides loading and continues to the consent check and ads.
     */
    override fun onConsentFormLoadFailure(formError: e_2?) {
        activity.hideLoading()
        activity.checkConsentAndLoadAds()
    }
}
