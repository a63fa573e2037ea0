package app.core

/** Turns text into upper case ascii for the slugs. */
interface Transliterator {
  fun transliterate(s: String): String
}

typealias TextTransliterator = RuleTransliterator

/** Leaves text as it is (no ICU before Nougat MR1). */
class PassthroughTransliterator : Transliterator {
  override fun transliterate(s: String): String = s
}
