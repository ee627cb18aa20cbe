/*
 * Turns the task list into JSON text and back, and moves that text to and from a content URI the
 * user picked. Export and import use the same keys, one per Task property, so a round trip gives
 * equal tasks. The URI helpers report failure as false or null instead of throwing.
 */
package com.dordatro.homerepairtracker.utils

import android.content.Context
import android.net.Uri
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A backup is a JSON array holding every field of every task. */
object BackupUtils {

    /**
     * completionDate is written as JSON null when absent, and the enums as constant names;
     * toString(2) indents by two spaces.
     */
    fun exportToJson(tasks: List<Task>): String = JSONArray(tasks.map { task ->
        JSONObject()
            .put("id", task.id)
            .put("title", task.title)
            .put("description", task.description)
            .put("completionDate", task.completionDate ?: JSONObject.NULL)
            .put("status", task.status.name)
            .put("notifyMe", task.notifyMe)
            .put("notificationFrequency", task.notificationFrequency.name)
            .put("notificationHour", task.notificationHour)
            .put("notificationMinute", task.notificationMinute)
            .put("notes", task.notes)
            .put("createdAt", task.createdAt)
            .put("updatedAt", task.updatedAt)
    }).toString(2)

    /** The tasks of a backup, or null when [content] is not one. */
    fun importFromJson(content: String): List<Task>? = try {
        // One bad element rejects the whole backup: a missing key, a wrong type or a single
        // unknown enum name makes the result null, not a shorter list. Text that is not an array
        // also gives null.
        val array = JSONArray(content)
        (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            Task(
                id = json.getString("id"),
                title = json.getString("title"),
                description = json.getString("description"),
                completionDate = if (json.isNull("completionDate")) null else json.getLong("completionDate"),
                status = TaskStatus.valueOf(json.getString("status")),
                notifyMe = json.getBoolean("notifyMe"),
                notificationFrequency = NotificationFrequency.valueOf(json.getString("notificationFrequency")),
                notificationHour = json.getInt("notificationHour"),
                notificationMinute = json.getInt("notificationMinute"),
                notes = json.getString("notes"),
                createdAt = json.getLong("createdAt"),
                updatedAt = json.getLong("updatedAt")
            )
        }
    } catch (e: JSONException) {
        null
    } catch (e: IllegalArgumentException) {
        // An unknown status or frequency name.
        null
    }

    /**
     * True only when a stream opened and was fully written; a null stream or any exception gives
     * false. The text is written as UTF-8.
     */
    fun writeToUri(context: Context, uri: Uri, content: String): Boolean = try {
        context.contentResolver.openOutputStream(uri)?.use { it.write(content.toByteArray()) } != null
    } catch (e: Exception) {
        false
    }

    /**
     * Reads the whole file as UTF-8 text; null when no stream opens or reading throws.
     */
    fun readFromUri(context: Context, uri: Uri): String? = try {
        context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
    } catch (e: Exception) {
        null
    }

    /**
     * Local time to the second, so two exports within one second get the same name.
     */
    fun generateBackupFileName(): String =
        "home_repair_backup_${SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(Date())}.json"
}
