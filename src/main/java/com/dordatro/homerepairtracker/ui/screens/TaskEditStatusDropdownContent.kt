/*
 * Draws a read-only status field with a dropdown listing every TaskStatus, and picking an entry
 * stores it in status and closes the menu. Both pieces of state belong to the caller, and the
 * receiver scope limits use to inside an ExposedDropdownMenuBox.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.dordatro.homerepairtracker.data.TaskStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.TaskEditStatusDropdownContent(
    status: MutableState<TaskStatus>,
    statusExpanded: MutableState<Boolean>,
) {
    // With readOnly set and an empty onValueChange, the text changes only through the menu, which
    // shows the chosen status's displayName.
    OutlinedTextField (
        value         = status.value.displayName,
        onValueChange = {},
        modifier      = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        readOnly      = true,
        label         = { Text("Status") },
        trailingIcon  = { ExposedDropdownMenuDefaults.TrailingIcon(statusExpanded.value) },
    )

    // Dismissing from outside only collapses the menu, and status keeps its previous value.
    ExposedDropdownMenu(
        expanded = statusExpanded.value,
        onDismissRequest = { statusExpanded.value = false }
    ) {
        // Items appear in the enum's declaration order.
        TaskStatus.entries.forEach { s ->
            DropdownMenuItem(
                text    = { Text(s.displayName) },
                onClick = { status.value = s; statusExpanded.value = false }
            )
        }
    }
}
