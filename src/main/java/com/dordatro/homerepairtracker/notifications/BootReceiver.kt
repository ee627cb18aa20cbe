package com.dordatro.homerepairtracker.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dordatro.homerepairtracker.HomeRepairApp
import com.dordatro.homerepairtracker.data.TaskStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Re-registers all scheduled alarms after a device reboot. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // Returns without scheduling anything unless the application object is HomeRepairApp.
        val app = context.applicationContext as? HomeRepairApp ?: return
        val scheduler  = NotificationScheduler(context)

        // Alarms do not survive a reboot, so each one is set again here; goAsync keeps the process
        // alive until this coroutine finishes.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Completed and cancelled tasks get no alarm.
                app.repository.getTasksWithNotifications()
                    .filter { it.status != TaskStatus.COMPLETED && it.status != TaskStatus.CANCELLED }
                    .forEach { scheduler.scheduleNotification(it) }
            } finally {
                pending.finish()
            }
        }
    }
}
