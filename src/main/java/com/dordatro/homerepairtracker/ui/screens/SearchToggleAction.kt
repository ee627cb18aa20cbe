/*
 * Callback that flips the shared showSearch flag.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchToggleAction(
    private val showSearch: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showSearch.value = !showSearch.value
        // Closing search also empties the query, while opening it leaves the query as it was.
        if (!showSearch.value) searchQuery.value = ""
    }
}
