/*
 * Checks under Robolectric that the app's name string matches the label the package manager loads
 * for the application. It also checks that AppLocaleList, built from a default list ordered
 * English, Japanese, Chinese, reports a preference for Japanese over Chinese.
 */
package dralalio.launcher

import android.os.LocaleList
import org.robolectric.RuntimeEnvironment
import app.core.AppLocaleList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun resourcesLinkAndLocaleListPrefersFirstCjkEntry() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(R.string.app_name), context.applicationInfo.loadLabel(context.packageManager))

        // Japanese is the first CJK entry here. The single default locale is set to English, which
        // is not CJK, so only the list order can decide the preference.
        LocaleList.setDefault(LocaleList(Locale.ENGLISH, Locale.JAPANESE, Locale.CHINESE))
        Locale.setDefault(Locale.ENGLISH)
        val list = AppLocaleList.createDefault()
        assertTrue(list.prefersJapaneseOverChinese())
        assertFalse(list.prefersChineseOverJapanese())
    }
}
