/*
 * Launches the app once under Robolectric and prints the visible texts at three moments: at start,
 * after the positive button of the latest AlertDialog, and after a tap on the full-screen ad.
 * printScreen walks the activity's view tree through printTexts and then every dialog still
 * showing. For an AlertDialog it prints the title, the message and both button labels, and for any
 * other dialog it prints the texts of its views. It asserts nothing and only reports what a user
 * would see.
 */
package study.focustimer.pomodorotimer

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as README says: MainActivity launched through the manifest under Robolectric,
 * printing what the screen shows; it answers the age question with Yes and closes the ad as a user
 * would. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        printScreen(activity, "started")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the click posted to the main looper, so the next print shows its effect.
        idle()
        printScreen(activity, "after Yes")
        // The first child of the dialog's content frame is the tapped view. With the
        // InterstitialAd shown here, that child is the "Ad" TextView, and its click dismisses the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).let { (it as ViewGroup).getChildAt(0).performClick() }
        idle()
        printScreen(activity, "after closing the ad")
    }

    private fun printScreen(activity: MainActivity, moment: String) {
        println("== ${activity.javaClass.simpleName} $moment; the screen shows:")
        printTexts(activity.window.decorView)
        // getShownDialogs still lists dialogs that were dismissed, so only those still showing are
        // printed.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("  -- dialog:")
            if (dialog is AlertDialog) {
                println("  ${shadowOf(dialog).title}\n  ${shadowOf(dialog).message}")
                println("  [${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}] [${dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text}]")
            } else {
                // A dialog without title or buttons, such as the full-screen ad, is printed by
                // walking its window's views.
                printTexts(dialog.window!!.decorView)
            }
        }
    }

    private fun printTexts(view: View) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so nothing inside a
        // hidden layout is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
