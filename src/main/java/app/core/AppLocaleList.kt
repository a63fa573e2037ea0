/*
 * Wraps a LocaleList, plus an optional locale that overrides the default, to tell whether Chinese
 * or Japanese should win when both could apply. The resolved locale is checked first, then the
 * list in order, and the first Chinese or Japanese entry decides.
 */
package app.core

import android.os.LocaleList
import java.util.Locale

/**
 * Equality and hashing use only the list, so two instances differing only in the extra locale are
 * equal.
 */
class AppLocaleList private constructor(val localeList: LocaleList, private val locale: Locale?) {
    private fun resolvedLocale(): Locale {
        return locale ?: Locale.getDefault()
    }

    /**
     * Example: with a default locale of en and the list [en, ja, zh], ja comes before zh, so this
     * returns false.
     */
    fun prefersChineseOverJapanese(): Boolean {
        if (isChinese(resolvedLocale())) {
            return true
        }
        val size = localeList.size()
        for (i in 0 until size) {
            val locale = localeList.get(i)
            if (isChinese(locale)) {
                return true
            }
            if (isJapanese(locale)) {
                return false
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppLocaleList) {
            return false
        }
        val list = localeList
        return list == other.localeList
    }

    override fun hashCode(): Int {
        return localeList.hashCode()
    }

    /**
     * Mirrors prefersChineseOverJapanese, and both return false when neither language appears.
     */
    fun prefersJapaneseOverChinese(): Boolean {
        if (isJapanese(resolvedLocale())) {
            return true
        }
        val size = localeList.size()
        for (i in 0 until size) {
            val locale = localeList.get(i)
            if (isJapanese(locale)) {
                return true
            }
            if (isChinese(locale)) {
                return false
            }
        }
        return false
    }

    override fun toString(): String {
        return localeList.toString()
    }

    companion object {
        private fun isChinese(locale: Locale?): Boolean {
            return locale != null && "zh" == locale.language
        }

        private fun isJapanese(locale: Locale?): Boolean {
            return locale != null && "ja" == locale.language
        }

        fun createDefault(): AppLocaleList {
            return AppLocaleList(LocaleList.getDefault(), null)
        }
    }
}
