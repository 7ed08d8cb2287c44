/*
 * Exercises the sounds panel down to MediaPlayer: open registers the sounds, launches and opens
 * the panel, cells returns the first category's grid cells, and tap clicks a cell's image. Each
 * playing sound is a MediaFader in the fragment's players list, with playerA and playerB
 * crossfading, and soundCount shows how many play.
 */
package study.focustimer.pomodorotimer

import android.media.MediaPlayer
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.MediaFader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    private fun open(): MainActivity {
        // Registered before launch, ahead of any player the panel creates.
        registerSounds()
        val a = launchHome().get()
        a.click(R.id.soundsButton)
        return a
    }

    private fun recycler(a: MainActivity) = a.view(R.id.soundsRecycler) as RecyclerView

    private fun cells(a: MainActivity): List<View> {
        val r = recycler(a)
        // Laying out the outer list binds its rows, including the nested grid of row 0, so the
        // cells exist.
        r.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        r.layout(0, 0, 1080, 1920)
        val g = r.getChildAt(0).findViewById<RecyclerView>(R.id.categoryGrid)
        return (0 until g.childCount).map { g.getChildAt(it) }
    }

    private fun tap(cell: View) {
        cell.findViewById<View>(R.id.img).performClick()
        idle()
    }

    private fun text(a: MainActivity, id: Int) = (a.view(id) as TextView).text.toString()

    /** Job 9: the panel opens with five categories, a tap plays a sound, a second stops it, close hides the panel. */
    @Test
    fun soundsPanelPlaysAndStopsASound() {
        val a = open()
        assertEquals(View.VISIBLE, a.view(R.id.soundsPanel).visibility)
        assertEquals(5, recycler(a).adapter!!.itemCount)
        val cell = cells(a)[0]
        tap(cell)
        val fader = a.fragment.players!!.single()
        // playerB is the one that starts; playerA waits for the first pass.
        assertTrue(fader.playerB!!.isPlaying)
        assertEquals(View.VISIBLE, a.view(R.id.soundCount).visibility)
        assertEquals("1", text(a, R.id.soundCount))
        tap(cell)
        assertFalse(fader.playerB!!.isPlaying)
        assertTrue(a.fragment.players!!.isEmpty())
        // With none playing, the badge turns INVISIBLE, keeping its space, not GONE.
        assertEquals(View.INVISIBLE, a.view(R.id.soundCount).visibility)
        a.click(R.id.closeSounds)
        assertEquals(View.GONE, a.view(R.id.soundsPanel).visibility)
    }

    /** Job 9 rule: a sixth sound is refused with the limit message and the badge stays at 5. */
    @Test
    fun sixthSoundIsRefused() {
        val a = open()
        val c = cells(a)
        // Taps every cell; only the first five start, and the sixth gets the error message.
        c.forEach(::tap)
        assertEquals(5, a.fragment.players!!.size)
        assertEquals("5", text(a, R.id.soundCount))
        assertEquals(View.INVISIBLE, c[5].findViewById<View>(R.id.progbar).visibility)
        assertEquals(View.VISIBLE, a.view(R.id.errorPanel).visibility)
        assertEquals(a.getString(R.string.limit), text(a, R.id.errorText))
    }

    /** Job 9 rule: a sound starts at its seek bar's volume and its seek bar sets only its own, also after its cell is re-bound (no idle: no fade timers). */
    @Test
    fun seekBarSetsThatSoundsVolume() {
        val a = open()
        val c = cells(a)
        // No idle here, so no fade timer runs, and the volumes read are those set directly.
        for (i in 0..1) c[i].findViewById<View>(R.id.img).performClick()
        // Progress 30 gives 0.3 for the second sound; the first keeps its starting 0.5.
        c[1].findViewById<SeekBar>(R.id.progbar).progress = 30
        val grid = c[0].parent as RecyclerView
        (grid.adapter as ui.adapter.SoundAdapter).onBindViewHolder(grid.getChildViewHolder(c[0]) as ui.adapter.SoundAdapter.SoundViewHolder, 1)
        val (f0, f1) = a.fragment.players!!
        for ((f, v) in listOf(f0 to 0.5f, f1 to 0.3f))
            for (p in listOf(f.playerA!!, f.playerB!!)) assertEquals(v, shadowOf(p).rightVolume, 1e-6f)
    }

    /** MediaFader: fade steps apply the volume before moving it; passes alternate B, A every duration-800 ms, re-creating the other player at 1000 ms and releasing the old one after its fade. */
    @Test
    fun crossfadePassesAndFadeSteps() {
        registerSounds(3000)
        val p = MediaPlayer.create(app, R.raw.rain)
        val f = MediaFader()
        // Steps of 0.25: fade-in applies 0 and then moves to 0.25, so the second step applies
        // 0.25; fade-out applies 1, then 0.75.
        for ((step, v) in listOf(true to 0f, true to 0.25f, false to 1f, false to 0.75f)) {
            if (step) MediaFader.applyFadeInStep(f, 0.25f, p) else MediaFader.applyFadeOutStep(f, 0.25f, p)
            assertEquals(v, shadowOf(p).leftVolume, 1e-6f)
        }
        val g = MediaFader()
        g.startPlayback(app, R.raw.rain, 1f)
        val a0 = g.playerA!!
        val b0 = g.playerB!!
        idle()
        assertTrue(b0.isPlaying)
        assertFalse(a0.isPlaying)
        idle(999)
        assertSame(a0, g.playerA)
        // At 1000 ms A is re-created while the old one is still unreleased.
        idle(1)
        val a1 = g.playerA!!
        assertNotSame(a0, a1)
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(a0).state)
        idle(1199)
        // By 2199 ms the old A has been released, after its fade ended.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a0).state)
        assertFalse(a1.isPlaying)
        idle(1)
        // At 2200 ms, which is 3000 - 800, the new A starts the next pass.
        assertTrue(a1.isPlaying)
        assertSame(b0, g.playerB)
        idle(1000)
        // At 3200 ms B is re-created in turn, while A stays.
        assertNotSame(b0, g.playerB)
        assertSame(a1, g.playerA)
    }
}
