/*
 * Builds a transliterator for an ICU rule id behind a single transliterate method, calling
 * android.icu.text.Transliterator directly on Android Q or later and through reflection on older
 * versions. Any failure while creating it is logged and yields null, and the reflective variant
 * also returns null when a call throws.
 */
package app.core

import android.icu.text.Transliterator
import dralalio.launcher.util.logError
import dralalio.launcher.util.SdkVersions
import java.lang.reflect.Method

interface RuleTransliterator {
    fun transliterate(value: String): String?

    companion object {
        fun create(ruleId: String): RuleTransliterator? {
            return try {
                if (SdkVersions.isQOrLater) {
                    // the Transliterator class is only referenced on this code path
                    IcuTransliterator(Transliterator.getInstance(ruleId))
                } else {
                    // look the ICU Transliterator up through reflection
                    val transliteratorClass =
                        Class.forName("android.icu.text.Transliterator")
                    val getInstanceMethod = transliteratorClass.getMethod(
                        "getInstance",
                        String::class.java
                    )
                    val transliterateMethod = transliteratorClass.getMethod(
                        "transliterate",
                        String::class.java
                    )
                    if (getInstanceMethod == null || transliterateMethod == null) {
                        null
                    } else getInstanceMethod.invoke(null, ruleId)?.let {
                        ReflectiveTransliterator(it, transliterateMethod)
                    }
                }
            } catch (t: Throwable) {
                t.logError()
                null
            }
        }

        private class IcuTransliterator(
            private val transliterator: Transliterator
        ) : RuleTransliterator {
            /**
             * Unlike the reflective variant, any exception thrown here propagates to the caller.
             */
            override fun transliterate(value: String): String =
                transliterator.transliterate(value)
        }

        private class ReflectiveTransliterator(
            private val icuInstance: Any,
            private val transliterateMethod: Method,
        ) : RuleTransliterator {
            /**
             * Errors from the reflective call, including an ICU exception wrapped by invoke, are
             * logged and turned into null rather than propagated.
             */
            override fun transliterate(value: String): String? = try {
                transliterateMethod.invoke(icuInstance, value) as String?
            } catch (t: Throwable) {
                t.logError()
                null
            }
        }
    }
}
