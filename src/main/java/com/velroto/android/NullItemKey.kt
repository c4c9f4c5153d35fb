/*
 * A key function that ignores its item and always returns null.
 */
package com.velroto.android

private object NullItemKey : (Any?) -> Void? {

override fun invoke(item: Any?): Void? = null

}
