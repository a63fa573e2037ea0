package common

/**
 * Where an app list applies: the home screen only, or everywhere.
 */
enum class AppScope {
    HOME,
    ALL
}
