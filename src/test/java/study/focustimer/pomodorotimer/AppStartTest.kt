/*
 * Drives MainActivity under Robolectric through the startup, consent, ad, reminder and menu paths.
 * The consent question appears as an AlertDialog, and every other shown dialog counts as an ad.
 * ump() reads the consent status, which the tests check after each answer, and idle() lets posted
 * work finish before each check.
 */
package study.focustimer.pomodorotimer

import android.app.AlarmManager
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.LoadAdError
import com.google.android.ump.FormError
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Locale
import model.AppItem
import ui.adapter.MenuAdapter

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * getShownDialogs keeps dismissed dialogs too, so the count only grows: 1, 2 and 3 are
     * successive ads within one test.
     */
    private fun ads() = ShadowDialog.getShownDialogs().count { it !is AlertDialog }
    /**
     * Null once the question is answered, because it is no longer showing.
     */
    private fun age() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
    /**
     * Fails the test if no question is open; idle lets the effects of the answer land.
     */
    private fun answer(button: Int) { age()!!.getButton(button).performClick(); idle() }
    private fun ump() = app.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)
    private fun MainActivity.shown(id: Int) = view(id).visibility == View.VISIBLE
    private fun MainActivity.privacy() = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.privacy)

    /** Job 1: start hosts MenuFragment, creates the channel, arms 09:35; consent Yes shows the home ad and the content. */
    @Test
    fun startRunsConsentAdsChannelAndReminder() {
        // Taken before launch, so the trigger offset checked below cannot go negative.
        val now = System.currentTimeMillis()
        val a = launch().get()
        assertTrue(a.fragment.isAdded)
        // The overlay is already down while the content stays hidden, waiting for the age answer.
        assertFalse(a.shown(R.id.loadingOverlay))
        assertFalse(a.shown(R.id.mainContent))
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("study.focustimer.pomodorotimer"))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(9, 35), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        // 0 to 90,000,000 ms is up to 25 h, which covers both today's and tomorrow's 09:35.
        assertTrue(alarm.triggerAtMs - now in 0..90_000_000)
        assertTrue(shadowOf(alarm.operation).isBroadcast)
        assertEquals(Broadcast::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals(0, ads())
        answer(BUTTON_POSITIVE)
        // After Yes the stored status is 3, the home ad is the first counted dialog, and the
        // content shows.
        assertEquals(3, ump().getInt("status", 0))
        assertEquals(1, ads())
        assertTrue(a.shown(R.id.mainContent))
    }

    /** Job 2: the age question is German and not cancelable; No stores underage, hides privacy, tags the update, loads ads. */
    @Test
    fun ageQuestionNoTagsUnderAgeAndLoadsAds() {
        val old = Locale.getDefault()
        // The language is read when the consent request starts inside launch, so restoring the
        // default in finally leaves the German question in place.
        Locale.setDefault(Locale.GERMAN)
        val a = try { launch().get() } finally { Locale.setDefault(old) }
        assertEquals("Bist du 16 Jahre alt oder älter?", shadowOf(age()).title)
        assertFalse(shadowOf(age()).isCancelable)
        answer(BUTTON_NEGATIVE)
        // saveFloatPref stores underage as 1f and rebuilds the menu, which is what hides the
        // privacy item; No leaves status 1.
        assertEquals(1f, prefs().getFloat("underage", -1f))
        assertFalse(a.privacy().isVisible)
        assertEquals(1, ump().getInt("status", 0))
        assertFalse(a.shown(R.id.loadingOverlay))
        assertEquals(1, ads())
        assertTrue(a.shown(R.id.mainContent))
    }

    /** Jobs 2-3: premium gets no age question, and no ad at start or on Start even with consent given. */
    @Test
    fun premiumSkipsAgeQuestionAndAds() {
        // premium at 1f is what suppresses both the age question and the ads.
        val a = launch("premium" to 1f, "tuto" to 1f, "opt" to 1f).get()
        assertNull(age())
        assertTrue(a.shown(R.id.mainContent))
        // Consent is stored before the second launch, so only the premium checks keep the ad count
        // at 0.
        ump().edit().putInt("status", 3).commit()
        val b = launch().get()
        assertTrue(b.shown(R.id.mainContent))
        b.click(R.id.startButton)
        assertEquals(0, ads())
    }

    /** Job 2: a form load failure and an offline consent update both end in the consent check without ads. */
    @Test
    fun consentFailuresStillOpenTheApp() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = cm.activeNetworkInfo
        val net = shadowOf(cm)
        // With no active network the consent update fails, so checkConsentAndLoadAds opens the app
        // with no question and no ad.
        net.setActiveNetworkInfo(null)
        val a = launch().get()
        assertNull(age())
        assertFalse(a.shown(R.id.loadingOverlay))
        assertTrue(a.shown(R.id.mainContent))
        assertEquals(0, ads())
        net.setActiveNetworkInfo(online)
        val b = launch().get()
        // Called directly, the form-failure path must also end with the content showing.
        ConsentFormFailureListener(b).onConsentFormLoadFailure(FormError(1, "form"))
        assertTrue(b.shown(R.id.mainContent))
    }

    /** Job 3: the home ad shows once; the load callback stores the next ad, and a failed load clears it. */
    @Test
    fun homeAdOnceAndLoadCallbackStoresOrClears() {
        val a = launch().get()
        answer(BUTTON_POSITIVE)
        assertEquals(1, ads())
        // Shows the ad preloaded right after the home ad, bringing the total to 2.
        a.showInterstitialAd()
        idle()
        assertEquals(2, ads())
        // The failed load clears the stored ad, so the next show returns quietly and the total
        // stays at 2.
        InterstitialLoadCallback(a).onAdFailedToLoad(LoadAdError(3, "none"))
        a.showInterstitialAd()
        assertEquals(2, ads())
    }

    /** Job 3: the first Start shows an interstitial, a confirmed abandon one more, a later Start none. */
    @Test
    fun startAndAbandonShowInterstitials() {
        val a = launchHome().get()
        answer(BUTTON_POSITIVE)
        // The first Start adds one interstitial on top of the home ad.
        a.click(R.id.startButton)
        assertEquals(2, ads())
        // A second press opens the abandon dialog instead of starting.
        a.click(R.id.startButton)
        assertTrue(a.shown(R.id.abandonDialog))
        a.click(R.id.abandonConfirm)
        assertEquals(3, ads())
        // After the abandon ad, a further Start shows none.
        a.click(R.id.startButton)
        assertEquals(3, ads())
    }

    /** Job 13: Other apps lists apps.json; the icon opens the link, or the app once it is installed, also in a row re-bound to an item without an icon. */
    @Test
    fun otherAppsOpensLinkOrInstalledApp() {
        val a = launchHome().get()
        shadowOf(a).clickMenuItem(R.id.otherApps)
        assertTrue(a.shown(R.id.appsPanel))
        val list = a.findViewById<RecyclerView>(R.id.appsRecycler)
        // Measuring and laying out the list makes it create its rows before they are read.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(listOf("Daily Planner", "Habit Tracker"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
        val icon = list.getChildAt(0).findViewById<ImageView>(R.id.menuImg)
        assertEquals(R.drawable.clock, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        // No app is installed for the package yet, so the link opens.
        val link = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.com/planner", link.dataString)
        val main = ComponentName("com.example.planner", "com.example.planner.Main")
        // A launcher activity makes getLaunchIntentForPackage return an intent, so the same icon
        // now starts the app.
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        icon.performClick()
        assertEquals(main, shadowOf(a).nextStartedActivity.component)
        // One holder is bound to item A, then re-bound to B, which has no icon; the click must use
        // B's link, not A's.
        val rows = MenuAdapter(a, a, arrayListOf(AppItem("A", "clock.png", null, "a.a", "https://a"),
            AppItem("B", "none.png", null, "b.b", "https://b")))
        val row = rows.onCreateViewHolder(list, 0)
        rows.onBindViewHolder(row, 0)
        rows.onBindViewHolder(row, 1)
        row.image.performClick()
        assertEquals("https://b", shadowOf(a).nextStartedActivity.dataString)
    }

    /** Job 14: the privacy item resets consent: the age question comes back, and Yes shows the form again. */
    @Test
    fun privacyItemAsksConsentAgain() {
        val a = launch().get()
        answer(BUTTON_POSITIVE)
        assertNull(age())
        // Privacy resets consent and asks again; the status reads 2 until Yes makes it 3.
        shadowOf(a).clickMenuItem(R.id.privacy)
        idle()
        assertEquals(2, ump().getInt("status", 0))
        answer(BUTTON_POSITIVE)
        assertEquals(3, ump().getInt("status", 0))
    }
}
