/*
 * Runs as a foreground service that checks AudioManager once a second and reports to ChangeUI
 * whether music is playing. onCreate gets the audio manager, creates the Timer and goes foreground
 * with the notification from createNotification. Every onStartCommand schedules another
 * TimeForNotification on that shared timer. onDestroy cancels the timer, removes notification 1
 * and leaves foreground. The timer task runs on the timer's thread, but it posts its check through
 * a Handler, so ChangeUI is updated on the main thread.
 */
package com.drasator.volume.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.drasator.volume.R
import com.drasator.volume.activities.MainActivity
import com.drasator.volume.utils.ChangeUI
import java.util.Timer
import java.util.TimerTask

class MyMusicService : Service() {
    private lateinit var mAudioManager: AudioManager
    private var mTimer: Timer? = null
    private var manager: NotificationManager? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mTimer = Timer()
        // A foreground notification's id must not be 0.
        startForeground(1, createNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A delay of 0 and a period of 1000 ms mean the first check runs at once and then every
        // second. START_STICKY lets the system restart the service after killing it.
        mTimer?.schedule(TimeForNotification(mAudioManager), 0, 1000)
        return START_STICKY
    }

    private fun createNotification(): Notification {
        val notification: Notification
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app name string serves as the channel id. The builder below gets the same
            // string, so the notification goes to this channel.
            val NOTIFICATION_CHANNEL_ID = this.resources.getString(R.string.app_name)
            val notificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, "CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setDescription("NOTIFICATION_CHANNEL_DISCRIPTION")
            manager!!.createNotificationChannel(notificationChannel)
            val builder = Notification.Builder(this, resources.getString(R.string.app_name))
            builder.setContentTitle("App is Running")
            builder.setSmallIcon(R.drawable.status_app_icon)
            notification = builder.build()
        } else {
            val NOTIFICATION_CHANNEL_ID = this.resources.getString(R.string.app_name)
            val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            builder.setContentTitle("App is Running")
            builder.setSmallIcon(R.drawable.status_app_icon)
            notification = builder.build()
        }
        notification.contentIntent = pendingIntent
        // Posts under id 1, the same id passed to startForeground, so it updates that one
        // notification.
        manager!!.notify(1, notification)
        return notification
    }

    override fun onDestroy() {
        super.onDestroy()
        mTimer!!.cancel()
        manager!!.cancel(1);
        stopForeground(true)
    }

    private class TimeForNotification(var mAudioManager: AudioManager) : TimerTask() {
        /**
         * The Handler binds to the looper of the thread that builds the task, which is the main
         * thread in onStartCommand. This is why the check runs there.
         */
        private val mTimerHandler = Handler()

        override fun run() {
            mTimerHandler.post {
                if (mAudioManager.isMusicActive) {
                    println("TimeForNotification.run on")
                    ChangeUI.getInstance().changeState(true)
                } else {
                    ChangeUI.getInstance().changeState(false)
                    println("TimeForNotification.run off")
                }
            }
        }
    }
}
