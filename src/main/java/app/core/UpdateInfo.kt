package app.core

/** Home cards whose state changed and that should be shown again or hidden. */
enum class UpdateInfo {
    UPDATE_INFO_HSI_SESAME_PERMISSION_PROMPT,
    UPDATE_INFO_HSI_SESAME_PRO_PROMOTION
}
