/*
 * Checks the two first-run screens shown before the timer. One is the six-page tutorial, gated by
 * the float preference "tuto". The other is the battery-optimization dialog, gated by "opt" and by
 * whether PowerManager reports the app as ignoring optimizations. Each test starts through launch
 * with chosen preferences, clicks through the views and reads both the views and the preferences
 * file. It calls checkBatteryOptimization directly to run the dialog's decision again.
 */
package study.focustimer.pomodorotimer

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialBatteryTest {
    /** Job 4: pages 1-6 with Next / Back and dots; the last Next stores "tuto" = 1; a later launch skips it. */
    @Test
    fun tutorialRunsOnceThenIsSkipped() {
        // No floats are stored, so "tuto" is absent and the tutorial shows with the toolbar
        // hidden.
        val a = launch().get()
        assertEquals(VISIBLE, a.view(R.id.tutorialLayout).visibility)
        assertEquals(GONE, a.view(R.id.toolbar).visibility)
        assertEquals(GONE, a.view(R.id.tutorialBack).visibility)
        a.click(R.id.tutorialNext)
        assertEquals(VISIBLE, a.view(R.id.tutorialPage2).visibility)
        assertEquals(GONE, a.view(R.id.tutorialPage1).visibility)
        // The current page's dot has alpha 1 and the others 0.2.
        assertEquals(1f, a.view(R.id.tutorialDot2).alpha)
        assertEquals(0.2f, a.view(R.id.tutorialDot1).alpha)
        a.click(R.id.tutorialBack)
        assertEquals(VISIBLE, a.view(R.id.tutorialPage1).visibility)
        assertEquals(GONE, a.view(R.id.tutorialBack).visibility)
        // Five Next presses from page 1 reach page 6, where Next shows the start label.
        repeat(5) { a.click(R.id.tutorialNext) }
        assertEquals(VISIBLE, a.view(R.id.tutorialPage6).visibility)
        assertEquals(a.getString(R.string.empezar), (a.view(R.id.tutorialNext) as Button).text)
        // This last Next closes the tutorial and stores "tuto" = 1.
        a.click(R.id.tutorialNext)
        assertEquals(GONE, a.view(R.id.tutorialLayout).visibility)
        assertEquals(VISIBLE, a.view(R.id.mainLayout).visibility)
        assertEquals(VISIBLE, a.view(R.id.toolbar).visibility)
        assertEquals(1f, prefs().getFloat("tuto", -1f))
        // A second launch in the same test keeps the preferences, so the stored 1 skips the
        // tutorial.
        val again = launch().get()
        assertEquals(GONE, again.view(R.id.tutorialLayout).visibility)
        assertEquals(VISIBLE, again.view(R.id.mainLayout).visibility)
    }

    /** Job 10: shown while battery-optimized and "opt" = -1; settings, opt out and close each hide it. */
    @Test
    fun batteryDialog() {
        // Only "tuto" is set, so "opt" reads -1 and the shadow PowerManager reports the app as
        // optimized; the dialog shows.
        val a = launch("tuto" to 1f).get()
        val dialog = a.view(R.id.batteryDialog)
        assertEquals(VISIBLE, dialog.visibility)
        a.click(R.id.batterySettingsButton)
        // The settings button starts the system list of battery optimizations.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).nextStartedActivity.action)
        assertEquals(GONE, dialog.visibility)
        // Runs the decision again so the dialog is shown before the close button is tried.
        a.fragment.checkBatteryOptimization()
        a.click(R.id.batteryCloseButton)
        assertEquals(GONE, dialog.visibility)
        // Close stores no choice, so "opt" still reads -1 and the next check shows the dialog
        // again.
        assertEquals(-1f, prefs().getFloat("opt", -1f))
        a.fragment.checkBatteryOptimization()
        assertEquals(VISIBLE, dialog.visibility)
        a.click(R.id.batteryOptOut)
        assertEquals(GONE, dialog.visibility)
        // Opting out stores "opt" = 1, and from then on the check keeps the dialog hidden.
        assertEquals(1f, prefs().getFloat("opt", -1f))
        a.fragment.checkBatteryOptimization()
        assertEquals(GONE, dialog.visibility)
        // With "opt" back at -1, the app being exempt from optimization is enough to keep the
        // dialog hidden.
        prefs().edit().putFloat("opt", -1f).commit()
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(power).setIgnoringBatteryOptimizations(app.packageName, true)
        a.fragment.checkBatteryOptimization()
        assertEquals(GONE, dialog.visibility)
    }
}
