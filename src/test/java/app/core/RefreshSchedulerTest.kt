package app.core

import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefreshSchedulerTest {

    @Test
    fun adsLoadAtMostEveryTwoHoursAndAtOnceWhenAnAppIsUnhidden() {
        // The first start of home asks for a load; home coming to the front (the event bus's trigger) an hour
        // later asks for none, two hours later for one more.
        AdsLoadImpl.loads = 0
        val home = Start.openHome()
        assertEquals(1, AdsLoadImpl.loads)
        val launcher = LauncherApplication.from(home)
        val shown = Start.labels(home)
        val now = System.currentTimeMillis()
        launcher.eventBus.trigger(now + 3_600_000)
        assertEquals(1, AdsLoadImpl.loads)
        launcher.eventBus.trigger(now + 7_200_000)
        assertEquals(2, AdsLoadImpl.loads)

        // An app leaves the hidden apps: a load at once.
        val app = launcher.feeds.favorites().items.first()
        launcher.feeds.blacklist().addAll(listOf(app))
        launcher.feeds.blacklist().removeAll(listOf(app))
        assertEquals(3, AdsLoadImpl.loads)
        // The ad service has nothing to show: home stays as it was.
        settle(1)
        assertEquals(shown, Start.labels(home))
    }
}
