/*
 * Fixed colours, one for each TaskStatus constant and named after it.
 */
package com.dordatro.homerepairtracker.ui.theme

import androidx.compose.ui.graphics.Color

val statusNotStarted = Color(0xFF5F6368)
val statusInProcess = Color(0xFF1A73E8)
val statusWaiting = Color(0xFFE37400)
val statusCompleted = Color(0xFF188038)
val statusCancelled = Color(0xFFC5221F)
