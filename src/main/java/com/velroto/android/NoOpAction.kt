/*
 * Supplies one shared lambda that does nothing when invoked.
 */
package com.velroto.android

internal val NoOpAction: () -> Unit = {}
