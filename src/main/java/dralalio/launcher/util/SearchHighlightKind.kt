/*
 * Kinds of highlight a search result can carry, including none.
 */
package dralalio.launcher.util

enum class SearchHighlightKind {
    SE_HI_NONE,
    SE_HI_OPEN_HOTKEY,
    SE_HI_HIDDEN,
    SE_HI_RECENTLY_INSTALLED
}
