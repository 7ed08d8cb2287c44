/*
 * After the user dismisses the consent form, with or without an error, hands control back to the
 * activity's consent check.
 */
package study.focustimer.pomodorotimer

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentFormShowListener(private val activity: MainActivity) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        activity.checkConsentAndLoadAds()
    }
}
