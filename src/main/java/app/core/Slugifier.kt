package app.core

import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.util.codePointAsString
import dralalio.launcher.util.isAsciiLetter
import dralalio.launcher.util.SdkVersions.isNougatMr1OrLater
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 *  Slugifier
 *
 * A utility to convert arbitrary sequences of characters into slugs.
 * It handles non-ascii input by first normalizing and stripping combining marks. When transliteration is
 * enabled in the settings, transliteration to ascii is tried first, resorting to fallback rules to replace
 * remaining non-ascii.
 */
internal class Slugifier(config: DeviceConfig) {

  private val useTransliteration = config.settings.useTransliteration
  /**
   * Created only on first use. Before Nougat MR1, text passes through untransliterated.
   */
  private val transliterator by lazy { if (isNougatMr1OrLater) LocaleTransliterator() else PassthroughTransliterator() }

  fun slugify(input: CharSequence?, sanitize: Boolean = true): String {
    return when {
      input.isNullOrEmpty() -> "#"
      // Note that uppercase converts some characters to multiple characters: 'ß' -> "SS"
      else -> input.toString().toUpperCase(Locale.ROOT).let { upperCase ->
        // Don't try to slugify all upper case ascii.
        when {
          // Only all-letter ASCII skips normalization; digits, spaces or punctuation still go
          // through it.
          upperCase.all(Char::isAsciiLetter) -> upperCase
          else -> combiningMarks.matcher(Normalizer.normalize(upperCase, Normalizer.Form.NFKD)).replaceAll("").let { nfkd ->
            when {
              // Nothing left after stripping combining marks and other whitespace during normalization
              nfkd.isEmpty() -> "#"
              // Sanitization is disabled
              !sanitize -> nfkd
              else -> (slugWithFallback(nfkd, upperCase)).let { slug ->
                when {
                  // The result always starts with the slug. An empty slug becomes "#"; a slug
                  // whose first code point differs from nfkd's is prefixed to it.
                  slug.isEmpty() -> "#$nfkd"
                  slug.codePointAt(0) != nfkd.codePointAt(0) -> slug + nfkd
                  else -> nfkd
                }
              }
            }
          }
        }
      }
    }
  }

  private fun CharSequence.asSingleChar(): Char = this[0]

  private fun CharSequence.singleCharSlug(): String? = when {
    isEmpty() -> "#"
    // A high surrogate followed by more characters gives null rather than a split pair.
    this[0].isHighSurrogate() && length > 1 -> null
    else -> asSingleChar().let { char ->
      when {
        char.isAsciiLetter() -> char.toString()
        // Digits all share the "#" slug.
        char.isDigit() -> "#"
        else -> null
      }
    }
  }

  private fun slugWithFallback(nfkd: String, upperCase: CharSequence): String {
    return if (useTransliteration) {
      // Tried in order: the normalized text itself, then its transliteration, then "#".
      nfkd.singleCharSlug() ?: transliterator.transliterate(nfkd).singleCharSlug() ?: "#"
    }
    else {
      combiningMarks.matcher(Normalizer.normalize(upperCase, Normalizer.Form.NFKC)).replaceAll("").let { s ->
        s.singleCharSlug() ?: when {
          s.isEmpty() -> "#"
          // Uses the NFKC form's first code point only when it differs from the NFKD one.
          s.codePointAt(0) != nfkd.codePointAt(0) -> s.codePointAsString(0)
          else -> "#"
        }
      }
    }
  }

  private companion object {

    /**
     * Matches characters of the COMBINING DIACRITICAL MARKS block (0300-036F), whitespace and '+',
     * used to remove misc cruft from normalized strings.
     */
    private val combiningMarks = Pattern.compile("[\\p{InCombiningDiacriticalMarks}+\\s+]")
  }
}
