package dralalio.launcher.ui

import dralalio.launcher.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Start.PHONE_SCREEN)
class HomeScreenTest {
    @Test
    fun homeShowsTheFavoritesChosenOnFirstBoot() {
        val labels = Start.labels(Start.openHome())
        assertTrue(labels.toString(), labels.containsAll(listOf("Phone", "Messages", "Browser", "Camera")))
        assertTrue(labels.toString(), "Notes" !in labels)
    }
}
