/*
 * Builds a callback that stores any given string as the drop-off label.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal fun dropOffDestinationLabelUpdater(
    dropOffDestinationLabelState: MutableState<String>
): (String) -> Unit = { dropOffDestinationLabelState.value = it }
