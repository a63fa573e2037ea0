package dralalio.launcher.ui

import dralalio.launcher.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Test
    fun homeShowsTheFavoritesChosenOnFirstBoot() {
        val labels = Start.labels(Start.openHome())
        assertTrue(labels.toString(), labels.containsAll(listOf("Phone", "Messages", "Browser", "Camera")))
        assertTrue(labels.toString(), "Notes" !in labels)
    }
}
