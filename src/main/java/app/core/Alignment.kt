package app.core

/**
 * The places of the home list, top to bottom: home items sort by their place, then by their
 * index within it ([ItemsProvider]).
 */
enum class Alignment {
	PADDING_TOP,
	CLOCK,
	WIDGET,
	/** The clock below the widget (SWAP_CLOCK_WITH_WIDGET). */
	CLOCK_SWAPPED,
	INFO,
	MUSIC_PLAYER,
	MUSIC,
	FAVORITES,
	MOST_USED_INFO,
	MOST_USED
}
