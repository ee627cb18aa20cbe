/*
 * Callback that closes the menu, then opens the tip jar URL from string resources. The URL goes
 * out as an ACTION_VIEW intent, so any app that handles it can open it.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dordatro.homerepairtracker.R

internal class TipJarAction(
    private val context: Context,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        val tipUrl = context.getString(R.string.tip_jar_url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tipUrl))
        context.startActivity(intent)
    }
}
