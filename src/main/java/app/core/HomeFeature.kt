/*
 * Declares the base for home features whose subclasses build a presenter for a home activity; by
 * default a feature is unsupported, visible, and allowed only while the owner's window focus state
 * reports current.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

/** The same class under the names other files use. */
typealias ItemFactory = HomeFeature

abstract class HomeFeature(protected val owner: LauncherContext) {
	abstract fun createItem(activity: HomeActivity): BaseReplyPresenter<out HomeFeature>

	open fun isAllowedNow(): Boolean = owner.windowFocusState().isCurrent()

	open fun isSupported(): Boolean = false

	open fun isVisible(): Boolean = true

	open fun onActivated() {
	}
}
