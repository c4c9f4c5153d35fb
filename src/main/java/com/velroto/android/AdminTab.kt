/*
 * Lists the admin tabs in declaration order, each with a title and glyph.
 */
package com.velroto.android

internal enum class AdminTab(val title: String, val glyph: String) {
    HOME("Home", "⌂"),
    LIVE("Live", "◉"),
    JOBS("Jobs", "▣"),
    REVIEW("Review", "✓"),
    MORE("More", "•••")
}
