package app.core

/**
 * The kind of a home list row (ItemsProvider.items); the home list sorts its rows by this order
 * first, then by itemCount.
 */
enum class Alignment {
    PADDING_TOP,
    MUSIC_PLAYER,
    INFO,
    MUSIC,
    MOST_USED_INFO,
    MOST_USED
}
