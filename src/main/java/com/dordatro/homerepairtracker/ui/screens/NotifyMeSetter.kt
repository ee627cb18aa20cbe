/*
 * Function object that writes whatever Boolean it receives into the shared notifyMe state.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class NotifyMeSetter(private val notifyMe: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { notifyMe.value = v }
}
