/*
 * Callback that only sets the shared showMenu state to true, the counterpart of CloseMenuAction.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
