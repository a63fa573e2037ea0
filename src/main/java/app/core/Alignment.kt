package app.core

/**
 * The kind of a home list row (ItemsProvider.items), top to bottom: the home list sorts its rows
 * by this order first, then by itemCount.
 */
enum class Alignment {
    PADDING_TOP,
    CLOCK,
    WIDGET,
    /** The clock below the widget (SWAP_CLOCK_WITH_WIDGET). */
    CLOCK_SWAPPED,
    MUSIC_PLAYER,
    INFO,
    MUSIC,
    FAVORITES,
    MOST_USED_INFO,
    MOST_USED
}
