/*
 * When the consent form fails to load, hides the loading UI and falls back to the activity's
 * consent check and ad loading.
 */
package study.focustimer.pomodorotimer

import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentFormFailureListener(private val activity: MainActivity) : UserMessagingPlatform.OnConsentFormLoadFailureListener {
    override fun onConsentFormLoadFailure(formError: FormError?) {
        activity.hideLoading()
        activity.checkConsentAndLoadAds()
    }
}
