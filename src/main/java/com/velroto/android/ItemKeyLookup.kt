/*
 * Turns an index into a key by applying key to the list item at that index.
 */
package com.velroto.android

private class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {

override fun invoke(index: Int): Any? = key(items[index])

}
