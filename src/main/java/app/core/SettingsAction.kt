package app.core

/**
 * Actions the settings screen hands to its activity (location and pro upgrade), or that open it.
 */
enum class SettingsAction {
    LAUNCHER_LOCATION_PERMISSION_REQUEST,
    OPEN_LOCATION_CHOOSER,
    LAUNCH_PRO_UPGRADE,
    LAUNCH_SETTINGS
}
