package app.core

/** Actions the launcher's parts ask of the home screen. */
enum class LauncherAction {
    CONFIGURE_SHORTCUT,
    INSERT_SMART_REPLY,
    LAUNCH_PRO_UPGRADE,
    LAUNCH_SETTINGS,
    SHOW_EDIT_ICON_OR_NAME_DIALOG
}
