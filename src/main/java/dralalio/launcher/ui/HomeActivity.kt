/*
 * Hosts the launcher's home screen. In onCreate it takes the shared LauncherContext, binds views,
 * builds the ScrollbarLayout and RenameDialogController, and subscribes to LiveData for scrollbar,
 * search, theme and search-bar state. Window insets go into layoutMetrics. After the first global
 * layout sets layoutReady, any inset change or vertical resize of the root runs updateInsets,
 * which moves the guidelines, scrims, scrollbar insets and toolbar height. Search-state LiveData
 * drives the toolbar slide animation, the search view and the FAB, while search-view callbacks go
 * to whichever screen adapterFactory reports as current. The destroyed flag keeps late callbacks
 * from touching views after onDestroy.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.content.res.AppCompatResources
import app.core.ActionType
import app.core.BaseReplyPresenter
import app.core.FavoritesAction
import app.core.HomeItemFactory
import app.core.HomeSearchTrigger
import app.InfoCard
import app.core.LabelUpdate
import app.core.PurchaseModel
import app.core.RenameDialogController
import app.ReplyView
import app.ScrollbarLayout
import app.SearchCustomIconsScreen
import app.core.SearchScreen
import app.core.SelectCustomIconScreen
import app.core.WidgetTile
import app.core.ErrorLogger.logException

import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationDialogs
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.util.AnimationEndListener
import dralalio.launcher.util.CustomSearchView
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.MailHelper
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.ScreenshotCapture
import dralalio.launcher.util.ViewAnimations
import dralalio.launcher.util.wrapDrawable
import dralalio.launcher.util.dimenPx

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch


/**
 * Implements the listener interfaces itself so it can register as the insets, layout,
 * global-layout, purchase and preference listener. The preference, purchase and layoutMetrics
 * registrations are undone in onDestroy, and the global-layout one in onGlobalLayout.
 */
class HomeActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener, View.OnApplyWindowInsetsListener, PurchaseModel.PurchaseStateListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnLayoutChangeListener {

	/**
	 * Set in onDestroy and checked by deferred callbacks (animation end, FAB hidden, search
	 * listeners, click handlers) so they skip work once the activity is gone.
	 */
	private var destroyed: Boolean = false

	/**
	 * Assigned first in onCreate, before super.onCreate, and read by almost every method
	 * afterwards.
	 */
	lateinit var launcherComponent: LauncherContext
	lateinit var rootView: ViewGroup
	private lateinit var scrollbarView: ScrollbarView
	private lateinit var scrollbarHandle: ScrollbarHandle
	lateinit var scrollbarLayout: ScrollbarLayout
	lateinit var scrollbarController: ScrollbarController
	private lateinit var fab: FloatingActionButton
	private lateinit var toolbar: Toolbar
	private lateinit var searchView: CustomSearchView
	private lateinit var toolbarText: TextView

	private lateinit var guidelineTop: Guideline
	private lateinit var guidelineBottom: Guideline
	private lateinit var scrimViewTop: View
	private lateinit var scrimViewBottom: View

	private lateinit var homeController: HomeSearchTrigger
	lateinit var inputMethodManager: InputMethodManager
		private set

	private lateinit var layoutMetrics: LayoutMetrics
	lateinit var searchController: RenameDialogController
		private set

	/**
	 * Cancelled in onDestroy when set; nothing in this class assigns it.
	 */
	var screenHandle: BaseReplyPresenter<out ReplyView>? = null

	/**
	 * Becomes true at the first global layout; before that, inset and layout changes only update
	 * layoutMetrics and never call updateInsets.
	 */
	private var layoutReady: Boolean = false
	/**
	 * Target state of the last animateToolbar call, not the toolbar's current visibility;
	 * updateClipBounds reads it.
	 */
	private var toolbarShown: Boolean = false

	private lateinit var backIcon: Drawable
	private lateinit var overflowIcon: Drawable
	/**
	 * Read in onNewIntent to tell a home press while this window already has focus from one that
	 * brings the launcher forward.
	 */
	private var windowFocused: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		launcherComponent = LauncherApplication.from(this)

		super.onCreate(savedInstanceState)

		ViewUtils.setResources(resources)

		setAllowRotation(resources.getBoolean(R.bool.allow_rotation))

