/*
 * Helpers shared by the Robolectric tests: the application, the app's preferences file, a clock
 * driven by the main looper, and a launch of MainActivity from a known starting state. launch
 * first writes preferences and resets static state, then builds the activity, so every test starts
 * the same way. The view, click and fragment extensions read and drive the screen that launch
 * returns. idle moves the looper clock so that posted work runs.
 */
package study.focustimer.pomodorotimer

import adapters.ActiveCounter
import android.animation.ValueAnimator
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * The app writes into this file too; the tests read "tuto" and "opt" from it after clicks.
 */
fun prefs() = app.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)

/** Runs the main looper's due tasks, after moving its clock by [ms]. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Launches MainActivity as Android does, through the manifest's launcher entry, in a fresh process
 * state: the given float preferences are stored first, the fragment's companion state is reset
 * and the progress animators end at once (their phase-long duration would drive the clock).
 */
fun launch(vararg floats: Pair<String, Float>): ActivityController<MainActivity> {
    // commit writes synchronously, so the values are stored before the activity reads them during
    // setup.
    prefs().edit().apply { floats.forEach { putFloat(it.first, it.second) } }.commit()
    MenuFragment.isRunning = false
    MenuFragment.isResumed = false
    MenuFragment.tutorialPage = 0
    ActiveCounter.count = 0
    ValueAnimator::class.java.getMethod("setDurationScale", Float::class.java).invoke(null, 0f)
    // The launcher intent comes from the manifest. The !! throws if no launcher entry exists, and
    // the cast below assumes that entry is MainActivity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<MainActivity>
    // setup runs create, start, postCreate, resume and visible; idle then runs what those steps
    // posted.
    val controller = Robolectric.buildActivity(type, intent).setup()
    idle()
    return controller
}

/** Launches past the tutorial and the battery dialog. */
fun launchHome() = launch("tuto" to 1f, "opt" to 1f)

/**
 * first throws NoSuchElementException when no MenuFragment is attached.
 */
val MainActivity.fragment get() = supportFragmentManager.fragments.first { it is MenuFragment } as MenuFragment

fun MainActivity.view(id: Int): View = findViewById(id)

fun MainActivity.click(id: Int) {
    view(id).performClick()
    idle()
}

/** Makes every raw sound playable: MediaPlayer.create gives null for media it doesn't know. */
fun registerSounds(durationMs: Int = 3000) {
    // Every field of R.raw is a raw resource id. Each is registered under its android.resource URI
    // with a duration of durationMs and no preparation delay.
    for (field in R.raw::class.java.fields) {
        val uri = "android.resource://${app.packageName}/${field.getInt(null)}"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), ShadowMediaPlayer.MediaInfo(durationMs, 0))
    }
}
