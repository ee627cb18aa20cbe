/*
 * Draws one task as a card with its title, an optional description, a status chip and an optional
 * completion date, plus a delete icon on the right. It holds no state; the three callbacks decide
 * what editing and deleting do.
 */
package com.dordatro.homerepairtracker.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.utils.formatDate

/** A tap edits the task; the delete button asks first, a long press deletes at once. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TaskItemCard(
    task: Task,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onRequestDelete: () -> Unit
) {
    // The whole card takes both gestures: a tap calls onEdit and a long press calls onDelete, with
    // no confirmation step here.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .combinedClickable(onClick = onEdit, onLongClick = onDelete)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width the icon button leaves, so long text
            // wraps instead of pushing the icon out.
            Column(modifier = Modifier.weight(1f)) {
                Text(task.title, style = MaterialTheme.typography.titleMedium)
                if (task.description.isNotBlank()) {
                    Text(task.description, style = MaterialTheme.typography.bodyMedium)
                }
                StatusChip(task.status, modifier = Modifier.padding(top = 8.dp))
                // Shown only when a completion date is set, formatted by formatDate as yyyy-MM-dd.
                task.completionDate?.let {
                    Text("Completion: ${formatDate(it)}", style = MaterialTheme.typography.bodySmall)
                }
            }
            // Only calls onRequestDelete; any confirmation comes from the caller.
            IconButton(onClick = onRequestDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Delete")
            }
        }
    }
}
