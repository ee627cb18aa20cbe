/*
 * Defines the task record that the repository stores, backups carry and the screens edit, plus the
 * two enums it uses. Both enums are persisted by constant name, so renaming a constant stops
 * stored rows and backups from being read.
 */
package com.dordatro.homerepairtracker.data

data class Task(
    val id: String,
    val title: String,
    val description: String,
    val completionDate: Long?,
    val status: TaskStatus,
    val notifyMe: Boolean,
    val notificationFrequency: NotificationFrequency,
    val notificationHour: Int,
    val notificationMinute: Int,
    val notes: String,
    val createdAt: Long,
    val updatedAt: Long
)

enum class TaskStatus(val displayName: String) {
    NOT_STARTED("Not Started"),
    IN_PROCESS("In Process"),
    WAITING("Waiting"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled")
}

enum class NotificationFrequency {
    DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
