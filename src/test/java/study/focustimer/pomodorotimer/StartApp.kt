package study.focustimer.pomodorotimer

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as README says: MainActivity launched through the manifest under Robolectric,
 * then prints what the screen shows. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        println("== ${activity.javaClass.simpleName} started; the screen shows:")
        printTexts(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("== dialog:")
            if (dialog is AlertDialog) {
                println("  ${org.robolectric.Shadows.shadowOf(dialog).title}")
                println("  ${org.robolectric.Shadows.shadowOf(dialog).message}")
                listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)
                    .forEach { println("  [${dialog.getButton(it).text}]") }
            } else {
                printTexts(dialog.window!!.decorView)
            }
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
