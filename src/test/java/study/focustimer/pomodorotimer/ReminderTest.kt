/*
 * Calls Broadcast.onReceive directly with an explicit intent, then reads what it left in the
 * NotificationManager and AlarmManager shadows. The notis preference decides whether a
 * notification is posted, while re-arming happens on every call. PushBroadcast is found through
 * the package manager's registered receivers.
 */
package study.focustimer.pomodorotimer

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * Getters, so each access wraps the current system service of the test app.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun receive() = Broadcast().onReceive(app, Intent(app, Broadcast::class.java))

    /** Job 11: re-arms for 09:35 tomorrow and posts notification 200 with a noti0..4 title and the notibase text. */
    @Test
    fun reminderPostsAndRearms() {
        receive()
        // Tomorrow at 09:35:00; its milliseconds stay those of now.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 9)
            set(Calendar.MINUTE, 35)
            set(Calendar.SECOND, 0)
        }
        val alarm = alarms.nextScheduledAlarm!!
        // Compared in whole seconds, since both calendars keep current milliseconds that differ by
        // the time elapsed between them.
        assertEquals(tomorrow.timeInMillis / 1000, alarm.triggerAtTime / 1000)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(Broadcast::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        val extras = notifications.getNotification(200).extras
        // Each of the five titles is resolved by name, noti0 to noti4, with the same prefix.
        val titles = (0..4).map { "\u2728 " + app.getString(app.resources.getIdentifier("noti$it", "string", app.packageName)) }
        assertTrue(extras.getString(Notification.EXTRA_TITLE) in titles)
        assertEquals("\ud83c\udfa7 " + app.getString(R.string.notibase), extras.getString(Notification.EXTRA_TEXT))
    }

    /** Job 11: a "notis" value other than -1 or 1 silences the reminder, which is still re-armed. */
    @Test
    fun notisTurnsTheReminderOff() {
        // 0 silences the reminder, and still exactly one alarm is scheduled, because the re-arm
        // replaces the alarm rather than adding one.
        prefs().edit().putFloat("notis", 0f).commit()
        receive()
        assertNull(notifications.getNotification(200))
        assertEquals(1, alarms.scheduledAlarms.size)
        prefs().edit().putFloat("notis", 1f).commit()
        receive()
        // Only the second receive posted, so one notification exists in total.
        assertEquals(1, notifications.size())
    }

    /** Job 12: PushBroadcast is registered and accepts a broadcast without doing anything else. */
    @Test
    fun pushBroadcastIsRegisteredAndDoesNothing() {
        val intent = Intent("study.focustimer.pomodorotimer.PUSH").setPackage(app.packageName)
        // single() fails unless exactly one receiver answers the explicit-package action.
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo
        assertEquals(PushBroadcast::class.java.name, receiver.name)
        PushBroadcast().onReceive(app, intent)
        assertEquals(0, notifications.size())
        // No alarm either: PushBroadcast does not re-arm the reminder.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
