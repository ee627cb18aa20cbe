/*
 * Shows a form for one task, fills it from the stored task when an id is given, and on Save hands
 * the fields to TaskViewModel as a new task or as an update before leaving. Each field lives in
 * its own Compose state. The loaded Task is kept separately: it decides between add and update and
 * carries the fields the form does not show, such as id and createdAt. Hour, minute and completion
 * date are edited as text and converted only at save time.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import com.dordatro.homerepairtracker.utils.formatDate
import com.dordatro.homerepairtracker.utils.parseDate
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel

/** Edits the task with [taskId], or a new task when it is null. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TaskEditScreen(
    taskId: String?,
    onBack: () -> Unit,
    viewModel: TaskViewModel = viewModel()
) {
    // Used only by the Clone action, together with the snackbar host.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Stays null for a new task and for an id that finds no stored task. In both cases Save adds a
    // new task and no Clone button is shown.
    var task by remember { mutableStateOf<Task?>(null) }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var completionDate by remember { mutableStateOf("") }
    // Kept as MutableState objects rather than delegated variables because
    // TaskEditStatusDropdownContent, NotifyMeToggler and NotifyMeSetter are given the state object
    // itself.
    val status = remember { mutableStateOf(TaskStatus.NOT_STARTED) }
    val statusExpanded = remember { mutableStateOf(false) }
    val notifyMe = remember { mutableStateOf(false) }
    var frequency by remember { mutableStateOf(NotificationFrequency.DAILY) }
    // Hour and minute are text so the fields can hold whatever is typed; a new task starts at 9
    // and 0.
    var hour by remember { mutableStateOf("9") }
    var minute by remember { mutableStateOf("0") }
    var notes by remember { mutableStateOf("") }

    // Keyed on taskId, so it runs on first composition and again whenever the id changes. A null
    // id, or an id with no stored task, leaves the defaults untouched.
    LaunchedEffect(taskId) {
        val loaded = taskId?.let { viewModel.getTaskById(it) } ?: return@LaunchedEffect
        task = loaded
        title = loaded.title
        description = loaded.description
        // Written in the same yyyy-MM-dd form that parseDate reads back at save time.
        completionDate = loaded.completionDate?.let(::formatDate) ?: ""
        status.value = loaded.status
        notifyMe.value = loaded.notifyMe
        frequency = loaded.notificationFrequency
        hour = loaded.notificationHour.toString()
        minute = loaded.notificationMinute.toString()
        notes = loaded.notes
    }

    // Hour or minute text that is not a number becomes 0, for example "" or "7a". No range is
    // checked here, so "30" reaches the view model as 30. The editor is left as soon as the
    // view-model call returns.
    val save = {
        // A date that does not parse is left out.
        val date = parseDate(completionDate)
        val notificationHour = hour.toIntOrNull() ?: 0
        val notificationMinute = minute.toIntOrNull() ?: 0
        when (val existing = task) {
            // A new task gets no id or timestamps here, only the form's fields. An existing task
            // is copied, so its id, createdAt and updatedAt stay as they were loaded.
            null -> viewModel.addTask(
                title, description, date, status.value, notifyMe.value, frequency,
                notificationHour, notificationMinute, notes
            )
            else -> viewModel.updateTask(
                existing.copy(
                    title = title, description = description, completionDate = date, status = status.value,
                    notifyMe = notifyMe.value, notificationFrequency = frequency, notificationHour = notificationHour,
                    notificationMinute = notificationMinute, notes = notes
                )
            )
        }
        onBack()
    }

    // System back leaves the way the arrow does, without saving.
    BackHandler(onBack = onBack)
    // The title follows taskId while Clone follows the loaded task, so an id with no stored task
    // shows "Edit Task" without Clone.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (taskId == null) "New Task" else "Edit Task") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    task?.let { TextButton(onClick = CloneTaskClick(viewModel, it, scope, snackbarHostState)) { Text("Clone") } }
                    TextButton(onClick = save) { Text("Save") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") })
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Description") })
            // Free text. Clearing it removes the completion date, since empty text parses to null.
            OutlinedTextField(
                completionDate, { completionDate = it }, Modifier.fillMaxWidth(),
                label = { Text("Completion date (yyyy-MM-dd)") }
            )
            // onExpandedChange writes the box's open state into statusExpanded, which the menu
            // content also receives.
            ExposedDropdownMenuBox(expanded = statusExpanded.value, onExpandedChange = { statusExpanded.value = it }) {
                TaskEditStatusDropdownContent(status, statusExpanded)
            }
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = NotifyMeToggler(notifyMe)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Notify me", modifier = Modifier.weight(1f))
                // checked is read straight from notifyMe, so the switch also reflects changes made
                // by clicking the row.
                Switch(checked = notifyMe.value, onCheckedChange = NotifyMeSetter(notifyMe))
            }
            // Frequency, hour and minute are hidden while notifyMe is off, but they keep their
            // values and are still saved with the task.
            if (notifyMe.value) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per enum constant, in declaration order; a name such as QUARTERLY
                    // is shown as "Quarterly".
                    NotificationFrequency.entries.forEach { f ->
                        FilterChip(
                            selected = frequency == f,
                            onClick = { frequency = f },
                            label = { Text(f.name.lowercase().replaceFirstChar { it.uppercase() }) }
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only asks for a number keyboard. Typed text is not filtered, which is why
                    // save falls back to 0.
                    val number = KeyboardOptions(keyboardType = KeyboardType.Number)
                    OutlinedTextField(hour, { hour = it }, Modifier.weight(1f), label = { Text("Hour (0-23)") }, keyboardOptions = number)
                    OutlinedTextField(minute, { minute = it }, Modifier.weight(1f), label = { Text("Minute (0-59)") }, keyboardOptions = number)
                }
            }
            OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = { Text("Notes") }, minLines = 3)
        }
    }
}
