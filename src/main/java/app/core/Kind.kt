package app.core

/** The view type of a tile in the item options dialog (DetailAdapter). */
enum class Kind {
    DVT_SWITCH,
    DVT_MORE,
    DVT_DEFAULT,
    DVT_SECONDARY_TEXT,
    DVT_DIVIDER
}