		// The theme must be set before setContentView so that theme attributes resolve when the
		// layout is inflated.
		setTheme(launcherComponent.theme().resId())

		setContentView(R.layout.activity_home)

		layoutMetrics = launcherComponent.layoutMetrics()
		homeController = launcherComponent.homeSearchTrigger()
		launcherComponent.getActionHandler().attach(this)
		inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

		// bindViews creates scrollbarLayout and the toolbar icons; the next line and observeState
		// read them, so this call must come first.
		bindViews()

		scrollbarController = scrollbarLayout.getScrollbar()
		searchController = RenameDialogController(launcherComponent, this)
		layoutMetrics.addListener(scrollbarController, false)

		rootView.setOnApplyWindowInsetsListener(this)
		rootView.addOnLayoutChangeListener(this)
		// One-shot listener: onGlobalLayout removes itself on its first callback.
		rootView.viewTreeObserver.addOnGlobalLayoutListener(this)

		observeState()

		launcherComponent.prefs().registerOnSharedPreferenceChangeListener(this)

		launcherComponent.purchaseModel.addStateListener(this, false)

		// Applied once here because the preference listener only fires on later changes.
		applyStatusBarSetting()

		homeController.enable()
	}

	/**
	 * Sets destroyed after super.onDestroy and then undoes the listener registrations made in
	 * onCreate.
	 */
	override fun onDestroy() {
		super.onDestroy()

		destroyed = true

		scrollbarLayout.release()

		launcherComponent.prefs().unregisterOnSharedPreferenceChangeListener(this)
		launcherComponent.purchaseModel.removeStateListener(this)
		layoutMetrics.removeListener(scrollbarController)
		homeController.onActivityPause()
		screenHandle?.cancel()
	}

	override fun layoutFlags(): Int = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

	/**
	 * Does not call super, so back never finishes the home activity; it only asks homeController
	 * to retry the search.
	 */
	override fun onBackPressed() {
		homeController.retrySearch()
	}

	/**
	 * The token can still be null here; onGlobalLayout repeats the same call once the decor view
	 * is laid out.
	 */
	override fun onAttachedToWindow() {
		windowToken()?.let { token ->
			launcherComponent.theme().setWindowToken(token)
		}
	}

	/**
	 * Removes itself first so it runs once. layoutReady is set even when destroyed, but the inset
	 * work is skipped then.
	 */
	override fun onGlobalLayout() {
		rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

		layoutReady = true

		if (destroyed) return

		updateInsets()
		windowToken()?.let { token ->
			launcherComponent.theme().setWindowToken(token)
		}
	}

	/**
	 * Recomputes inset-dependent geometry from layoutMetrics. Example with status bar 63 px,
	 * navigation bar 126 px and density 2.625: bottom padding 126 + 21 = 147, top scrim 157,
	 * scrollbar top inset 94.
	 */
	private fun updateInsets() {
		val statusBarSize = layoutMetrics.statusBarHeight()
		val gestureNavBarSize = layoutMetrics.navigationBarHeight()

		// update margins
		guidelineTop.let { guideline ->
			val lp = guideline.layoutParams as ConstraintLayout.LayoutParams

			// Reassigns layoutParams only when the offset differs, so calls with unchanged metrics
			// leave the guideline alone.
			if (lp.guideBegin != statusBarSize) {
				lp.guideBegin = layoutMetrics.statusBarHeight()
				guideline.layoutParams = lp
			}
		}
		guidelineBottom.let { guideline ->
			val lp = guideline.layoutParams as ConstraintLayout.LayoutParams

			if (lp.guideEnd != gestureNavBarSize) {
				lp.guideEnd = layoutMetrics.navigationBarHeight()
				guideline.layoutParams = lp
			}
		}

		// Navigation bar height plus 8 dp converted to pixels, then raised to minBottomPadding if
		// smaller. Example: 126 + (8 × 2.625 = 21) = 147.
		val scrollPadding = gestureNavBarSize + (PADDING_MULTIPLIER * layoutMetrics.density()).toInt()
		val maxScrollPadding = scrollPadding.coerceAtLeast(layoutMetrics.minBottomPadding())

		// Two and a half status bars, truncated. Example: 2.5 × 63 = 157.5 → 157; used only for
		// the top scrim height.
		val scrollbarPadding = (SCROLLBAR_PADDING_MULTIPLIER * statusBarSize).toInt()
		val maxScrollbarPadding = scrollbarPadding.coerceAtLeast(layoutMetrics.minTopPadding())

		// The top padding is the raw status bar height, while the bottom uses the padded value
		// from above.
		scrollbarLayout.setPaddings(statusBarSize, maxScrollPadding)

		// update scrim layout params
		scrimViewTop.layoutParams.apply {
			height = maxScrollbarPadding
		}.let(scrimViewTop::setLayoutParams)

		// The bottom scrim is shown only when the navigation bar is taller than
		// max_gesture_nav_bar_size; otherwise it is GONE and the scrollbar gets no bottom inset.
		val canShowBottomScrim = gestureNavBarSize > dimenPx(this, R.dimen.max_gesture_nav_bar_size)

		scrimViewBottom.visibility = if (canShowBottomScrim) View.VISIBLE else View.GONE

		if (canShowBottomScrim) {
			scrimViewBottom.layoutParams.apply {
				height = maxScrollPadding
			}.let(scrimViewBottom::setLayoutParams)
		}

		// Example: 1.5 × 63 = 94.5 → 94 px.
		val scrollbarTopInset: Int = (1.5f * statusBarSize).toInt()

		scrollbarView.setInsets(
				scrollbarTopInset,
				if (canShowBottomScrim) maxScrollPadding else 0)


		// Stored so layoutMetrics has the current root height; onLayoutChange calls this method
		// again when the root's top or bottom moves.
		layoutMetrics.setRootHeight(rootView.height)

		// update toolbar height
		(toolbar.layoutParams as ConstraintLayout.LayoutParams).apply {
			val propHeight = layoutMetrics.toolbarHeight()

			// The toolbar height is the metric's toolbar height minus its inset.
			height = propHeight - layoutMetrics.toolbarInset()
		}.let(toolbar::setLayoutParams)

		// The clip rectangle depends on the toolbar's position and size, so it is recomputed after
		// the toolbar params change.
		updateClipBounds()
		rootView.requestLayout()
		rootView.invalidate()
	}

	// Clips the list below the middle of the toolbar while the toolbar is shown
	private fun updateClipBounds() {
		var clipBounds: Rect? = null

		if (toolbarShown) {
			// Example: toolbar at y 63 with height 147 gives top = 63 + 73.5 = 136.5 → 136.
			val top = (toolbar.y + toolbar.height / 2.0f).toInt()

			clipBounds = Rect(0, top, scrollbarView.width, scrollbarView.height)
		}

		// Null removes any clipping when the toolbar is hidden.
		scrollbarView.clipBounds = clipBounds
	}

	/**
	 * Returns the insets unconsumed so child views still receive them. applyInsets reports whether
	 * the metrics changed, and updateInsets runs only for a change after the first layout.
	 */
	override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
		if (!destroyed) {
			val isChanged = layoutMetrics.applyInsets(windowInsets)

			if (isChanged && layoutReady) {
				updateInsets()
			}
		}

		return windowInsets
	}

	private fun observeState() {
		val scrollbarState = launcherComponent.scrollbarState()

		scrollbarState.sections().observe(this, Observer { items ->
			items?.let(scrollbarController::setItems)
		})
		scrollbarState.visible().observe(this, Observer { visible ->
			visible?.let(scrollbarController::setVisible)
		})

		val searchState = launcherComponent.searchState()

		// A null query hides the toolbar, and any non-null text shows it. The old text stays in
		// place while hiding, so the slide-out still shows it.
		searchState.toolbarText().observe(this, Observer { query ->
			val queryEnabled = query != null
			if (queryEnabled) toolbarText.text = query

			animateToolbar(queryEnabled)
		})
		// Null is treated as false, so the search view is GONE.
		searchState.searchVisible().observe(this, Observer { queryVisible ->
			searchView.visibility = if (queryVisible == true) View.VISIBLE else View.GONE
		})
		searchState.backButtonVisible().observe(this, Observer { showBackButton ->
			if (showBackButton == null) return@Observer

			supportActionBar?.let { actionBar ->
				actionBar.setDisplayHomeAsUpEnabled(showBackButton)
				actionBar.setHomeButtonEnabled(showBackButton)
			}
		})
		// Four cases. If shown and given a new icon, hide, then show again in onHidden. If shown
		// with no icon, hide. If hidden with an icon, show. If hidden with no icon, stay hidden.
		searchState.fabIcon().observe(this, Observer { buttonDrawable ->
			val drawable = buttonDrawable?.drawable
			// Read before setImageDrawable below; afterwards it would reflect the new drawable.
			val fabShown = fab.drawable != null
			val hasDrawable = drawable != null
			fab.setImageDrawable(drawable)

			if (fabShown) {
				if (hasDrawable) {
					// hide first, then show again with the new icon
					fab.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
						override fun onHidden(fabBtn: FloatingActionButton?) {
							try {
								// State may change during the hide animation, so visibility is
								// checked again before showing.
								if (!destroyed && searchState.isFabVisible()) {
									fab.show()
								}
							} catch (error: Exception) {
								logException(error)
							}
						}
					})
				} else {
					fab.hide()
				}
			} else {
				if (hasDrawable) {
					fab.show()
				} else {
					fab.hide()
				}
			}
		})

		// Null colors are ignored. Otherwise the toolbar, title, both icons, search view,
		// scrollbar and FAB are tinted from the same palette.
		launcherComponent.theme().colors().observe(this, Observer { colors ->
			colors ?: return@Observer
			ViewUtils.tintToolbar(colors.background(), toolbar)
			toolbarText.setTextColor(colors.foreground())
			DrawableCompat.setTint(backIcon, colors.foreground())
			DrawableCompat.setTint(overflowIcon, colors.foreground())

			searchView.setIconAndTextColors(colors.accent(), colors.foreground())
			scrollbarController.setColors(colors.background(), colors.foreground())
			launcherComponent.searchState().styleFab(fab, colors.accent(), colors.background())
		})

		launcherComponent.searchBar().scrollLocked().observe(this, Observer { locked ->
			locked?.let(scrollbarLayout::setScrollLocked)
		})
		launcherComponent.searchBar().attach(this)
		launcherComponent.homeActivity = this

		launcherComponent.playbackHolder().observe(this)
	}

	/**
	 * Re-evaluated because the hide-status-bar decision depends on the purchase state as well as
	 * the preference.
	 */
	override fun onPurchaseStateChanged(state: PurchaseModel.State) {
		applyStatusBarSetting()
	}

	override fun onStart() {
		super.onStart()

		homeController.onActivityResume(this)
	}

	override fun onStop() {
		super.onStop()

		homeController.onDeactivate()
	}

	override fun onResume() {
		super.onResume()

		launcherComponent.windowFocusState().setCurrent()
	}

	override fun onPause() {
		// Cleared before super.onPause, the reverse of onResume, which sets it after
		// super.onResume.
		launcherComponent.windowFocusState().setCurrent(null)

		super.onPause()
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		if (Intent.ACTION_MAIN == intent.action) {
			// Passes true only when the window had focus and the intent lacks
			// FLAG_ACTIVITY_BROUGHT_TO_FRONT. Arriving from another app, the window has no focus,
			// so the value is false.
			homeController.handleHomeKey(this, windowFocused && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
		}
	}

	private fun hideSoftInput() {
		windowToken()?.let { token ->
			inputMethodManager.hideSoftInputFromWindow(token, 0)
		}
	}

	/**
	 * Returns early when the state is unchanged, so repeated LiveData values don't restart
	 * animations.
	 */
	private fun animateToolbar(show: Boolean) {
		if (toolbarShown == show) return
		toolbarShown = show

		updateClipBounds()

		if (show) {
			if (launcherComponent.adapterFactory.currentType() == ActionType.SEARCH) {
				launcherComponent.searchBar().setFocused(true)
			}

			// Starts the toolbar its own bottom edge above its place. Example: bottom 210 gives a
			// slide from −210 px to 0 over 300 ms.
			val animatePx = -toolbar.bottom.toFloat()

			TranslateAnimation(0f, 0f, animatePx, 0f).apply {
				duration = 300L
				interpolator = ViewAnimations.fadeInInterpolator
			}.let(toolbar::startAnimation)

			// Made visible at once; the animation only moves it into place.
			toolbar.visibility = View.VISIBLE
		} else {
			// Any open overflow menu is closed before the toolbar slides away.
			closeOptionsMenu()

			// Only a visible toolbar is animated out. At the end it becomes INVISIBLE, not GONE,
			// so it keeps its layout space.
			if(toolbar.visibility == View.VISIBLE) {
				val animatePx = -toolbar.bottom.toFloat()

				TranslateAnimation(0f, 0f, 0f, animatePx).apply {
					duration = 250L
					interpolator = ViewAnimations.fadeOutInterpolator
					setAnimationListener(object : AnimationEndListener() {
						override fun onAnimationEnd(animation: Animation) {
							if (!destroyed) {
								toolbar.visibility = View.INVISIBLE
							}
						}
					})
				}.let(toolbar::startAnimation)
			}
		}
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)

		windowFocused = hasFocus
	}

	/**
	 * Only vertical changes matter, since updateInsets depends on the root height.
	 */
	override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		if (!layoutReady) return

		if (oldTop != top || oldBottom != bottom) {
			updateInsets()
		}
	}

	fun applyStatusBarSetting() {
		// The status bar is hidden only when the preference is on and the purchase state reports a
		// free trial.
		setToolbarHidden(launcherComponent.prefs().getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false) && launcherComponent.purchaseModel.state().isFreeTrial())
	}

	/**
	 * setSupportActionBar must come first so supportActionBar is non-null; otherwise this throws.
	 * The icons are kept in fields so the colors observer can tint them later.
	 */
	private fun setupToolbar() {
		setSupportActionBar(toolbar)

		val actionBar = supportActionBar ?: throw RuntimeException()

		backIcon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)!!.wrapDrawable()
		overflowIcon = AppCompatResources.getDrawable(this, R.drawable.ic_more_vert_white_24dp)!!.wrapDrawable()

		actionBar.setHomeAsUpIndicator(backIcon)
		toolbar.overflowIcon = overflowIcon

		toolbar.setNavigationOnClickListener {
			if (!destroyed) {
				homeController.retrySearch()
			}
		}

		// Assigned here rather than in bindViews; observeState and the search-bar observer below
		// both depend on it.
		toolbarText = findViewById(R.id.toolbar_text)

		// On focus gain, CUSTOM_ICON opens the icon picker and ALL starts a search. On focus loss,
		// nothing happens when adapterFactory reports an empty query. Otherwise a SEARCH or
		// CUSTOM_ICON_SEARCH screen whose own query is empty triggers tryOpenSearch.
		searchView.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
			if (destroyed) {
				return@OnFocusChangeListener
			}

			if (hasFocus) {
				if (launcherComponent.adapterFactory.currentType() == ActionType.CUSTOM_ICON) {
					val screen = launcherComponent.adapterFactory.currentScreen() as SelectCustomIconScreen

					screen.openIconPicker()
				} else if (launcherComponent.adapterFactory.currentType() == ActionType.ALL) {
					launcherComponent.adapterFactory.startSearch()
				}
			} else {
				if (launcherComponent.adapterFactory.isEmptyQuery()) {
					return@OnFocusChangeListener
				}

				if (launcherComponent.adapterFactory.currentType() == ActionType.SEARCH) {
					val screen = launcherComponent.adapterFactory.currentScreen() as SearchScreen

					if (screen.currentQuery.isEmpty()) {
						homeController.tryOpenSearch()
					}
				} else if (launcherComponent.adapterFactory.currentType() == ActionType.CUSTOM_ICON_SEARCH) {
					val screen = launcherComponent.adapterFactory.currentScreen() as SearchCustomIconsScreen

					if (screen.isQueryEmpty()) {
						homeController.tryOpenSearch()
					}
				}
			}
		})

		searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextChange(newText: String?): Boolean {
				// Returns true even when ignoring the change, so SearchView applies no default
				// handling.
				if (destroyed || !launcherComponent.searchBar().isEnabled()) {
					return true
				}

				val type = launcherComponent.adapterFactory.currentType()

				if (type == ActionType.SEARCH) {
					val screen = launcherComponent.adapterFactory.currentScreen() as SearchScreen

					// A null text is passed as an empty string, and the same holds for the icon
					// search below.
					screen.setQueryText(newText ?: "")
				} else if (type == ActionType.CUSTOM_ICON_SEARCH) {
					val screen = launcherComponent.adapterFactory.currentScreen() as SearchCustomIconsScreen

					screen.search(newText ?: "")
				}

				return true
			}

			override fun onQueryTextSubmit(query: String?): Boolean {
				// Returning false for other screens leaves the submit to SearchView's default
				// behaviour.
				if (launcherComponent.adapterFactory.currentType() != ActionType.SEARCH) {
					return false
				}

				// The query is kept only when it is a handled command. Example: "/demo" runs the
				// demo command and is kept; "hello" or an unknown "/xyz" clears the query.
				if (TextUtils.isEmpty(query) || query!![0] != SECRET_COMMAND_SIGN || !handleSecretCommand(query.substring(1))) {
					launcherComponent.adapterFactory.clearQuery()
				}

				return true
			}
		})

		searchView.setOnCloseListener(object : SearchView.OnCloseListener {
			// Always returns false so SearchView still collapses; for a SEARCH screen with a
			// non-empty query it first calls tryOpenSearch.
			override fun onClose(): Boolean {
				if (!destroyed) {
					if (launcherComponent.adapterFactory.currentType() == ActionType.SEARCH) {
						if (launcherComponent.adapterFactory.isEmptyQuery()) {
							return false
						}

						homeController.tryOpenSearch()

						return false
					}
				}

				return false
			}
		})

		launcherComponent.searchBar().visible().observe(this, Observer { prefVisible ->
			if (destroyed) return@Observer

			if (prefVisible != null) {
				// A visible search bar means a non-iconified search view; the toolbar title shows
				// only while the view is iconified.
				searchView.isIconified = !prefVisible

				if (searchView.isIconified == prefVisible) {
					searchView.isIconified = !prefVisible
				}

				toolbarText.visibility = if (searchView.isIconified) View.VISIBLE else View.GONE
			}
		})
	}

	/**
	 * The FAB's touch listener forwards events to a gesture detector without calling performClick.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private fun bindViews() {
		rootView = findViewById(R.id.root_view)
		scrollbarView = rootView.findViewById(R.id.scroll_view)
		scrollbarHandle = rootView.findViewById(R.id.scrollbar_handle)
		val recyclerView = scrollbarView.findViewById<RecyclerView>(R.id.recycler_view)
		fab = rootView.findViewById(R.id.large_fab)
		guidelineTop = rootView.findViewById(R.id.guideline_top)
		guidelineBottom = rootView.findViewById(R.id.guideline_bottom)
		toolbar = rootView.findViewById(R.id.toolbar)
		searchView = toolbar.findViewById(R.id.toolbar_search_view)
		val scrollbarGestureDetector = object : GestureDetector.OnGestureListener {
			override fun onShowPress(e: MotionEvent) {

			}

			override fun onSingleTapUp(e: MotionEvent): Boolean {
				return false
			}

			override fun onDown(e: MotionEvent): Boolean {
				return false
			}

			override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
				// Accepts only upward flings that are more vertical than horizontal. Example:
				// velocityY −1200 and velocityX 300 pass; velocityY −200 and velocityX 500 do not.
				// The final result comes from onSwipeUp.
				return velocityY < 0 &&
						-velocityY > Math.abs(velocityX) &&
						!destroyed &&
						launcherComponent.adapterFactory.onSwipeUp()
			}

			override fun onLongPress(e: MotionEvent) {
				launcherComponent.adapterFactory.onLongPress()
			}

			override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
				return false
			}
		}
		val gestureDetector = GestureDetector(this, scrollbarGestureDetector)
		gestureDetector.setIsLongpressEnabled(true)

		fab.setOnClickListener {
			if (!destroyed) {
				launcherComponent.adapterFactory.onFabClick()
			}
		}
		// Returns the detector's result, so the FAB keeps its own handling, including clicks,
		// unless the detector reports the event as consumed.
		fab.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

		scrimViewBottom = rootView.findViewById(R.id.scrim_view_bottom)
		scrimViewTop = rootView.findViewById(R.id.scrim_view_top)

		updateScrimHeights(scrimViewTop, scrimViewBottom)
		// Runs before ScrollbarLayout is built, because ScrollbarLayout receives the toolbar.
		setupToolbar()

		scrollbarLayout = ScrollbarLayout(
				launcherComponent,
				recyclerView,
				scrollbarView,
				scrollbarHandle,
				toolbar)

	}

	/**
	 * Records once that settings were opened, logs the event, then opens SettingsActivity with a
	 * bottom-to-top slide.
	 */
	fun openSettings() {
		if (!launcherComponent.prefs().getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
			launcherComponent.prefs().edit().apply {
				putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true)
			}.apply()
		}

		launcherComponent.analytics().logSimpleEvent("hsi_open_settings")

		startActivity(Intent(this, SettingsActivity::class.java))
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		LocationUtil.onRequestPermissionsResult(this, launcherComponent, requestCode, grantResults)
	}

	override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
		if ("dralalio.launcher.key.HIDE_STATUS_BAR" == key) {
			applyStatusBarSetting()
		}
	}

	/**
	 * Offers the result to the widget host, Google Fit helper and shortcuts in turn. The first one
	 * that returns true ends the chain, and LocationUtil gets whatever is left.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (destroyed) return

		if (launcherComponent.widgetHost.onActivityResult(this, requestCode, resultCode, data)) {
			return
		}

		if (launcherComponent.googleFitHelper.onActivityResult(this, requestCode, resultCode, data)) {
			return
		}

		if (launcherComponent.shortcuts.onActivityResult(this, requestCode, resultCode, data)) {
			return
		}

		LocationUtil.onActivityResult(launcherComponent, this, requestCode, resultCode, data)
	}

	/**
	 * With doLayout true, hiding is launched as a coroutine on the main dispatcher and runs after
	 * the current main-thread work, not synchronously.
	 */
	fun closeKeyboard(doLayout: Boolean) {
		if (doLayout) {
			launch(Dispatchers.Main) {
				hideSoftInput()
			}
		} else {
			hideSoftInput()
		}
	}

	/** Readies the toolbar for a dialog over the list: the keyboard goes away. */
	fun prepareToolbar() = closeKeyboard(false)

	fun showProScreen() {
		PurchaseProActivity.start(launcherComponent, this)
	}

	/**
	 * Null until the window and its decor view exist; peekDecorView does not create the decor
	 * view.
	 */
	fun windowToken(): IBinder? {
		return window?.peekDecorView()?.windowToken
	}

	private fun setAllowRotation(allowRotation: Boolean) {
		// Without rotation the orientation ignores the sensor; with it the system chooses.
		requestedOrientation = if (allowRotation) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
	}

	// Debug commands typed into the search field after the command sign
	@SuppressLint("ApplySharedPref")
	private fun handleSecretCommand(command: String): Boolean {
		// Lower-cases and removes all whitespace. Example: the query "/ Round Icons" becomes
		// "roundicons".
		val normalizedCommand = command.toLowerCase(Locale.ROOT).replace("\\s+".toRegex(), "")

		// Each matched branch falls through to the toast and returns true. Returning false leads
		// onQueryTextSubmit to clear the query.
		when (normalizedCommand) {
			"ibims1toolbar" -> {
				launcherComponent.adapterFactory.updateWarning()
				launcherComponent.adapterFactory.warningView.refresh()
			}
			"onboarding" -> {
				FavoritesAction(launcherComponent, true)
			}
			"infotest" -> {
				launcherComponent.adapterFactory.infoTest(InfoCard(launcherComponent))
			}
			"demo" -> {
				launcherComponent.demoSettings.clearDemo()
				launcherComponent.adapterFactory.refreshAll()
			}
			"notification", "notifications" -> {
				NotificationDialogs.showNotificationLog(launcherComponent, this)
			}
			"dumpusage", "usagedump" -> {
				MailHelper.sendUsageDump(launcherComponent, this)
			}
			"purchase", "purchases", "receipt", "receipts", "order", "orders", "ordernumber", "ordernumbers" -> {
				launcherComponent.purchaseModel.showPurchases(this)
			}
			"restore", "restorepurchases" -> {
				launcherComponent.purchaseModel.restorePurchases()
			}
			"clearpurchases" -> {
				launcherComponent.purchaseModel.clearPurchases()
			}
			"widgetdefault" -> {
				launcherComponent.widgetHost.setMode(0)
				launcherComponent.adapterFactory.refreshAll()
			}
			"widgetfilled" -> {
				launcherComponent.widgetHost.setMode(1)
				launcherComponent.adapterFactory.refreshAll()
			}
			"screenshot" -> {
				// Toggles an overlay view. Tapping it waits 2000 ms, then captures the root view.
				val existingView = rootView.findViewById<View>(R.id.screenshot_listener)

				if (existingView != null) {
					rootView.removeView(existingView)
				} else {
					val screenshotView = layoutInflater.inflate(R.layout.screenshot_listener, rootView, false)

					rootView.addView(screenshotView)

					screenshotView.setOnClickListener {
						launcherComponent.launch {
							delay(2000L)
							ScreenshotCapture(launcherComponent, this, rootView)
						}
					}
				}

				launcherComponent.adapterFactory.refreshAll()
			}
			"legacyweather" -> {
				launcherComponent.prefs().edit().apply {
					putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true)
				}.apply()
			}
			"swapaglance" -> {
				launcherComponent.adapterFactory.refreshAll()
				launcherComponent.adapterFactory.getLayout().toggleClockSwap()
			}
			"bundlecharacters" -> {
				val bundlingEnabled = launcherComponent.prefs().getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)

				// The toast names the state after the toggle. The write then happens 2000 ms later
				// with commit, which is synchronous, so the value is stored before the launcher
				// restarts.
				Toast.makeText(this, "Character bundling ${if (bundlingEnabled) "disabled" else "enabled"}", Toast.LENGTH_SHORT).show()
				Handler().postDelayed({
					launcherComponent.prefs().edit().apply {
						putBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", !bundlingEnabled)
					}.commit()

					PackageUtils.restartLauncher(this)
				}, 2000L)
			}
			"pro" -> {
				showProScreen()
			}
			"clearlocation" -> {
				// clearLocation may return null, in which case nothing is cleared.
				launcherComponent.locationSettings.clearLocation()?.clear()
			}
			"2019" -> {
				// Outside the free trial this returns false: no toast, and the query is cleared.
				if (!launcherComponent.purchaseModel.state().isFreeTrial()) return false

				launcherComponent.adapterFactory.refreshAll()

				launcherComponent
						.playbackHolder()
						.setCurrent(HomeItemFactory(launcherComponent))
			}
			"roundicon", "roundicons" -> {
				// Stored with commit before LabelUpdate and refreshAll run, so both see the new
				// round-icon value.
				val afterChange = !launcherComponent.iconSettings().isRoundIcons()

				launcherComponent.prefs().edit().apply {
					putBoolean("dralalio.launcher.key.USE_ROUND_ICONS", afterChange)
				}.commit()

				LabelUpdate(launcherComponent, LabelUpdate.Type.APP_ICONS)
				launcherComponent.adapterFactory.refreshAll()
			}
			"mydeviceisrooted" -> {
				launcherComponent.debugSettings().resetAll()
			}
			else -> {
				// Handles "resize.<id>.<height>". Example: "resize.12.300" splits into three parts
				// and sets widget id 12 with minimum height 300; a wrong part count or non-numeric
				// part returns false.
				val args = normalizedCommand.split('.')

				when (args[0]) {
					"resize" -> {
						if (args.size != 3) return false


						val widgetId = args[1].toIntOrNull() ?: return false
						val height = args[2].toIntOrNull() ?: return false

						launcherComponent.layoutMetrics().setWidgetId(widgetId)
						launcherComponent.layoutMetrics().resetSize()

						val lastFeedTile = launcherComponent
								.layout
								.searchFeedItem() as? WidgetTile

						// If the feed item is not a WidgetTile, only the metrics are reset and the
						// lists refreshed.
						if (lastFeedTile != null) {
							lastFeedTile.setMinimumHeight(height)

							launcherComponent.launch {
								lastFeedTile.refreshData()
							}
						}

						launcherComponent.adapterFactory.refreshAll()
					}
					else -> return false
				}
			}
		}

		// A confirmation toast is shown for every handled command.
		Toast.makeText(this, "\uD83D\uDCA1", Toast.LENGTH_SHORT).show()

		return true
	}

	companion object {
		private const val SCROLLBAR_PADDING_MULTIPLIER = 2.5
		private const val PADDING_MULTIPLIER = 8f

		/**
		 * A submitted query must start with this character to be treated as a command.
		 */
		private const val SECRET_COMMAND_SIGN = '/'
	}
}
