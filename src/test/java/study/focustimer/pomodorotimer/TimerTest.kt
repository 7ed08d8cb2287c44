/*
 * Drives the Pomodoro timer in MenuFragment through MainActivity under Robolectric. Frames are
 * paused and the main looper clock moves only through pass and tap, so countdown ticks, phase
 * changes and animations happen at exact simulated times. Each test launches past the tutorial and
 * the battery dialog, and many set the fragment's durations in seconds to run whole cycles
 * quickly. The tests then read texts, button alphas, the start icon, notifications, confetti
 * systems and sound players through the small reader extensions.
 */
package study.focustimer.pomodorotimer

import adapters.ActiveCounter
import android.animation.AnimationHandler
import android.animation.ValueAnimator
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    /** View animations must not move the clock by themselves: frames run only as idle() moves it. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Moves the clock in 5 ms steps: one long idleFor jumps over posts held by a layout barrier. */
    private fun pass(ms: Long) = repeat((ms / 5).toInt()) { idle(5) }

    private fun MainActivity.tap(id: Int) {
        view(id).performClick()
        // Moving the clock by one choreographer frame delay lets the frame-bound work started by
        // the click run before the test reads the screen.
        pass(ShadowChoreographer.getFrameDelay().toMillis())
    }

    private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * The resource id the start icon's drawable was created from, compared with R.drawable ids.
     */
    private fun MainActivity.icon() = shadowOf((view(R.id.startIcon) as ImageView).drawable).createdFromResId
    private fun MainActivity.alphas() =
        listOf(R.id.workButton, R.id.shortRestButton, R.id.longRestButton).map { view(it).alpha }
    /**
     * The ten phrases, named workphrase0 to workphrase9.
     */
    private fun MainActivity.phrases() = (0..9).map { getStringByName("workphrase$it") }
    /**
     * The confetti systems still active; in the foreground each finished work phase adds one.
     */
    private fun MainActivity.confetti() = (view(R.id.konfettiView) as KonfettiView).getActiveSystems().size
    /**
     * Every notification still posted, whatever its id.
     */
    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Job 5: phase buttons while idle show the phase's full time and highlight it. */
    @Test
    fun phaseChoiceWhileIdle() {
        val a = launchHome().get()
        a.tap(R.id.shortRestButton)
        assertEquals("5:00", a.text(R.id.timerText))
        assertEquals(listOf(0.5f, 1f, 0.5f), a.alphas())
        a.tap(R.id.longRestButton)
        assertEquals("20:00", a.text(R.id.timerText))
        assertEquals(listOf(0.5f, 0.5f, 1f), a.alphas())
        a.tap(R.id.workButton)
        assertEquals("25:00", a.text(R.id.timerText))
        assertEquals(listOf(1f, 0.5f, 0.5f), a.alphas())
    }

    /** Job 6: Start runs the work countdown: icon/text, ticks, progress, phrases, sky at 20 s; destroying the screen stops it. */
    @Test
    fun workCountdown() {
        val c = launchHome()
        val a = c.get()
        a.tap(R.id.startButton)
        assertEquals(R.drawable.stop, a.icon())
        assertEquals(a.getString(R.string.aband), a.text(R.id.startText))
        // Right after the tap the screen already reads one second below the idle 25:00.
        assertEquals("24:59", a.text(R.id.timerText))
        val bar = a.view(R.id.progressBar) as ProgressBar
        assertEquals(View.VISIBLE, bar.visibility)
        val phrase = a.text(R.id.phraseText)
        assertTrue(phrase in a.phrases())
        pass(1000)
        assertEquals("24:58", a.text(R.id.timerText))
        assertTrue(bar.progress < 100)
        val sky = a.view(R.id.sky).animation
        assertNotNull(sky)
        // After the tap and 1 s the clock read 24:58. Another 17 s stays short of the 20 s mark,
        // so the same sky animation must remain. The 2 s after that cross the mark, at 24:39,
        // where the sky and the phrase change.
        pass(17000)
        assertSame(sky, a.view(R.id.sky).animation)
        pass(2000)
        assertEquals("24:39", a.text(R.id.timerText))
        assertNotSame(sky, a.view(R.id.sky).animation)
        assertNotEquals(phrase, a.text(R.id.phraseText))
        assertTrue(a.text(R.id.phraseText) in a.phrases())
        // The pass after destroy runs any tick still scheduled, and an exception from it would
        // fail the test.
        c.pause().stop().destroy()
        pass(2000)
    }

    /** Job 7: three short rests then a long one, rests back to work, restart button, confetti. */
    @Test
    fun cycleInForeground() {
        val a = launchHome().get()
        val f = a.fragment
        // Durations are in seconds, so a long rest of 4 shows 0:03 half a second in.
        f.workDuration = 3; f.shortRestDuration = 2; f.longRestDuration = 4
        a.tap(R.id.startButton)
        pass(500)
        // Each round is 3 s of work plus 2 s of short rest, checked half a second away from each
        // edge. Starting 0.5 s into work, +2 s is still work, +1 s is rest, +1 s is still rest and
        // +1 s is work again.
        for (i in 1..3) {
            pass(2000)
            assertEquals("work", f.phase)
            pass(1000)
            assertEquals("lilrest", f.phase)
            assertEquals(listOf(0.5f, 1f, 0.5f), a.alphas())
            assertEquals(View.VISIBLE, a.view(R.id.restartButton).visibility)
            // Round i has finished i work phases, so i confetti systems are active.
            assertEquals(i, a.confetti())
            pass(1000)
            assertEquals("lilrest", f.phase)
            pass(1000)
            assertEquals("work", f.phase)
        }
        // The fourth work phase ends in the long rest, and 3 s puts the clock 0.5 s past that
        // edge.
        pass(3000)
        assertEquals("longrest", f.phase)
        assertEquals(listOf(0.5f, 0.5f, 1f), a.alphas())
        assertEquals("0:03", a.text(R.id.timerText))
        // Restart during a rest starts a new work phase, already at 0:02 after the tap, as with
        // 24:59 above.
        a.tap(R.id.restartButton)
        assertEquals("work", f.phase)
        assertEquals("0:02", a.text(R.id.timerText))
        assertEquals(View.GONE, a.view(R.id.restartButton).visibility)
        // The fourth confetti came at the long rest, and this finished work phase adds the fifth.
        pass(3500)
        assertEquals("lilrest", f.phase)
        assertEquals(5, a.confetti())
        assertTrue(notes().isEmpty())
    }

    /** Job 7: in the background each phase change posts notification 201; coming back cancels it. */
    @Test
    fun cycleInBackgroundNotifies() {
        val c = launchHome()
        val a = c.get()
        a.fragment.workDuration = 2; a.fragment.shortRestDuration = 2
        a.tap(R.id.startButton)
        pass(500)
        // pause then stop sends the activity to the background, while the timer keeps running on
        // the main looper.
        c.pause().stop()
        // At 2.5 s the 2 s work phase is over, so the short-rest text is posted under id 201.
        pass(2000)
        val n = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(a.getString(R.string.shortdesc), n.getNotification(201).extras.getString(Notification.EXTRA_TEXT))
        pass(2000)
        assertEquals("work", a.fragment.phase)
        // Two phase changes still leave one notification, because id 201 is replaced each time.
        assertEquals(1, notes().size)
        assertEquals(a.getString(R.string.vuelvetrabajo), n.getNotification(201).extras.getString(Notification.EXTRA_TEXT))
        // A work phase that ends in the background adds no confetti.
        assertEquals(0, a.confetti())
        // restart and resume bring the screen back, and idle runs what resume posted before the
        // check.
        c.restart().resume()
        idle()
        assertTrue(notes().isEmpty())
    }

    /** Jobs 7-8 in a rest: restart leaves one progress animator running, and an abandon hides restart. */
    @Test
    fun restartAndAbandonInRest() {
        val a = launchHome().get()
        a.fragment.workDuration = 1
        // Real animator timing here, since launch set the scale to 0, keeps the progress animator
        // running when the count is taken.
        ValueAnimator.setDurationScale(1f)
        a.tap(R.id.startButton)
        // 1.5 s passes the 1 s work phase, so restart is tapped during the rest.
        pass(1500)
        val running = AnimationHandler.getAnimationCount()
        a.tap(R.id.restartButton)
        // An equal count means restart replaced the running progress animator instead of adding a
        // second one.
        assertEquals(running, AnimationHandler.getAnimationCount())
        // Another 1.5 s ends the new 1 s work phase, so restart shows again.
        pass(1500)
        assertEquals(View.VISIBLE, a.view(R.id.restartButton).visibility)
        // Start while counting opens the abandon dialog, and confirming it hides restart.
        a.tap(R.id.startButton)
        a.tap(R.id.abandonConfirm)
        assertEquals(View.GONE, a.view(R.id.restartButton).visibility)
    }

    /** formatTime: minutes unpadded, seconds padded, hours dropped. */
    @Test
    fun formatTimeRule() {
        val f = launchHome().get().fragment
        assertEquals("25:00", f.formatTime(1500))
        assertEquals("1:05", f.formatTime(65))
        // 3660 s is 1 h 1 min, and with the hour dropped it reads 1:00.
        assertEquals("1:00", f.formatTime(3660))
    }

    /** Job 8: abandon dialog; cancel keeps counting, confirm stops, resets, silences, selects. */
    @Test
    fun abandon() {
        registerSounds()
        val a = launchHome().get()
        a.tap(R.id.soundsButton)
        pass(100)
        // The first category of the sounds list and its first tile; clicking the tile's image
        // starts that sound.
        val cat = (a.view(R.id.soundsRecycler) as RecyclerView).getChildAt(0)
        val grid = cat.findViewById<RecyclerView>(R.id.categoryGrid)
        grid.getChildAt(0).findViewById<View>(R.id.img).performClick()
        pass(500)
        assertEquals(1, ActiveCounter.count)
        a.tap(R.id.startButton)
        pass(1000)
        // Start pressed again while counting opens the abandon dialog instead of stopping.
        a.tap(R.id.startButton)
        assertEquals(View.VISIBLE, a.view(R.id.abandonDialog).visibility)
        a.tap(R.id.abandonCancel)
        assertEquals(View.GONE, a.view(R.id.abandonDialog).visibility)
        // About 2 s after the start the clock reads 24:57, so cancel left the countdown running.
        pass(1000)
        assertEquals("24:57", a.text(R.id.timerText))
        // A phase button pressed while counting also asks through the abandon dialog, and
        // confirming then selects that phase.
        a.tap(R.id.shortRestButton)
        assertEquals(View.VISIBLE, a.view(R.id.abandonDialog).visibility)
        val players = a.fragment.players!!
        // Each entry has two players, and at least one of them plays for the chosen sound.
        assertTrue(players.any { it.playerA!!.isPlaying || it.playerB!!.isPlaying })
        a.tap(R.id.abandonConfirm)
        // 3 s lets the work posted by the confirm run before the checks.
        pass(3000)
        assertEquals(View.GONE, a.view(R.id.abandonDialog).visibility)
        assertEquals("5:00", a.text(R.id.timerText))
        assertEquals("lilrest", a.fragment.phase)
        assertEquals(listOf(0.5f, 1f, 0.5f), a.alphas())
        assertEquals(a.getString(R.string.empezar), a.text(R.id.startText))
        assertEquals(R.drawable.clock, a.icon())
        assertEquals(0, ActiveCounter.count)
        assertEquals(View.INVISIBLE, a.view(R.id.soundCount).visibility)
        assertTrue(players.none { it.playerA!!.isPlaying || it.playerB!!.isPlaying })
    }
}
