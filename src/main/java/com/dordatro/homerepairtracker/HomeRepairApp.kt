/*
 * Holds the one TaskRepository that screens, tests and reminder code reach through the
 * application, and registers the reminder notification channel when the process starts.
 */
package com.dordatro.homerepairtracker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.dordatro.homerepairtracker.data.TaskRepository

class HomeRepairApp : Application() {

    /**
     * Created on first access and then reused, so every caller shares one database helper.
     */
    val repository by lazy { TaskRepository(this) }

    override fun onCreate() {
        super.onCreate()
        // The channel NotificationReceiver posts reminders to.
        val channel = NotificationChannel(
            "home_repair_channel", "Task reminders", NotificationManager.IMPORTANCE_DEFAULT
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
