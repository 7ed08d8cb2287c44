/*
 * Handles a consent form that loaded successfully: when consent status is REQUIRED and the user is
 * not premium, it asks in one of seven languages whether they are 16 or older. Yes shows the
 * loaded form, whose dismissal is routed through ConsentFormShowListener; No marks the user
 * underage and requests consent information again with the under-age tag. In every case the flow
 * ends in the activity's consent check or ad loading, and it needs MainActivity to hold a
 * ConsentInformation before the form loads.
 */
package study.focustimer.pomodorotimer

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import app.audio.ResourceIds
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * languageCode selects the dialog text, and menuItem is hidden when the user answers No; either
 * may be null.
 */
class ConsentInfoListener(
    private val activity: MainActivity,
    private val languageCode: String?,
    private val menuItem: MenuItem?
) : UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    companion object {
        private fun showConsentForm(
            consentForm: ConsentForm,
            activity: MainActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            // The form is shown before the question dialog is dismissed; ConsentFormShowListener
            // runs the activity's consent check once the form closes.
            consentForm.show(activity, ConsentFormShowListener(activity))
            dialog.dismiss()
        }

        /**
         * The "No" path stores the underage flag as 1f and hides the menu item. It then installs new
         * consent information and requests a fresh consent update.
         */
        private fun requestConsentUpdate(
            activity: MainActivity,
            menuItem: MenuItem?,
            dialog: DialogInterface,
            which: Int
        ) {
            activity.saveFloatPref("underage", 1f)
            menuItem?.isVisible = false
            val parameters = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(true).build()
            // The stored ConsentInformation is replaced with the one UMP returns and then read
            // back; the !! below throws if MainActivity's getter still yields null.
            MainActivity.setConsentInformation(activity, UserMessagingPlatform.getConsentInformation(activity))
            val consentInformation = MainActivity.getConsentInformation(activity)
            consentInformation!!.requestConsentInfoUpdate(
                activity,
                parameters,
                { onConsentInfoReady(activity) },
                { formError ->
                    onConsentInfoError(
                        activity,
                        formError
                    )
                }
            )
            // The dialog closes right after the update is requested; onConsentInfoReady or
            // onConsentInfoError runs later, when the SDK answers.
            dialog.dismiss()
        }

        private fun onConsentInfoReady(activity: MainActivity) {
            activity.findViewById<RelativeLayout>(ResourceIds.loadingOverlay).visibility =
                View.GONE
            MainActivity.loadAdsFromActivity(activity)
        }

        /**
         * Unlike the success path, the error path also shows a plain "Error" toast; in both cases
         * the overlay is removed and ads still load, so a failed update does not block ads.
         */
        private fun onConsentInfoError(activity: MainActivity, formError: FormError) {
            activity.findViewById<RelativeLayout>(ResourceIds.loadingOverlay).visibility =
                View.GONE
            MainActivity.loadAdsFromActivity(activity)
            activity.showToast("Error")
        }
    }

    /**
     * Stores the form on the activity and hides the loading indicator before the consent status is
     * read.
     */
    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        MainActivity.setConsentForm(activity, consentForm)
        activity.hideLoading()
        // The !! assumes MainActivity was given a ConsentInformation before the form loaded; a
        // null here throws NullPointerException.
        val consentInformation = MainActivity.getConsentInformation(activity)
        // The age question appears only when consent is REQUIRED and the user is not premium.
        // Every other case goes straight to the consent check.
        if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED && !activity.isPremium) {
            // languageCode must match a two-letter code exactly; null or any other value, such as
            // "en" or "de-AT", gets the English text, and the same mapping repeats for the message
            // and both button labels.
            val question = when (languageCode) {
                "de" -> "Bist du 16 Jahre alt oder \u00e4lter?"
                "fr" -> "Avez-vous 16 ans ou plus?"
                "es" -> "\u00bfTienes 16 a\u00f1os o m\u00e1s?"
                "it" -> "Hai almeno 16 anni?"
                "pl" -> "Czy masz 16 lat lub wi\u0119cej?"
                "pt" -> "Voc\u00ea tem 16 anos ou mais?"
                else -> "Are you 16 or older?"
            }

            val message = when (languageCode) {
                "de" -> "Um der DSGVO und anderen Datenschutzgesetzen zu entsprechen, m\u00fcssen wir best\u00e4tigen, ob Sie mindestens 16 Jahre alt sind."
                "fr" -> "Pour se conformer au GDPR et \u00e0 d'autres lois sur la vie priv\u00e9e, nous devons confirmer si vous avez au moins 16 ans."
                "es" -> "Para cumplir con el GDPR y otras leyes de privacidad, necesitamos confirmar si tienes al menos 16 a\u00f1os."
                "it" -> "Per conformarci al GDPR e ad altre leggi sulla privacy, dobbiamo confermare se hai almeno 16 anni."
                "pl" -> "Aby by\u0107 zgodnym z RODO i innymi przepisami o ochronie danych, musimy potwierdzi\u0107, czy masz co najmniej 16 lat."
                "pt" -> "Para cumprir com o GDPR e outras leis de privacidade, precisamos confirmar se voc\u00ea tem pelo menos 16 anos."
                else -> "To comply with the GDPR and other privacy laws, we need to confirm if you are at least 16 years old."
            }

            val yesText = when (languageCode) {
                "de" -> "Ja"
                "fr" -> "Oui"
                "es" -> "S\u00ed"
                "it" -> "S\u00ec"
                "pl" -> "Tak"
                "pt" -> "Sim"
                else -> "Yes"
            }

            val noText = when (languageCode) {
                "de" -> "Nein"
                "fr" -> "Non"
                "es" -> "No"
                "it" -> "No"
                "pl" -> "Nie"
                "pt" -> "N\u00e3o"
                else -> "No"
            }

            // setCancelable(false) stops the back key and outside taps from closing the dialog, so
            // the user must pick Yes or No and one of the two paths always runs.
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(activity)
            builder.setTitle(question)
            builder.setMessage(message)
                .setPositiveButton(yesText) { dialog, which ->
                    showConsentForm(consentForm, activity, dialog, which)
                }
                .setNegativeButton(noText) { dialog, which ->
                    requestConsentUpdate(
                        activity,
                        menuItem,
                        dialog,
                        which
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            activity.checkConsentAndLoadAds()
        }
    }
}
