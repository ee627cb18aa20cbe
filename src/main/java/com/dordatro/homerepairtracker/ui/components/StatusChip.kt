/*
 * Renders a task's status as a small rounded label whose faint background and text share one color
 * picked for each TaskStatus value.
 */
package com.dordatro.homerepairtracker.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordatro.homerepairtracker.data.TaskStatus
import com.dordatro.homerepairtracker.ui.theme.statusCancelled
import com.dordatro.homerepairtracker.ui.theme.statusCompleted
import com.dordatro.homerepairtracker.ui.theme.statusInProcess
import com.dordatro.homerepairtracker.ui.theme.statusNotStarted
import com.dordatro.homerepairtracker.ui.theme.statusWaiting

@Composable
fun StatusChip(
    status: TaskStatus,
    modifier: Modifier = Modifier
) {
    // The when has no else branch, so it must cover every TaskStatus value and a new status fails
    // to compile until it gets a color here.
    val backgroundColor = when (status) {
        TaskStatus.NOT_STARTED -> statusNotStarted
        TaskStatus.IN_PROCESS -> statusInProcess
        TaskStatus.WAITING -> statusWaiting
        TaskStatus.COMPLETED -> statusCompleted
        TaskStatus.CANCELLED -> statusCancelled
    }
    
    // Clip comes before background so the tint fills only the rounded shape, and padding comes
    // after so the tint also lies under the padding; the tint is the status color at 15% alpha.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The explicit fontSize and fontWeight override the matching values in labelSmall.
        Text(
            text = status.displayName,
            color = backgroundColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
