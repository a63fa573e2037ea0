package app.core

/** The kind of screen the home list shows ([ScreenSwitcher.currentType]). */
enum class ActionType {
	HOME,
	ALL,
	SEARCH,
	CUSTOM_ICON,
	CUSTOM_ICON_SEARCH,
	ADD_TO_FAVORITES,
	BLACKLIST_ADD,
	MEDIA,
	WIDGET_PREVIEW_PRIMARY,
	WIDGET_PREVIEW_SECONDARY
}
