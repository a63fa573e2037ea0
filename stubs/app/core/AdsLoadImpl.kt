// Stand-in for the launcher's ad load, whose ad service is not reachable from here: the service
// has nothing to show, so a load places nothing on the home page. It counts the loads asked for.
package app.core

import dralalio.launcher.core.Launcher

class AdsLoadImpl(launcher: Launcher, host: MostUsedApps) {
    init {
        loads++
    }

    companion object {
        /** How many loads were asked of the ad service. */
        @Volatile
        var loads = 0
    }
}
