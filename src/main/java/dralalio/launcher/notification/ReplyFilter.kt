package dralalio.launcher.notification

/**
 * Picks the popup actions that the notification itself offers (same title as one of its actions).
 */
object ReplyFilter {
    fun <T> filter(input: ReplyInput, actions: List<T>): List<T> {
        val titles = input.notification?.notification?.actions?.map { it.title.toString() } ?: return emptyList()
        return actions.filter { it.toString() in titles }
    }
}
