/*
 * Callback that closes the menu by setting showMenu to false, then sets showAbout to true.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class AboutAction(
    private val showMenu: MutableState<Boolean>,
    private val showAbout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        showAbout.value = true
    }
}
