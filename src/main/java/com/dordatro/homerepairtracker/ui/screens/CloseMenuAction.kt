/*
 * Callback that only sets the shared showMenu state to false.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
