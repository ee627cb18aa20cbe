/*
 * Callback that clears the shared showAbout flag by setting it to false.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAboutAction(
    val showAbout: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        showAbout.value = false
    }
}
