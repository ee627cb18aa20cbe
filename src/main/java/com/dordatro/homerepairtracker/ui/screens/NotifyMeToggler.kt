/*
 * Function object that flips the shared notifyMe state each time it is invoked.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

internal class NotifyMeToggler(private val notifyMe: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { notifyMe.value = !notifyMe.value }
}
