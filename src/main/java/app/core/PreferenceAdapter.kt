package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.get
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.helpers.emptyScreen
import de.Maxr1998.modernpreferences.preferences.CategoryHeader
import de.Maxr1998.modernpreferences.preferences.CollapsePreference
import de.Maxr1998.modernpreferences.preferences.ImagePreference
import dralalio.launcher.R
import java.util.Stack

/**
 * Adapter of this library.
 * ATTENTION: Adapter itself handles backstack
 * @param initialScreen Optional different base screen
 */
class PreferenceAdapter(initialScreen: PreferenceScreen? = null) :
	RecyclerView.Adapter<PreferenceAdapter.PreferenceViewHolder>() {

	/**
	 * The root screen sits at the bottom of the stack for the adapter's whole life. replaceScreen
	 * pops down to it, and hasNestedScreens counts it.
	 */
	private val screenStack = Stack<PreferenceScreen>().apply {
		push(
			emptyScreen
		)
	}
	private var listener: PreferenceNavigationListener? = null
	private var parent: PreferenceAdapter? = null

	init {
		setHasStableIds(true)
		// This runs after screenStack is initialised, so the root is already there for
		// replaceScreen to pop down to.
		if (initialScreen != null) replaceScreen(initialScreen)
	}

	/**
	 * Stable ids come from the preference's hashCode, so two preferences that hash equally on one
	 * screen share an id.
	 */
	override fun getItemId(position: Int): Long = currentScreen().get(position).hashCode().toLong()

	private val scrollListener = object : RecyclerView.OnScrollListener() {
		override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
			// Position and offset are saved only once scrolling stops, not on every frame.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// Save scroll position
				val screen = currentScreen()
				val layoutManager = view.layoutManager as LinearLayoutManager
				screen.setScrollPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
				val firstItem = view.findViewHolderForAdapterPosition(
					screen.getScrollPosition()
				)
				// The offset is the top of the first visible item, or 0 if that holder is not laid
				// out.
				screen.setScrollOffset(firstItem?.itemView?.top ?: 0)
			}
		}
	}

	override fun onAttachedToRecyclerView(view: RecyclerView) {
		// The scroll listener and applyScrollState cast to LinearLayoutManager, so other managers
		// are rejected here.
		if (view.layoutManager !is LinearLayoutManager)
			throw UnsupportedOperationException("ModernAndroidPreferences requires a LinearLayoutManager")
	}

	override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
		val preference = currentScreen().get(position)
		preference.bindViews(holder)
		holder.itemView.setOnClickListener {
			if (preference is PreferenceScreen) openScreen(
				preference
			)
			else preference.performClick(
				holder
			)
		}
	}

	fun setListener(listener: PreferenceNavigationListener?) {
		this.listener = listener
		listener?.onScreenChanged(currentScreen(), hasNestedScreens())
	}

	/**
	 * Opens a new configuration screen, replacing the existing one.
	 * Note, that unlike [openScreen], this doesn't add a new screen to the backstack.
	 * @param screen The [PreferenceScreen] to open
	 */
	fun replaceScreen(screen: PreferenceScreen) {
		// The old screen is detached before the stack changes, so it no longer refers to this
		// adapter.
		currentScreen().setAdapter(null)
		// Everything above the root is discarded, so the new screen becomes the only one with no
		// back history.
		while (screenStack.peek() != emptyScreen)
			screenStack.pop()
		screenStack.push(screen)
		notifyDataSetChanged()
		currentScreen().setAdapter(this)
		listener?.onScreenChanged(screen, false)
	}

	private fun openScreen(screen: PreferenceScreen) {
		// This local copy lets the null check smart-cast.
		val parent = parent
		if (parent != null) {
			// A child adapter does not push. It replaces the parent's screen, so back history
			// lives only in the top adapter.
			parent.replaceScreen(screen)
		} else {
			currentScreen().setAdapter(null)
			screenStack.push(screen)
			notifyDataSetChanged()
			currentScreen().setAdapter(this)
		}
		listener?.onScreenChanged(screen, true)
	}

	/**
	 * Returns the current configuration screen.
	 * You shouldn't modify the preferences contained in this group without notifying [this] adapter.
	 * @return The current [PreferenceScreen]
	 */
	fun currentScreen(): PreferenceScreen = screenStack.peek()

	/**
	 * Checks whether navigation is possible.
	 * @return `true` if there is a previous screen that can be returned to, otherwise `false`
	 */
	fun hasNestedScreens(): Boolean = screenStack.size > 2

	/**
	 * Navigates back if there is a previous screen in the stack.
	 * @return `true` if the navigation was consumed, otherwise `false`
	 * @see hasNestedScreens
	 */
	fun navigateBack(): Boolean {
		// The parent gets first chance to consume back navigation.
		val consumed = parent != null && parent?.navigateBack() ?: false
		if (consumed)
			return true
		else if (hasNestedScreens()) {
			currentScreen().setAdapter(null)
			val closedScreen = screenStack.pop()
			notifyDataSetChanged()
			currentScreen().setAdapter(this)
			listener?.onScreenChanged(currentScreen(), hasNestedScreens())

			// Close preferences in closedScreen
			for (i in 0 until closedScreen.size()) {
				val preference = closedScreen.get(i)
				// This matches the exact class only, so subclasses of CollapsePreference are not
				// closed.
				when (preference.javaClass) {
					CollapsePreference::class.java ->
						(preference as CollapsePreference)
							.reset()
				}
			}
			return true
		}
		return false
	}

	override fun getItemCount(): Int = currentScreen().size()

	override fun getItemViewType(position: Int): Int =
		currentScreen().get(
			position
		).getWidgetLayoutResource()

	/**
	 * Generates the correct Layout depending on the view type:
	 * -2 category layout, -3 accent button layout, -4 image layout, anything else the default layout.
	 * Positive values additionally refer to a widget layout.
	 */
	override fun onCreateViewHolder(group: ViewGroup, viewType: Int): PreferenceViewHolder {
		val inflater = LayoutInflater.from(group.context)
		@LayoutRes val layout: Int = when (viewType) {
			CategoryHeader.RESOURCE_CONST -> R.layout.map_preference_category
			-3 -> R.layout.map_accent_button_preference
			ImagePreference.RESOURCE_CONST -> R.layout.map_image_preference
			else -> R.layout.map_preference
		}
		val itemView = inflater.inflate(layout, group, false)
		// A positive view type is itself a widget layout id, inflated into the widget frame.
		if (viewType > 0) // Inflate the widget if applicable
			inflater.inflate(viewType, itemView.findViewById(R.id.map_widget_frame), true)
		return PreferenceViewHolder(itemView)
	}

	/**
	 * Sets scroll to currently active configuration screen. This method must be called after the adapter is attached to a RecyclerView.
	 * @param view the RecyclerView containing the [PreferenceAdapter]
	 */
	fun applyScrollState(view: RecyclerView) {
		// Nothing is restored when both values are 0, which is the top of the list.
		if (currentScreen().getScrollPosition() != 0 || currentScreen().getScrollOffset() != 0)
			(view.layoutManager as LinearLayoutManager)
				.scrollToPositionWithOffset(
					currentScreen().getScrollPosition(),
					currentScreen().getScrollOffset()
				)
		// Removing first keeps repeated calls from registering the listener twice.
		view.removeOnScrollListener(scrollListener)
		view.addOnScrollListener(scrollListener)
	}

	interface PreferenceNavigationListener {
		fun onScreenChanged(screen: PreferenceScreen, hasNested: Boolean)
	}

	/**
	 * ViewHolder of this library.
	 * It provides direct access to all inner Views.
	 */
	class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/** Container for optional Icon  */
		val iconFrame: View = itemView.findViewById(R.id.map_icon_frame)
		/** Optional Icon  */
		val icon: ImageView = itemView.findViewById(android.R.id.icon)
		/** Preference title  */
		val title: TextView = itemView.findViewById(android.R.id.title)
		/** Optional summary  */
		val summary: TextView = itemView.findViewById(android.R.id.summary)
		/** Optional badge  */
		val badge: TextView? = itemView.findViewById(R.id.map_badge)
		/** Container of [widget] */
		val widgetFrame: ViewGroup? = itemView.findViewById(R.id.map_widget_frame)
		/** Optional widget */
		val widget: View? = widgetFrame?.getChildAt(0)
		/** Entire ItemView */
		val itemViewGroup: ViewGroup
			get() = itemView as ViewGroup


		/** Sets enabled state of the entire item view, recursive. */
		fun setItemEnabled(enabled: Boolean) {
			setEnabledRecursive(itemView, enabled)
		}

		private fun setEnabledRecursive(view: View, enabled: Boolean) {
			view.isEnabled = enabled
			if (view is ViewGroup) {
				for (i in view.childCount - 1 downTo 0) {
					val child = view.get(i)
					setEnabledRecursive(child, enabled)
				}
			}
		}
	}
}
