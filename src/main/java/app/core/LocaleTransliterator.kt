/*
 * Builds a transliteration rule chain once, from the scripts of the default locale list, and maps
 * text to its first upper-case ASCII code point. A Japanese or Chinese preference selects kana or
 * Han rules, Arabic, Korean and Cyrillic locales add their own, and Latin-Ascii plus Any-Upper end
 * the chain.
 */
package app.core

import dralalio.launcher.util.codePointAsString
import dralalio.launcher.util.isArabic
import dralalio.launcher.util.isCyrillic
import dralalio.launcher.util.isKorean
import dralalio.launcher.util.toLocaleList

/**
 * Transliterates text to upper case ascii, using transliteration rules chosen
 * from the scripts of the current locales.
 */
class LocaleTransliterator : Transliterator {

  private val transliterator: TextTransliterator?

  init {
    val localeList = AppLocaleList.createDefault()
    val ids = ArrayList<String>(2)
    if (localeList.prefersJapaneseOverChinese()) {
      ids.add("Hiragana-Latin")
      ids.add("Katakana-Latin")
    }
    else if (localeList.prefersChineseOverJapanese()) {
      ids.add("Han-Latin")
    }
    val locales = localeList.localeList.toLocaleList()
    if (locales.any { it.isArabic }) {
      ids.add("Arabic-Latin")
    }
    if (locales.any { it.isKorean }) {
      ids.add("Hangul-Latin")
    }
    if (locales.any { it.isCyrillic }) {
      ids.add("Cyrillic-Latin")
    }
    // If no script rule matched, the transliterator stays null and every input maps to "#".
    transliterator = if (ids.isNotEmpty()) {
      ids.add("Latin-Ascii")
      ids.add("Any-Upper")
      TextTransliterator.create(ids.joinToString("; "))
    } else {
      null
    }
  }

  override fun transliterate(s: String): String {
    val transliterated = transliterator?.transliterate(s) ?: "#"
    // Empty or one-char results are returned as they are; longer ones keep only the first code
    // point, so "KA" becomes "K".
    return if (transliterated.length <= 1) transliterated else transliterated.codePointAsString(0)
  }
}
