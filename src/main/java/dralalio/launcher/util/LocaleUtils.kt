package dralalio.launcher.util

import android.icu.util.ULocale
import android.os.LocaleList
import java.util.Locale

/**
 * When the locale names no script, the likely script is inferred, so plain "ar" still counts as
 * Arabic.
 */
private fun getScript2(locale: Locale): String? =
    if (locale.script.length > 0) {
        locale.script
    } else {
        val uLocale = ULocale.forLocale(locale)
        ULocale.addLikelySubtags(uLocale).script
    }

fun toLocaleList(list: LocaleList): List<Locale> =
    (0 until list.size())
        .map(list::get)

val Locale.isKorean: Boolean
    get() = "ko" == language
val Locale.isArabic: Boolean
    get() = "Arab" == getScript2(this)
val Locale.isCyrillic: Boolean
    get() = "Cyrl" == getScript2(this)
