package app.core

/** HomeCardManager's name for it. */
typealias ItemContainer = ItemsProvider

/**
 * Exposes the items together with their count, for callers that need only the size.
 */
interface ItemsProvider {

    val itemCount: Int

    val items: Alignment
}
