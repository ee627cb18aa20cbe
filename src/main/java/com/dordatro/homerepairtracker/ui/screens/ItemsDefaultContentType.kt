/*
 * Gives a null content type for every item, whatever its value.
 */
package com.dordatro.homerepairtracker.ui.screens

private class ItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
