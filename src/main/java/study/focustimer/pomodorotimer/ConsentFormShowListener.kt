package study.focustimer.pomodorotimer

import a4.b_2
import a4.e_2

// Consent Form Show Listener
class ConsentFormShowListener(private val activity: MainActivity) : b_2.a_2 {
    /**
     * Runs whenever the form closes, with or without an error, so the consent check always
     * follows.
     */
    override fun a(formError: e_2?) {
        activity.checkConsentAndLoadAds()
    }
}
