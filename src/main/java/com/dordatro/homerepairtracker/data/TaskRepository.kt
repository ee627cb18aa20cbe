/*
 * Stores tasks in one SQLite table and exposes them as a Flow that reads the table again after
 * each write. Every write goes through write, which runs the change in a transaction on the IO
 * dispatcher and then bumps a counter. allTasks maps that counter to a fresh full read, so
 * collectors see changes only from writes made through this same instance. Reads return rows
 * ordered by createdAt and build Task values by column name.
 */
package com.dordatro.homerepairtracker.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.content.contentValuesOf
import androidx.core.database.getLongOrNull
import androidx.core.database.sqlite.transaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** The tasks, one row each in the table "tasks"; enums are stored by name. */
class TaskRepository(context: Context) : SQLiteOpenHelper(context, "home_repair.db", null, 1) {

    // Bumped after every write, so that allTasks reads the table again.
    private val changes = MutableStateFlow(0)

    /**
     * changes is a StateFlow, so a collector gets its current value at once and the table is read
     * on first collection. Quick successive bumps may be conflated into one read, and each
     * collector runs its own query on Dispatchers.IO.
     */
    val allTasks: Flow<List<Task>> = changes.map { query(null) }.flowOn(Dispatchers.IO)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE tasks (id TEXT PRIMARY KEY, title TEXT NOT NULL, description TEXT NOT NULL, " +
                "completionDate INTEGER, status TEXT NOT NULL, notifyMe INTEGER NOT NULL, " +
                "notificationFrequency TEXT NOT NULL, notificationHour INTEGER NOT NULL, " +
                "notificationMinute INTEGER NOT NULL, notes TEXT NOT NULL, createdAt INTEGER NOT NULL, " +
                "updatedAt INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    suspend fun getTaskById(id: String): Task? = withContext(Dispatchers.IO) { query("id = ?", id).firstOrNull() }

    /**
     * notifyMe is stored as 1 or 0, so the text argument "1" selects the tasks with reminders on.
     */
    suspend fun getTasksWithNotifications(): List<Task> = withContext(Dispatchers.IO) { query("notifyMe = ?", "1") }

    suspend fun insertTask(task: Task) = insertTasks(listOf(task))

    /**
     * CONFLICT_REPLACE makes a task whose id is already stored replace that whole row, so
     * inserting the same ids again overwrites them rather than adding duplicates. All the tasks go
     * in one transaction.
     */
    suspend fun insertTasks(tasks: List<Task>) = write { db ->
        tasks.forEach { db.insertWithOnConflict("tasks", null, it.toValues(), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    /**
     * Matches by id only; when no row has that id nothing is written, yet changes is still bumped.
     */
    suspend fun updateTask(task: Task) = write { it.update("tasks", task.toValues(), "id = ?", arrayOf(task.id)) }

    suspend fun deleteTask(task: Task) = write { it.delete("tasks", "id = ?", arrayOf(task.id)) }

    suspend fun deleteAllTasks() = write { it.delete("tasks", null, null) }

    /**
     * The counter is bumped only after the transaction commits, so the new read sees the new rows.
     * If block throws, the transaction rolls back, the exception propagates and no bump happens.
     * Adding one always gives a new value, which a StateFlow needs before it emits.
     */
    private suspend fun write(block: (SQLiteDatabase) -> Unit) {
        withContext(Dispatchers.IO) { writableDatabase.transaction { block(this) } }
        changes.update { it + 1 }
    }

    /**
     * A null selection reads every row. The sequence pulls rows until moveToNext fails, and use
     * closes the cursor even if toTask throws.
     */
    private fun query(selection: String?, vararg args: String): List<Task> =
        readableDatabase.query("tasks", null, selection, args, null, null, "createdAt").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toTask() else null }.toList()
        }

    private fun Task.toValues() = contentValuesOf(
        "id" to id, "title" to title, "description" to description, "completionDate" to completionDate,
        "status" to status.name, "notifyMe" to if (notifyMe) 1 else 0,
        "notificationFrequency" to notificationFrequency.name, "notificationHour" to notificationHour,
        "notificationMinute" to notificationMinute, "notes" to notes, "createdAt" to createdAt, "updatedAt" to updatedAt
    )

    /**
     * Columns are looked up by the names that onCreate and toValues use. valueOf throws
     * IllegalArgumentException for a status or frequency name that matches no constant.
     */
    private fun Cursor.toTask(): Task {
        fun column(name: String) = getColumnIndexOrThrow(name)
        return Task(
            id = getString(column("id")),
            title = getString(column("title")),
            description = getString(column("description")),
            completionDate = getLongOrNull(column("completionDate")),
            status = TaskStatus.valueOf(getString(column("status"))),
            notifyMe = getInt(column("notifyMe")) != 0,
            notificationFrequency = NotificationFrequency.valueOf(getString(column("notificationFrequency"))),
            notificationHour = getInt(column("notificationHour")),
            notificationMinute = getInt(column("notificationMinute")),
            notes = getString(column("notes")),
            createdAt = getLong(column("createdAt")),
            updatedAt = getLong(column("updatedAt"))
        )
    }
}
