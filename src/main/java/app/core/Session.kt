package app.core

/**
 * The options of the item options dialog. Tiles are listed in this order (ListItem.compareTo), so
 * the tiles shown after the "more" tile come after MORE and EXPANDED_DIVIDER.
 */
enum class Session {
    INSTALL,
    REMOVE_UNINSTALLED,
    UNINSTALL,
    NO_UNINSTALL,
    FAVORITES_ADD,
    FAVORITES_ADD_FROM_BLACKLIST,
    FAVORITES_REMOVE,
    FAVORITES_EDIT,
    SUGGESTIONS_ADD,
    SUGGESTIONS_REMOVE,
    BL_ADD,
    BL_REMOVE,
    MEDIA_COLLAPSED,
    WIDGET_RESIZE,
    WIDGET_FILL_SCREEN,
    WIDGET_REPLACE,
    WIDGET_REMOVE,
    DEFAULT_CLOCK,
    CLOCK_MOVE,
    SHORTCUT_ADD,
    SHORTCUT_REMOVE,
    SESAME_SHORTCUT_ADD,
    OPEN_SETTINGS,
    OPEN_PRO_SCREEN,
    MORE,
    EXPANDED_DIVIDER,
    EXPANDED_BL_ADD,
    EDIT_ICON_OR_NAME,
    MEDIA_EXPANDED
}

object SessionLabels {
    /** The analytics event of a tapped option; the divider and the text tile have none. */
    fun label(session: Session): String? = when (session) {
        Session.EXPANDED_DIVIDER, Session.NO_UNINSTALL -> null
        else -> "details_" + session.name.toLowerCase()
    }
}
