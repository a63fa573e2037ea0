/*
 * Fixes the generic SingleLiveEvent to NavigationEvent payloads under one named type.
 */
package dralalio.launcher.util

import app.core.NavigationEvent

class NavigationEventLiveData : SingleLiveEvent<NavigationEvent>()
