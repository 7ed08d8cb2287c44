/*
 * Receives the reminder alarm, re-arms it for 9:35 the next day on API 23 and above, and then
 * posts a reminder notification unless the stored notis preference holds a value other than -1 or
 * 1. The alarm's PendingIntent targets this same receiver, so each delivery schedules the next
 * one. The notification opens MainActivity and takes a random title from five string resources.
 */
package study.focustimer.pomodorotimer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar

class Broadcast : BroadcastReceiver() {
    companion object {
        /**
         * Looks a string resource up by its name at run time; getIdentifier returns 0 when no
         * resource has that name, and getString then throws Resources.NotFoundException.
         */
        private fun getStringByName(context: Context, name: String?): String {
            return context.resources.getString(
                context.resources.getIdentifier(
                    name,
                    "string",
                    context.applicationContext?.packageName
                )
            )
        }

    }


    override fun onReceive(context: Context, intent: Intent) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: received at 21:00 on the 5th, the fields become 09:35:00 on the 5th, and
            // adding one day gives 09:35:00 on the 6th; the day is added even when 09:35 today is
            // still ahead.
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 9
            calendar[Calendar.MINUTE] = 35
            calendar[Calendar.SECOND] = 0
            calendar.add(Calendar.DATE, 1)
            // This PendingIntent matches any earlier one built the same way, so AlarmManager
            // replaces the old alarm instead of adding a second.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, Broadcast::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent
            )
        }

        val mainIntent = Intent(context, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE)
        val sharedPreferences = context.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
        // -1 means the preference was never written, so a fresh install gets notifications; any
        // stored value other than -1 or 1 turns them off.
        val notis = sharedPreferences.getFloat("notis", -1.0f)
        if (notis == -1.0f || notis == 1.0f) {
            // (0..4).random() includes both ends, so the title is one of noti0 to noti4; for
            // example 3 gives noti3.
            val builder =
                NotificationCompat.Builder(context, "study.focustimer.pomodorotimer")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.clock)
                    .setLargeIcon(
                        Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.ic_launcher
                            ), 128, 128, false
                        )
                    )
                    .setContentTitle("\u2728 ${getStringByName(context, "noti" + (0..4).random())}")
                    .setContentText("\ud83c\udfa7 ${context.getString(R.string.notibase)}")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
            // The fixed id 200 makes each new reminder replace the previous one.
            NotificationManagerCompat.from(context).notify(200, builder.build())
        }
    }
}
