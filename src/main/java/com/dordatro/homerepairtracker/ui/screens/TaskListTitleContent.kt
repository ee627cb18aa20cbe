/*
 * Composable title slot that shows either a single-line search field or the app name, chosen by
 * the shared showSearch flag. The field reads and writes searchQuery directly. SearchToggleAction
 * holds the same two states, so a toggle there swaps this title and clears the query it shows.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dordatro.homerepairtracker.R

internal class TaskListTitleContent(
    private val showSearch: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (showSearch.value) {
            // Both container colors are set to the surface color, so the field keeps one
            // background whether or not it has focus.
            TextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search tasks...") },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                )
            )
        } else {
            Text(stringResource(R.string.app_name))
        }
    }
}
