/*
 * Builds the list of action tiles for a details dialog and binds them to a RecyclerView. The tile
 * set depends on the dialog's item, which may be an app, a shortcut, a widget or a sesame item, or
 * on a settings flag. Tiles are ListItem objects held in a SortedList, and its callback forwards
 * every insert, remove, change and move to the adapter's notify methods. Each view holder wires
 * the adapter's click listener when it is built. A click dispatches on the tile's session, updates
 * the launcher's item lists, and then closes the dialog unless that branch returns early. Rarely
 * used tiles wait in extraTiles until the "more" tile is tapped.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.sesame.SesameItem
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SwitchCaseException

class DetailAdapter(
	private val launcher: LauncherContext,
	private val actions: DetailsDialog,
	private val itemSource: ViewCenterItem,
	isSettings: Boolean
) : RecyclerView.Adapter<DetailAdapter.TileViewHolder>() {

	/**
	 * Display order comes from ListItem.compareTo through the callback below, not from the order
	 * tiles are added, so the addTile order in the build methods does not by itself set the
	 * on-screen order.
	 */
	private val differ: SortedList<ListItem>
	private val context: Context = launcher.context
	/**
	 * Null when the screen is not an ItemInfo; outside settings mode a null value falls to the
	 * throwing else branch in init.
	 */
	private val itemInfo: ItemInfo? = itemSource.screen as? ItemInfo

	// Tiles that are only shown after the "more" tile is tapped
	private val extraTiles = ArrayList<ListItem>()
	/**
	 * Created once, so the tile added by buildAppTileList and the one removed by rebuildList are
	 * the same object with one id.
	 */
	private val moreTile: ListItem by lazy(MoreItemFactory)

	init {
		// Stable ids come from itemId(), and each tile gets a fresh id from IdGenerator.nextId()
		// when it is created.
		setHasStableIds(true)
		differ = SortedList(
			ListItem::class.java,
			object : SortedList.Callback<ListItem>() {
				override fun areItemsTheSame(item1: ListItem, item2: ListItem): Boolean {
					return item1.itemId() == item2.itemId()
				}

				override fun areContentsTheSame(item1: ListItem, item2: ListItem): Boolean {
					// Contents are always reported as different, so re-adding an item with an
					// existing id is always reported through onChanged, which rebinds it.
					return false
				}

				override fun compare(o1: ListItem, o2: ListItem): Int {
					return o1.compareTo(o2)
				}

				override fun onInserted(position: Int, count: Int) {
					this@DetailAdapter.notifyItemRangeInserted(position, count)
				}

				override fun onRemoved(position: Int, count: Int) {
					this@DetailAdapter.notifyItemRangeRemoved(position, count)
				}

				override fun onChanged(position: Int, count: Int) {
					this@DetailAdapter.notifyItemRangeChanged(position, count)
				}

				override fun onMoved(fromPosition: Int, toPosition: Int) {
					this@DetailAdapter.notifyItemMoved(fromPosition, toPosition)
				}
			}
		)
		// The settings flag wins over the item type; in that case itemInfo is not inspected at
		// all.
		if (isSettings) {
			buildSettingsTiles()
		} else {
			// Both sesame types get the same single tile. Any other type, or a null itemInfo,
			// throws.
			when (itemInfo) {
				is AppItemInfo -> {
					buildAppTileList()
				}

				is ShortcutTarget -> {
					buildShortcutTiles(itemInfo)
				}

				is WidgetItemInfo -> {
					buildWidgetTiles()
				}

				is SesameShortcutItem -> {
					buildSesameTiles()
				}

				is SesameItem -> {
					buildSesameTiles()
				}

				else -> {
					throw SwitchCaseException("wrong itemInfo type")
				}
			}
		}
	}

	override fun getItemCount(): Int {
		return differ.size()
	}

	override fun getItemViewType(position: Int): Int {
		val item = differ.get(position)
		// The view type is the Kind ordinal. onCreateViewHolder turns it back into a Kind by
		// indexing Kind.values(), so the two stay consistent only while both use the same enum.
		return item.kind().ordinal
	}

	override fun getItemId(position: Int): Long {
		val item = differ.get(position)
		return item.itemId()
	}

	/**
	 * Returns true when the media-app change was applied. For example, a pro user with
	 * checked=true has the app added to mediaApps and gets true. A non-pro user gets the pro
	 * screen and false, so the caller leaves the switch as it was. Any session other than the two
	 * media sessions throws.
	 */
	private fun applyMediaToggle(item: ListItem, checked: Boolean): Boolean {
		return when (item.session()) {
			Session.MEDIA_COLLAPSED,
			 Session.MEDIA_EXPANDED-> {
				if (launcher.purchaseState().isPro) {
					if (checked) {
						launcher.itemLists().mediaApps()
							.addAll(listOf(appItemInfo))
					} else {
						launcher.itemLists().mediaApps()
							.removeAll(listOf(appItemInfo))
					}
					true
				} else {
					launcher.homeActivity.showProScreen()
					false
				}
			}

			else -> throw SwitchCaseException(item.session())
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
		val type = Kind.values()[viewType]
		return when (type) {
			// DVT_MORE and DVT_DIVIDER use the base holder, which looks up no child views. Every
			// holder still gets the click listener from TileViewHolder's init.
			Kind.DVT_SWITCH -> SwitchViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.detail_tile_switch, parent, false),
				this
			)

			Kind.DVT_MORE -> TileViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.detail_expand, parent, false),
				this
			)

			Kind.DVT_DEFAULT -> ContentViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.detail_tile_default, parent, false),
				this
			)

			Kind.DVT_SECONDARY_TEXT -> ContentViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.detail_tile_secondary, parent, false),
				this
			)

			Kind.DVT_DIVIDER -> TileViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.detail_tile_divider, parent, false),
				this
			)
		}
	}

	override fun onViewRecycled(holder: TileViewHolder) {
		super.onViewRecycled(holder)
		// Stops any running animation, so it does not carry over when the view is reused for
		// another tile.
		holder.itemView.clearAnimation()
	}

	override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
		val item = differ.get(position)
		// Each ListItem subclass fills the holder itself.
		item.bind(holder)
	}

	private fun createDividerTile(): ListItem {
		// A divider gets a new id on every call.
		return ListItem(Session.EXPANDED_DIVIDER, IdGenerator.nextId(), Kind.DVT_DIVIDER)
	}

	/**
	 * Both media sessions give the same icon and texts. Only the session differs, and value is the
	 * switch's initial checked state.
	 */
	private fun createMediaTile(session: Session, value: Boolean): MediaTile {
		return when (session) {
			Session.MEDIA_COLLAPSED -> {
				val newID = IdGenerator.nextId()
				val iconImage = ColorResolver.getDrawable(context, R.drawable.ic_outline_music_note_24px)!!
				val headerText = context.getText(R.string.app_options_music)
				val contentText = context.getText(R.string.app_options_music_summary)
				MediaTile(session, newID, Kind.DVT_SWITCH, iconImage, headerText, contentText, value)
			}

			Session.MEDIA_EXPANDED -> {
				val newID = IdGenerator.nextId()
				val iconImage = ColorResolver.getDrawable(context, R.drawable.ic_outline_music_note_24px)!!
				val headerText = context.getText(R.string.app_options_music)
				val contentText = context.getText(R.string.app_options_music_summary)
				MediaTile(session, newID, Kind.DVT_SWITCH, iconImage, headerText, contentText, value)
			}

			else -> throw SwitchCaseException(session)
		}
	}

	/**
	 * Starts from defaults (delete icon, favorite header, no summary), and each branch overrides
	 * only what it needs. For example, UNINSTALL keeps the delete icon, and FAVORITES_ADD keeps
	 * the favorite header.
	 */
	private fun createTile(session: Session): ListItem {
		var icon = R.drawable.ic_outline_delete_24dp
		var header = R.string.app_options_favorite
		var content = 0
		when (session) {
			Session.INSTALL -> {
				header = R.string.install_drop_target_label
				icon = R.drawable.ic_outline_get_app_24px
			}

			Session.FAVORITES_ADD -> icon = R.drawable.ic_round_star_border_24px
			Session.FAVORITES_REMOVE -> {
				header = R.string.app_options_remove_from_favorites
				icon = R.drawable.ic_clear_black_24dp
			}

			Session.FAVORITES_EDIT -> {
				header = R.string.app_options_edit_favorites
				icon = R.drawable.ic_outline_edit_24px
			}

			Session.FAVORITES_ADD_FROM_BLACKLIST -> {
				content = R.string.app_options_favorite_from_blacklist_summary
				icon = R.drawable.ic_round_star_border_24px
			}

			Session.BL_ADD, Session.EXPANDED_BL_ADD -> {
				header = R.string.app_options_app_list_blacklist_add
				icon = R.drawable.ic_outline_eye_crossed_24dp
			}

			Session.BL_REMOVE -> {
				header = R.string.app_options_blacklist_remove
				icon = R.drawable.ic_outline_visibility_24px
			}

			Session.UNINSTALL -> header = R.string.uninstall_drop_target_label
			Session.SUGGESTIONS_REMOVE -> {
				content = R.string.app_options_suggestion_remove_summary
				header = R.string.app_options_suggestion_remove
				icon = R.drawable.ic_block_white_24dp
			}

			Session.SUGGESTIONS_ADD -> {
				content = R.string.app_options_suggestions_add_summary
				header = R.string.app_options_suggestions_add
				icon = R.drawable.ic_done_white_24dp
			}

			Session.WIDGET_RESIZE -> {
				header = R.string.app_options_widget_resize
				icon = R.drawable.ic_crop_black_24dp
			}

			Session.WIDGET_REPLACE -> {
				header = R.string.app_options_widget_replace
				icon = R.drawable.ic_autorenew_black_24dp
			}

			Session.WIDGET_REMOVE -> {
				header = R.string.app_options_widget_remove
				icon = R.drawable.ic_clear_black_24dp
			}

			Session.WIDGET_FILL_SCREEN -> {
				header = R.string.app_options_widget_fill_screen
				icon = R.drawable.ic_arrow_leftright_24dp
			}

			Session.REMOVE_UNINSTALLED -> {
				header = R.string.remove_drop_target_label
				icon = R.drawable.ic_clear_black_24dp
			}

			Session.EDIT_ICON_OR_NAME -> {
				header = R.string.app_options_edit_icon_or_name
				icon = R.drawable.ic_outline_brush_24px
			}

			Session.DEFAULT_CLOCK -> {
				header = R.string.app_options_default_clock
				icon = R.drawable.ic_outline_clock_24dp
			}

			Session.CLOCK_MOVE -> {
				header = R.string.pref_move_favorites
				icon = R.drawable.ic_unfold_more_black_24dp
			}

			Session.SHORTCUT_ADD, Session.SESAME_SHORTCUT_ADD -> {
				header = R.string.app_options_shortcut_add
				icon = R.drawable.ic_outline_alphabet_24dp
			}

			Session.SHORTCUT_REMOVE -> {
				header = R.string.app_options_shortcut_remove
			}

			Session.MEDIA_EXPANDED -> {
				header = R.string.app_options_music
				icon = R.drawable.ic_outline_music_note_24px
			}

			Session.MEDIA_COLLAPSED -> {
				header = R.string.app_options_music
				icon = R.drawable.ic_outline_music_note_24px
			}

			Session.OPEN_SETTINGS -> {
				header = R.string.app_list_button_settings
				icon = R.drawable.settings_gear
			}

			Session.OPEN_PRO_SCREEN -> {
				header = R.string.purchase_pro_title
				icon = R.drawable.ic_outline_niagara
			}

			else -> throw SwitchCaseException(session)
		}
		val newID = IdGenerator.nextId()
		// The !! throws if the drawable cannot be resolved.
		val iconImage = ColorResolver.getDrawable(context, icon)!!
		val headerText = context.getText(header)
		// A content value of 0 means the session set no summary, so the tile gets a null content
		// text.
		val contentText: CharSequence? = if (content != 0) context.getText(content) else null
		return IconTextItem(session, newID,Kind.DVT_DEFAULT, iconImage, headerText, contentText)
	}

	/**
	 * The position is read when the click happens, not at bind time, because positions shift as
	 * the SortedList inserts and removes tiles.
	 */
	private fun setClickListener(holder: TileViewHolder, view: View) {
		view.setOnClickListener { v ->
			val i = holder.adapterPosition
			// NO_POSITION is returned while the holder is being removed or is not yet laid out, so
			// such clicks are ignored.
			if (i == RecyclerView.NO_POSITION) return@setOnClickListener
			val item = differ.get(i)
			// Dividers and other non-clickable tiles also carry this listener and are filtered out
			// here.
			if (!item.isClickable()) {
				return@setOnClickListener
			}
			if (holder is SwitchViewHolder) {
				// The new state is the opposite of the switch's current state. onToggle runs only
				// if applyMediaToggle accepted the change, and the dialog then closes below.
				val check = !holder.switchView.isChecked
				if (applyMediaToggle(item, check)) {
					item.onToggle(holder, v)
				}
			} else {
				// Logged for every non-switch click, including MORE and the branches that return
				// early.
				launcher.eventLogger.logItemAction(item.session())
				when (item.session()) {
					Session.FAVORITES_ADD,Session.FAVORITES_ADD_FROM_BLACKLIST-> {
						launcher.itemLists().favorites().addAll(listOf(appItemInfo))
						// Adding to favorites also opens the favorites preference screen right
						// away.
						launcher.adapterFactory.show(AddToFavoritesPreference(launcher, null))
					}

					Session.FAVORITES_EDIT -> launcher.adapterFactory.show(AddToFavoritesPreference(launcher, null))
					Session.FAVORITES_REMOVE -> launcher.itemLists()
						.favorites().removeAll(listOf(appItemInfo))

					Session.BL_ADD, Session.EXPANDED_BL_ADD -> launcher.itemLists()
						.blacklist().addAll(listOf(appItemInfo))

					Session.BL_REMOVE -> launcher.itemLists()
						.blacklist().removeAll(listOf(appItemInfo))

					// The cast holds because the UNINSTALL tile is added only when the item is an
					// AppItemInfo.
					Session.UNINSTALL -> (appItemInfo as AppItemInfo).uninstall()
					Session.SUGGESTIONS_REMOVE -> launcher.itemLists()
						.hiddenSuggestions().addAll(listOf(appItemInfo))

					Session.SUGGESTIONS_ADD -> launcher.itemLists()
						.hiddenSuggestions().removeAll(listOf(appItemInfo))

					Session.INSTALL -> PackageUtils.openIntent(
						context,
						AppFlags.getLaunchIntent(context, appItemInfo.packageKey().packageName),
						view
					)

					// The !! on key.user throws if the key has no user. The task is only
					// constructed here with the single key.
					Session.REMOVE_UNINSTALLED -> {
						val key = appItemInfo.packageKey()
						// The key is stored with the user's serial number, not the user handle
						// itself.
						val pk = PackageUserKey(
							key.packageName,
							launcher.launcherModel.userSerial(key.user!!)
						)
						RemoveDeleteTask(launcher, listOf(pk))
					}

					// Returns early so the dialog stays open and shows the extra tiles.
					Session.MORE -> {
						rebuildList()
						return@setOnClickListener
					}

					// This branch and the others that return early skip actions.close() below.
					Session.WIDGET_RESIZE -> {
						launcher.playbackHolder().setCurrent(SecondaryItem(launcher))
						return@setOnClickListener
					}

					Session.WIDGET_FILL_SCREEN -> {
						launcher.playbackHolder().setCurrent(
							FillScreenDialog.Factory(
								launcher, itemSource.touchPoint,
								itemInfo as WidgetItemInfo
							)
						)
						return@setOnClickListener
					}

					Session.WIDGET_REPLACE -> PrimaryWidgetPreviewScreen.openIfSafe(
						launcher
					)

					Session.WIDGET_REMOVE -> launcher.itemLists()
						.widgetSlot().set(null)

					Session.CLOCK_MOVE -> {
						launcher.playbackHolder().setCurrent(SecondaryItem(launcher))
						return@setOnClickListener
					}

					Session.EDIT_ICON_OR_NAME -> {
						actions.openRenameDialog()
						return@setOnClickListener
					}

					Session.SHORTCUT_ADD -> {
						launcher.shortcuts().onItemAction(appItemInfo as ShortcutTarget)
					}

					Session.SHORTCUT_REMOVE -> {
						launcher.shortcuts().unpinItem(appItemInfo as ShortcutTarget)
					}

					Session.SESAME_SHORTCUT_ADD -> {
						// Uses itemInfo directly, because sesame items are not InstallableItemInfo
						// and appItemInfo would throw.
						launcher.shortcuts().onItemAction(itemInfo!!)
					}

					// Nothing happens apart from the log call and the close below.
					Session.DEFAULT_CLOCK -> {}
					Session.OPEN_SETTINGS -> launcher.homeActivity.openSettings()

					Session.OPEN_PRO_SCREEN -> launcher.homeActivity.showProScreen()

					else -> throw SwitchCaseException(item.session())
				}
			}
			// Reached by the switch path and by every session branch that does not return early.
			actions.close()
		}
	}

	/**
	 * A non-null value sends the call to createMediaTile, which accepts only the two media
	 * sessions.
	 */
	private fun addTile(list: MutableList<ListItem>, session: Session, value: Boolean? = null) {
		list.add(if (value == null) createTile(session) else createMediaTile(session, value))
	}

	/**
	 * Adds tiles to the given list and, as a side effect, to extraTiles. An item that is not
	 * installed gets only the install and remove tiles.
	 */
	private fun buildAppTiles(appInfo: InstallableItemInfo, list: MutableList<ListItem>) {
		if (!appInfo.isInstalled()) {
			addTile(list, Session.INSTALL)
			addTile(list, Session.REMOVE_UNINSTALLED)
			return
		} else {
			val source = itemSource.source
			val repos = launcher.itemLists()
			val fromHome = source == ActionType.HOME
			var isIgnoreHome = repos.favorites().containsItem(appInfo)
			var isBlacklisted = repos.blacklist().containsItem(appInfo)
			val isSuggested = repos.hiddenSuggestions().containsItem(appInfo)
			val isApp = appInfo is AppItemInfo
			val isSystemApp = if (isApp) (appInfo as AppItemInfo).isSystemApp() else false
			// When the dialog comes from an add-to-favorites or blacklist-add action, only the
			// uninstall tile or the system-app note is built.
			val favAction = source == ActionType.ADD_TO_FAVORITES || source == ActionType.BLACKLIST_ADD
			if (isApp) {
				// A system app gets a secondary-text row explaining it cannot be uninstalled,
				// instead of an uninstall tile.
				if (isSystemApp) {
					list.add(
						IconTextItem(
							Session.NO_UNINSTALL,
							IdGenerator.nextId(),
							Kind.DVT_SECONDARY_TEXT,
							launcher.context.getText(R.string.uninstall_system_app_text)
						)
					)
				} else {
					addTile(list, Session.UNINSTALL)
				}
			}
			if (favAction) {
				return
			} else {
				// Rarely used options go to the extra tiles, shown after the "more" tile is tapped
				addTile(extraTiles, Session.EDIT_ICON_OR_NAME)
				// A blacklisted app gets the remove option. Otherwise the add option sits in the
				// main list unless the dialog came from home, where it moves to the extra tiles.
				if (isBlacklisted) {
					addTile(list, Session.BL_REMOVE)
				} else if (!fromHome) {
					addTile(list, Session.BL_ADD)
				} else {
					extraTiles.add(
						createTile(Session.EXPANDED_BL_ADD)
					)
				}
				if (isSuggested) {
					// Shows the option that takes the app back out of hiddenSuggestions. Opened
					// from home, a non-favorite app that is a current suggestion gets the option
					// to hide it instead.
					addTile(list, Session.SUGGESTIONS_ADD)
				} else if (fromHome && !isIgnoreHome && launcher.itemLists().suggestions()
						.containsItem(appInfo)
				) {
					addTile(list, Session.SUGGESTIONS_REMOVE)
				}
				if (isIgnoreHome) {
					addTile(list, Session.FAVORITES_REMOVE)
					addTile(list, Session.FAVORITES_EDIT)
				} else if (isBlacklisted) {
					addTile(list, Session.FAVORITES_ADD_FROM_BLACKLIST)
				} else {
					addTile(list, Session.FAVORITES_ADD)
				}
				// Both variables are reused with new meanings: isBlacklisted now means the app is
				// in mediaApps, and isIgnoreHome means that and a pro purchase.
				isBlacklisted = repos.mediaApps().containsItem(appInfo)
				isIgnoreHome =
					isBlacklisted && launcher.purchaseState().isPro
				val musicCompID =
					if (isApp) (appInfo as AppItemInfo).category() else -1L
				// For example, a non-pro user with an app in mediaApps and category 10 sees the
				// collapsed media tile unchecked. With any other category it goes unchecked into
				// the extra tiles.
				if (isIgnoreHome || musicCompID == 10L) {
					list.add(createMediaTile(Session.MEDIA_COLLAPSED, isIgnoreHome))
				} else {
					extraTiles.add(createMediaTile(Session.MEDIA_EXPANDED, false))
				}
			}
		}
	}

	/**
	 * A pinned shortcut gets the full app tiles plus the remove tile, which needs the screen to be
	 * an InstallableItemInfo. An unpinned one gets only the add tile.
	 */
	private fun buildShortcutTiles(shortcutTarget: ShortcutTarget) {
		val list = ArrayList<ListItem>(8)
		if (shortcutTarget.isPinned()) {
			buildAppTiles(appItemInfo, list)
			addTile(list, Session.SHORTCUT_REMOVE)
		} else {
			addTile(list, Session.SHORTCUT_ADD)
		}
		differ.addAll(list)
	}

	/**
	 * Reads the screen again on each access and throws if it is not an InstallableItemInfo.
	 */
	private val appItemInfo: InstallableItemInfo
		get() {
			val info = itemSource.screen
			if (info !is InstallableItemInfo) {
				throw SwitchCaseException(info.toString())
			}
			return info
		}

	private fun buildSettingsTiles() {
		val list = ArrayList<ListItem>(8)
		addTile(list, Session.OPEN_SETTINGS)
		// The pro screen tile appears only for users without a pro purchase.
		if (!launcher.purchaseState().isPro) {
			addTile(list, Session.OPEN_PRO_SCREEN)
		}
		differ.addAll(list)
	}

	private fun buildSesameTiles() {
		val list = ArrayList<ListItem>(8)
		addTile(list, Session.SESAME_SHORTCUT_ADD)
		differ.addAll(list)
	}

	private fun buildAppTileList() {
		val list = ArrayList<ListItem>(8)
		buildAppTiles(appItemInfo, list)
		// For an installed app outside the favorites and blacklist-add flows, the edit tile always
		// fills extraTiles, so the more tile is shown.
		if (!extraTiles.isEmpty()) {
			list.add(moreTile)
		}
		differ.addAll(list)
	}

	/**
	 * Adds the divider and the extra tiles, then removes the more tile so it cannot be tapped
	 * again. Their positions follow compareTo.
	 */
	private fun rebuildList() {
		differ.add(createDividerTile())
		differ.addAll(extraTiles)
		differ.remove(moreTile)
	}

	private fun buildWidgetTiles() {
		val list = ArrayList<ListItem>(8)
		addTile(list, Session.WIDGET_RESIZE)
		addTile(list, Session.WIDGET_FILL_SCREEN)
		addTile(list, Session.WIDGET_REPLACE)
		addTile(list, Session.WIDGET_REMOVE)
		differ.addAll(list)
	}

	/**
	 * Every holder type registers the adapter's click listener at construction.
	 */
	open class TileViewHolder(view: View, adapter: DetailAdapter) :
		RecyclerView.ViewHolder(view) {
		init {
			adapter.setClickListener(this, view)
		}
	}

	open class ContentViewHolder(view: View, adapter: DetailAdapter) :
		TileViewHolder(view, adapter) {
		/**
		 * The layouts inflated for the default, secondary and switch kinds must contain these view
		 * ids.
		 */
		val iconView: ImageView = view.findViewById(R.id.icon_image_view)
		val headerView: TextView = view.findViewById(R.id.header_text_view)
		val contentView: TextView = view.findViewById(R.id.content_text_view)
	}

	class SwitchViewHolder(view: View, adapter: DetailAdapter) :
		ContentViewHolder(view, adapter) {
		/**
		 * The click listener reads this switch to work out the toggled state.
		 */
		val switchView: SwitchCompat = view.findViewById(R.id.compound_button)
	}

	/**
	 * Serves as the initializer for the lazy moreTile.
	 */
	private object MoreItemFactory : () -> MoreTileItem {
		override fun invoke(): MoreTileItem {
			return MoreTileItem(Session.MORE, IdGenerator.nextId(), Kind.DVT_MORE)
		}
	}
}
