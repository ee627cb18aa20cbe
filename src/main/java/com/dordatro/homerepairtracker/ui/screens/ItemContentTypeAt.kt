/*
 * Turns a list index into the content type of the task there; an out-of-range index throws.
 */
package com.dordatro.homerepairtracker.ui.screens

import com.dordatro.homerepairtracker.data.Task

private class ItemContentTypeAt(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
