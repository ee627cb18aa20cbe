/*
 * Turns an index into the key of the task at it; out-of-range indexes throw.
 */
package com.dordatro.homerepairtracker.ui.screens

import com.dordatro.homerepairtracker.data.Task

private class ItemKeyAt(
    private val key: (Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
