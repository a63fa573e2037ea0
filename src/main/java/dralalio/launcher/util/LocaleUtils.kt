/*
 * Locale helpers: the Arabic and Cyrillic checks fill in a missing script from ICU likely subtags
 * before comparing, while the Korean check compares only the language code.
 */
package dralalio.launcher.util

import android.icu.util.ULocale
import android.os.LocaleList
import java.util.Locale

/**
 * An explicit script wins; otherwise ICU infers one, so a bare "ru" locale yields "Cyrl".
 */
private fun likelyScript(locale: Locale): String? =
    if (locale.script.length > 0) {
        locale.script
    } else {
        val uLocale = ULocale.forLocale(locale)
        ULocale.addLikelySubtags(uLocale).script
    }

/**
 * Copies the entries into a List in index order.
 */
fun LocaleList.toLocaleList(): List<Locale> =
    (0 until size())
        .map(::get)

val Locale.isKorean: Boolean
    get() = "ko" == language
val Locale.isArabic: Boolean
    get() = "Arab" == likelyScript(this)
val Locale.isCyrillic: Boolean
    get() = "Cyrl" == likelyScript(this)

/** The code point at [index] as a string (both halves of a surrogate pair). */
fun String.codePointAsString(index: Int): String = String(Character.toChars(codePointAt(index)))

/**
 * True only for basic Latin A–Z and a–z, unlike Char.isLetter.
 */
fun Char.isAsciiLetter(): Boolean = this in 'A'..'Z' || this in 'a'..'z'
