/*
 * Returns the key for an index by applying itemKeys to that list element.
 */
package com.zalmero.launcher.ui.components

private class ItemKeyAt(
    private val itemKeys: (Any) -> Any,
    private val list: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = itemKeys(list[index])
}
