package com.taltato.gallery.fragment

import android.content.Intent
import android.graphics.Insets
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.protobuf.ToolbarAnimator
import com.google.android.flexbox.FlexboxLayoutManager
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.MediaSearchViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import com.taltato.gallery.view.FooterBar
import com.taltato.gallery.view.FooterBarContainer
import com.taltato.gallery.view.Toolbar
import com.taltato.gallery.view.ToolbarContainer
import app.collection.ChangeAwareList as ListEvents
import app.collection.TaskUtils as LogTags
import app.collection.LogConfig as Logger
import app.collection.MediaList
import app.collection.PlainList
import app.entry.callbacks.MediaActionDispatcher as ContextCallback
import app.entry.callbacks.ViewMode as EntryViewMode
import app.entry.callbacks.StateObserverCallback
import navigation.BackPressEvent
import app.gallery.filter.MediaItemKey
import app.gallery.filter.SelectionMode
import app.gallery.filter.Suggestion
import app.gallery.filter.ViewMode2 as ViewMode
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaKey
import app.media2.SortOrder
import app.property.PropertyKey
import support.FragmentUtils
import app.task.ScheduledRunnable
import app.util.FilmstripIntents
import app.util.MathUtil
import app.gallery.ui.BindingHolder
import app.gallery.ui.TouchableViewHolder
import java.io.Closeable
import app.core.verifyAccess
import android.os.Handler
import app.media2.MediaSetKey
import app.media2.SortKey
import app.protobuf.ViewScrollHelper
import model.MediaTransitionItem

// The search screen's parts under the names this fragment gives them.
private typealias MediaSetItem = MediaSearchHeaderHolder
private typealias MediaSearchCallback = MediaSearchEventHandler
private typealias MediaSearchObserver = MediaSearchStateCallback
private typealias MediaSearchTask = MediaSearchInsetsHandler
private typealias MediaSearchLayoutListener = MediaSearchLayoutChangeListener
private typealias KeywordsScrollListener = MediaSearchScrollListener
private typealias GestureTouchListener = MediaSearchTouchListener
private typealias SearchItemAdapter = MediaSearchAdapter
private typealias SearchItemClickListener = SearchSuggestionClickListener
private typealias FragmentClickListener = MediaFragmentClickListener
private typealias ListTouchListener = RecyclerViewTouchListener
private typealias ToolbarMenuClickListener = SearchMenuItemClickListener
private typealias MenuItemClickHandler = MenuItemClickListener

// The header of the results (keywords row, result count, selection dots, sort order) under the
// names this fragment uses.
private var MediaSearchHeaderHolder.isKeywordsVisible: Boolean
	get() = showResults
	set(value) { showResults = value }
private fun MediaSearchHeaderHolder.updateKeywordsVisibility() = updateResultsVisibility()
private fun MediaSearchHeaderHolder.setMediaCount(count: Int) = updateCount(count)
private var MediaSearchHeaderHolder.isNonSelectionMode: Boolean
	get() = selectionModeNone
	set(value) { selectionModeNone = value }
private fun MediaSearchHeaderHolder.updateSelectionModeState() = updateEmptyState()
private fun MediaSearchHeaderHolder.updateSortOrder() = updateSortIcons()
private var MediaSearchHeaderHolder.clickCallback: MediaSearchEventHandler?
	get() = pendingItem
	set(value) { pendingItem = value }
private val MediaSearchHeaderHolder.recyclerView: RecyclerView
	get() = resultsList

// Whether a timer is posted and has not run yet.
private val ScheduledRunnable.isScheduled: Boolean
	get() = isScheduled()

// Menus of the bars, and showing or hiding the footer bar.
private fun Toolbar.loadMenu(menuResId: Int) = inflateMenu(menuResId)
private fun FooterBar.loadMenu(menuResId: Int) = inflateMenu(menuResId)
private fun FooterBarContainer.hide(animate: Boolean) = FooterBarContainer.collapse(this, animate, 0)
private fun FooterBarContainer.show(animate: Boolean) = FooterBarContainer.expand(this, animate, 0)

/**
 * Fragment to browse media search result.
 */
class MediaSearchFragment
	: MediaGridFragment<MediaSearchViewModel>(MediaSearchViewModel::class.java) {
	companion object {
		/**
		 * [Boolean] Whether focus is on the search text view or not.
		 */
		@JvmField
		val searchFocusedProperty = PropertyKey(MediaSearchFragment::class.java, "IsFocusedOnSearchTextView", false)

		/**
		 * [Int] resulting media count.
		 */
		val resultMediaCountProperty = PropertyKey(MediaSearchFragment::class.java, "ResultMediaCount", 0)

		/** [Boolean] Whether the search panel and the bars are hidden to show the results alone. */
		val isFullScreenProperty = PropertyKey(MediaSearchFragment::class.java, "IsFullScreen", false)

		/** [Boolean] Set to scroll every result list back to its first item. */
		val isScrollResetProperty = PropertyKey(MediaSearchFragment::class.java, "IsScrollReset", false)

		/** The grid's scroll state under the names this screen uses. */
		val isUserScrollingProperty = MediaGridFragment.PROP_IS_USER_SCROLLING_MEDIA_LIST_VIEW
		val isScrollAnimatingProperty = MediaGridFragment.PROP_IS_SCROLLING_MEDIA_LIST_VIEW
		val toolbarScrollOffsetProperty = MediaGridFragment.PROP_MEDIA_LIST_VIEW_SCROLL_Y
		val mediaListTopOffsetProperty = MediaGridFragment.PROP_MEDIA_LIST_VIEW_VIEWPORT_TOP

		/** [searchFocusedProperty] under the name the toolbar dispatcher reads. */
		@JvmField
		val searchProperty = searchFocusedProperty

		/** Duration of moving the result lists to a new top offset. */
		const val SCROLL_ANIMATION_DURATION = 300L

		// Static fields.
		val filmstripRequestCode = GalleryApplication.requestCodeCounter.getAndIncrement()

		/**
		 * Handle click of keyword suggestion.
		 *
		 * @param fragment [MediaSearchFragment].
		 * @param suggestion Clicked suggestion.
		 * @return Whether any keyword is added or not.
		 */
		@JvmStatic
		fun onKeywordsSuggestionClick(fragment: MediaSearchFragment, suggestion: Suggestion): Boolean {
			// A missing view-model or a search in progress rejects the click before anything is
			// posted or any keyword is added, and the method returns false.
			val vm = fragment.viewModel
			if (vm == null) {
				Log.println(Log.ERROR, LogTags.galleryTag(fragment.logTag), "onKeywordsSuggestionClick, no view-model")
				return false
			}
			if (vm.getProperty(MediaSearchViewModel.searchingMedia) as Boolean) {
				Log.println(Log.ERROR, LogTags.galleryTag(fragment.logTag), "onKeywordsSuggestionClick, searching media")
				return false
			}
			// The runnable is posted before the keywords are added, so it runs on a later
			// main-loop pass, after this whole loop has finished.
			fragment.mainHandler.post(MediaSearchRunnable(fragment, 3))
			// The result is true if at least one keyword was accepted. Each rejected keyword is
			// logged and skipped, and an empty keyword list returns false.
			var isAdded = false
			for (keyword in suggestion.keywords) {
				if (vm.addKeyword(keyword as CharSequence)) isAdded = true
				else Log.println(Log.ERROR, LogTags.galleryTag(fragment.logTag), "onKeywordsSuggestionClick, failed to add keyword '$keyword'")
			}
			return isAdded
		}
	}

	// 滚动方向：1 或 -1，0 表示无
	var pendingScrollDirection: Int = 0
	// Fields.
	@JvmField
	val clearTimer = ScheduledRunnable(MediaSearchRunnable(this, 5))
	@JvmField
	val locationBuffer = IntArray(2)
	@JvmField
	val searchBarTimer = ScheduledRunnable(MediaSearchRunnable(this, 6))
	val resultMediaCountTimer = ScheduledRunnable(MediaSearchRunnable(this, 7))
	@JvmField
	val keywordsTimer = ScheduledRunnable(MediaSearchRunnable(this, 8))
	@JvmField
	val suggestionTimer = ScheduledRunnable(MediaSearchRunnable(this, 9))

	private val viewModeCount = ViewMode.VIEW_MODE_COUNT
	val systemInsets: Array<Insets?> = Array(viewModeCount) { null }
	val pendingKeywords = PlainList<String>(0, 0)
	val topMarginCache = IntArray(viewModeCount)
	val defaultTopMarginCache = IntArray(viewModeCount)

	// UI components
	@JvmField
	var searchBarContainer: View? = null
	@JvmField
	var searchClearButton: View? = null
	var addKeywordMenuItem: MenuItem? = null
	var selectAllMenuItem: MenuItem? = null
	var shareMenuItem: MenuItem? = null
	@JvmField
	var searchTextView: AutoCompleteTextView? = null  // 搜索输入框
	@JvmField
	var keywordSuggestionAdapter: SearchSuggestionAdapter? = null  // 搜索建议适配器
	var keywordsPanel: View? = null  // 关键词/建议面板
	@JvmField
	var keywordsRecyclerView: RecyclerView? = null  // 已选关键词的RecyclerView
	@JvmField
	var keywordsScrollView: HorizontalScrollView? = null  // 水平滚动关键词的容器
	@JvmField
	var resultListContainer: View? = null
	var footerBarContainer: FooterBarContainer? = null  // 底部工具栏容器
	var selectionToolbar: Toolbar? = null  // 选择模式工具栏
	var deleteMenuItem: MenuItem? = null
	@JvmField
	var suggestionRecyclerView: RecyclerView? = null  // 搜索建议的RecyclerView
	@JvmField
	var isSearchFocused = false
	var searchHintView: TextView? = null  // 搜索结果提示视图
	var historyRecyclerView: RecyclerView? = null  // 历史关键词RecyclerView
	var moreMenuItem: MenuItem? = null
	var renameMenuItem: MenuItem? = null

	@JvmField
	var keywordsHideTimer: ScheduledRunnable? = null
	@JvmField
	var hintHideTimer: ScheduledRunnable? = null  // 提示隐藏定时器
	@JvmField
	var isSearchClosing = false
	var searchToolbar: Toolbar? = null
	@JvmField
	var toolbarContainer: ToolbarContainer? = null

	@JvmField
	var isShowingResults = true  // 控制结果数量的显示

	/** Java's setter of [isShowingResults] (a @JvmField has none). */
	fun setShowingResults(value: Boolean) {
		isShowingResults = value
	}

	@JvmField
	var resultRefreshTimer: ScheduledRunnable? = null
	override fun canHandleBack() = !isFilmstripVisible

	/** The fragment's handler, as the search text's focus listener posts to it. */
	@JvmField
	val handler: Handler = getHandler()

	/** Whether the filmstrip opened from the results is showing. */
	val isFilmstripVisible: Boolean
		get() = filmstripFragment != null

	fun isFilmstripOpened(): Boolean = isFilmstripVisible

	/** Leaves the search: back to the previous page of the entry screen. */
	fun onBackPressEvent(event: BackPressEvent): Boolean = backToPreviousPage(event)

	/** The search bar's back button. */
	fun onBackButtonClick() {
		onBackPressEvent(BackPressEvent.TOOLBAR_NAVIGATION)
	}

	/** The search panel and the results below it, kept clear of a display cutout. */
	fun getHeaderView(): View? = keywordsPanel
	fun getContentView(): View? = resultListContainer

	/** The toolbar container finished collapsing or expanding: the search panel follows it. */
	fun onToolbarContainerChanged() = refreshSearchBarTranslation()

	fun updateSuggestionLayout(animate: Boolean) = updateKeywordsPanelPosition(animate)
	fun updateHeaderLayout(animate: Boolean) = updateKeywordsPanelPosition(animate)

	fun findRecyclerView(viewMode: ViewMode): RecyclerView? = getMediaListViewFor(viewMode)
	fun updateGridLayout(viewMode: ViewMode, recyclerView: RecyclerView) = updateResultListPadding(viewMode, recyclerView)

	/** Pads every result list again below the search panel. */
	fun updateContentPadding() {
		for (viewMode in ViewMode.entries)
			getMediaListViewFor(viewMode)?.let { updateResultListPadding(viewMode, it) }
	}

	/** Runs [action] with each view mode and its list view, after the pending layout. */
	fun postAction(action: kotlin.jvm.functions.Function2<Any?, Any?, Any?>) {
		handler.post { forEachMediaListView { viewMode, listView -> action.invoke(viewMode, listView) } }
	}

	/** The header holder of [viewMode]'s results that [predicate] picks. */
	fun getViewHolder(viewMode: ViewMode, predicate: kotlin.jvm.functions.Function1<Any?, Any?>, type: Class<out BindingHolder>): BindingHolder? =
		getViewHolderOrNull(viewMode, { predicate.invoke(it) == true }, type)
	fun getOrCreateViewModel(viewMode: ViewMode, predicate: kotlin.jvm.functions.Function1<Any?, Any?>, type: Class<out BindingHolder>): BindingHolder? =
		getViewHolder(viewMode, predicate, type)

	/** The timer that shows or hides the search result hint. */
	fun getHintTimer(): ScheduledRunnable =
		hintHideTimer ?: ScheduledRunnable(MediaSearchRunnable(this, 1)).also { hintHideTimer = it }

	/** Leaving the search screen: the search text gives up the focus (and the keyboard). */
	@JvmField
	val searchStateTask = ScheduledRunnable(this) { searchTextView?.clearFocus() }

	/** The keywords row scrolled sideways: the panel below it is placed again. */
	@JvmField
	val scrollStateTask = ScheduledRunnable(this) { updateKeywordsPanelPosition(false) }

	/** The filmstrip over the results closes: the grid lets it go. */
	fun removeFilmstrip(filmstrip: FilmstripFragment) {
		onFilmstripClosing(filmstrip)
		detachFromFilmstrip()
	}

	/** Back from the filmstrip: the search panel and the toolbar take their places again. */
	fun restoreSearchState() {
		updateKeywordsPanelPosition(false)
		updateToolbarVisibility(false)
	}

	/** Entering the search from another page: a hint left from an earlier search is hidden. */
	fun hideMediaSearch() {
		hintHideTimer?.cancel()
		searchHintView?.visibility = View.GONE
	}

	/** The keyboard's search action: the typed text becomes a keyword. */
	fun submitSearch() = commitPartialKeyword()

	/** Whether a list of the results waits for its layout. */
	fun hasPendingLayout(): Boolean = ViewMode.entries.any { getMediaListViewFor(it)?.isLayoutRequested == true }

	/** Pads the result lists for the current top offset; a moving offset scrolls them smoothly. */
	fun applyMediaListTopOffset(duration: Long) {
		for (viewMode in ViewMode.entries) {
			val listView = getMediaListViewFor(viewMode) ?: continue
			val oldTop = listView.paddingTop
			updateResultListPadding(viewMode, listView)
			if (duration > 0L && listView.paddingTop != oldTop) listView.smoothScrollBy(0, oldTop - listView.paddingTop, null, duration.toInt())
		}
	}

	/** Shows [key] in the result lists. */
	fun scrollToMedia(key: MediaKey) = scrollToMediaKey(this, key)

	/** The results are shown again after a search: the headers bind the result count anew. */
	fun onResultsShown() {
		forEachMediaListView { _, listView -> listView.adapter?.notifyItemChanged(0) }
	}

	/** The results changed: the hint and the count follow. */
	override fun onMediaListChanged() {
		updateResultHint(false)
		resultMediaCountTimer.postIfAbsent()
	}

	override fun createFilmstripFragment(): FilmstripFragment =
		(requireActivity() as EntryActivity).getOrCreateFragment(EntryViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment

	fun isCollapsing(): Boolean = toolbarContainer?.isCollapsed() == true
	fun isAtTop(): Boolean = getMediaListView()?.canScrollVertically(-1) == false
	fun isScrolling(): Boolean = getMediaListView()?.scrollState != RecyclerView.SCROLL_STATE_IDLE

	override fun onBackPressed(): Boolean {
		if (super.onBackPressed()) return true

		// 清除搜索文本
		val vm = viewModel
		if (vm != null && vm.keywords.isNotEmpty()) {
			clearSearchText()
			return true
		}

		// 分发返回事件
		return onBackPressEvent(BackPressEvent.BACK_PRESSED)
	}

	/**
	 * Called by [RecyclerView.Adapter] to bind media item to view holder.
	 *
	 * @param viewMode [ViewMode] of the section.
	 * @param holder [BindingHolder].
	 * @param coverMedia [MediaItemKey] to bind.
	 * @param position Item position.
	 * @param isSelected Whether item is selected or not.
	 */
	override fun bindCoverMedia(viewMode: ViewMode, holder: BindingHolder, coverMedia: MediaItemKey, position: Int, isSelected: Boolean) {
		// Only MediaSetItem holders take this path. Every other holder falls through to the base
		// binding.
		if (holder is MediaSetItem) {
			// 更新关键字显示：keywordsHideTimer 未调度时显示
			val hideTimer = keywordsHideTimer
			// Keywords are shown unless a keywordsHideTimer exists and is scheduled. This is the
			// same test getMediaItemHeight uses to pick its height cache.
			val shouldShow = hideTimer == null || !hideTimer.isScheduled
			// Each state is pushed to the holder only when it differs, which avoids redundant view
			// updates on every rebind.
			if (holder.isKeywordsVisible != shouldShow) {
				holder.isKeywordsVisible = shouldShow
				holder.updateKeywordsVisibility()
			}
			// 更新媒体数量：isShowingResults 为 false 时显示 0
			holder.setMediaCount(if (isShowingResults) getProperty(resultMediaCountProperty) else 0)
			// 非选择模式状态
			val shouldShowDots = getProperty(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE
			if (holder.isNonSelectionMode != shouldShowDots) {
				holder.isNonSelectionMode = shouldShowDots
				holder.updateSelectionModeState()
			}
			// 同步排序方向
			val sortDir = viewModel?.getProperty(MediaGridViewModel.mediaSortDirectionKey) as SortOrder? ?: SortOrder.DESCENDING
			if (holder.sortOrder != sortDir) {
				holder.sortOrder = sortDir
				holder.updateSortOrder()
			}
			// cancelAndRun runs any pending refresh right away instead of waiting for its delay.
			resultRefreshTimer?.cancelAndRun()
			return
		}
		super.bindCoverMedia(viewMode, holder, coverMedia, position, isSelected)
	}

	/**
	 * Called to create [BindingHolder] with given [ViewMode].
	 *
	 * @param viewMode [ViewMode].
	 * @param mediaListView [RecyclerView] to create item.
	 * @param viewType View type.
	 */
	override fun createViewHolder(viewMode: ViewMode, mediaListView: RecyclerView, viewType: Int): BindingHolder {
		// View type 3 is the search header item. It gets a MediaSetItem wired to this fragment's
		// click callback.
		if (viewType == 3) {
			val holder = MediaSetItem(this, mediaListView)
			holder.clickCallback = MediaSearchCallback(this, 5)
			return holder
		}
		return super.createViewHolder(viewMode, mediaListView, viewType)
	}

	// Called when property changed.
	override fun onPropertyChanged(property: PropertyKey<*>, prevValue: Any?, newValue: Any?) {
		super.onPropertyChanged(property, prevValue, newValue)
		when (property) {
			isScrollResetProperty -> {
				// Only a change to true triggers the scroll to the first item. Lists with no items
				// are skipped so they are not asked to scroll to position 0.
				if (newValue as Boolean) {
					// 滚动到第一项
					for (mode in ViewMode.entries) {
						getViewHolderOrNull(mode, { it is MediaSetItem }, MediaSetItem::class.java)?.let { holder ->
							holder.recyclerView.takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.scrollToPosition(0)
						}
					}
					updateToolbarVisibility(true)
				}
			}
			isFullScreenProperty -> {
				val isHidden = newValue as Boolean
				// INVISIBLE keeps the panel's layout height, so offsets computed from panel.height
				// stay valid while it is hidden.
				keywordsPanel?.apply {
					// 隐藏时设为 INVISIBLE（保留布局高度但不显示），显示时正常显示
					visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
				}
				updateToolbarVisibility(true)
				updateFooterMenu(true)
				updateKeywordsPanelPosition(false)
				if (!isHidden) {
					// isSearchClosing blocks applyMediaListTopOffset in
					// updateKeywordsPanelPosition until the posted runnable has run.
					isSearchClosing = true
					mainHandler.post(MediaSearchRunnable(this, 0))
				} else {
					// 隐藏面板时让媒体列表获得焦点
					getMediaListView()?.requestFocus()
				}
			}
			// This block runs only when user scrolling ends, and only outside selection mode. It
			// settles the toolbar in pendingScrollDirection.
			isUserScrollingProperty -> if (!(newValue as Boolean)) {
				if (getProperty(SelectableMediaListFragment.selectionMode) === SelectionMode.NONE && toolbarContainer != null) {
					val activity = activity as? BaseActivity
					if (activity != null) {
						val minOffset = getMediaListView()?.let { ViewScrollHelper.offsetFromTop(it) } ?: Float.NaN
						val maxOffset = getMediaListView()?.let { ViewScrollHelper.offsetFromBottom(it) } ?: Float.NaN
						// Collapse happens only when settle reports true and keywords exist. Every
						// other case expands. pendingScrollDirection is reset on both paths,
						// including the early return.
						if (ToolbarAnimator.shouldSnapToggle(activity, toolbarContainer!!, pendingScrollDirection, minOffset, maxOffset)) {
							if (viewModel?.keywords?.isNotEmpty() == true) {
								toolbarContainer!!.collapse(true, MediaSearchTask(this, 3))
								pendingScrollDirection = 0
								return
							}
						}
						toolbarContainer!!.expand(true, MediaSearchTask(this, 4))
					}
				}
				pendingScrollDirection = 0
			}
			resultMediaCountProperty -> {
				val oldCount = prevValue as Int
				val newCount = newValue as Int

				// oldCount == 0 is tested first, so a 0 to 0 change also posts the suggestion
				// timer. The hint timer is cancelled only when results drop from non-zero to zero.
				when {
					// 0 结果 -> 有结果
					oldCount == 0 -> {
						suggestionTimer.postIfAbsent()
					}
					// 有结果 -> 0 结果：撤回 hintHideTimer
					newCount == 0 -> {
						hintHideTimer?.cancelAndRun()
						suggestionTimer.postIfAbsent()
					}
				}
			}
			// 状态栏尺寸变化时更新位置
			statusBarSizeProperty -> {
				updateSearchBarTranslation(false)
				updateKeywordsPanelPosition(false)
			}
		}
	}

	/**
	 * Called when view of media list recycled.
	 *
	 * @param viewMode [ViewMode] of the section.
	 * @param mediaListView Media list view.
	 */
	override fun releaseRecyclerView(viewMode: ViewMode, mediaListView: RecyclerView) {
		// Clear cache to calculate correct media item height.
		defaultTopMarginCache[viewMode.ordinal] = 0
		// 0 means "not cached". Zeroing both caches forces getMediaItemHeight to measure again on
		// the next call.
		topMarginCache[viewMode.ordinal] = 0
		super.releaseRecyclerView(viewMode, mediaListView)
	}

	/**
	 * Called when count of selected media changed.
	 *
	 * @param selectionCount Count of selected media.
	 */
	override fun onSelectionCountChanged(selectionCount: Int) {
		updateToolbarVisibility(false)
	}

	// Called when selection mode changed.
	override fun onSelectionModeChanged(mode: SelectionMode) {
		super.onSelectionModeChanged(mode)
		updateToolbarVisibility(false)
		updateFooterMenu(false)
		// 更新搜索栏位置
		updateSearchBarTranslation(false)
		// 更新结果列表padding
		for (viewMode in ViewMode.entries) {
			getMediaListViewFor(viewMode)?.let { recyclerView ->
				updateResultListPadding(viewMode, recyclerView)
			}
		}
		forEachMediaListView { viewMode, listView -> SelectionCallback(2, mode).invoke(viewMode, listView) }
	}

	/**
	 * Called to get max height of media item in pixels.
	 *
	 * @param viewMode [ViewMode] of current section.
	 * @param recyclerView [RecyclerView] to contain the item.
	 * @param coverMedia [MediaItemKey] to bind.
	 * @return Height of item in pixels.
	 */
	override fun measureItemHeight(viewMode: ViewMode, recyclerView: RecyclerView, coverMedia: MediaItemKey)
		: Int {
		// 有建议关键词且 keywordsHideTimer 未调度时使用完整高度
		val hideTimer = keywordsHideTimer
		// Two caches are kept per view mode. topMarginCache holds the full height for when
		// suggestions exist and keywords are visible. defaultTopMarginCache holds the height
		// without the keyword row.
		val searchMode = viewModel?.suggestedKeywords?.isNotEmpty() == true && !(hideTimer != null && hideTimer.isScheduled)
		val extraTop = if (searchMode) topMarginCache else defaultTopMarginCache
		var topMargin = extraTop[viewMode.ordinal]
		// If the measured result is itself 0, nothing sticks in the cache, and the item is
		// measured again on every call.
		if (topMargin == 0) {  // 测量并缓存项高度
			val holder = MediaSetItem(this, recyclerView)
			val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			holder.itemView.measure(widthSpec, heightSpec)
			topMargin = holder.itemView.measuredHeight
			if (!searchMode) {
				// 扣除关键字高度和顶部留白
				val resources = resources
				val dimension = resources.getDimensionPixelSize(R.dimen.media_query_key_height)
				val margin = resources.getDimensionPixelSize(R.dimen.media_query_margin_top)
				// Example: a measured height of 300 px, with a key height of 40 and a top margin
				// of 16, caches 244 px.
				topMargin -= dimension + margin
			}
			extraTop[viewMode.ordinal] = topMargin
		}
		return topMargin
	}

	/**
	 * Called when item of media list clicked.
	 *
	 * @param viewMode [ViewMode] of the section.
	 * @param holder [TouchableViewHolder] of clicked item.
	 * @param mediaInfo [MediaInfo] of clicked item.
	 * @return Whether the click is handled or not.
	 */
	override fun onMediaClick(viewMode: ViewMode, holder: TouchableViewHolder, mediaInfo: MediaInfo): Boolean {
		// Check current view mode.
		(activity as? EntryActivity)?.let { entryActivity ->
			val mode = entryActivity.getProperty(EntryActivity.viewModeProperty)
			// The click is refused only when the host is EntryActivity and its view mode is not
			// MEDIA_SEARCH. Under any other activity the check is skipped.
			if (mode != EntryViewMode.MEDIA_SEARCH) {
				Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, current view mode is $mode")
				return false
			}
		}

		// Clear focus from search text when media clicked.
		searchTextView?.takeIf { it.isFocused }?.let {
			Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, clear focus from search text")
			it.clearFocus()
		}

		return super.onMediaClick(viewMode, holder, mediaInfo)
	}

	// Called when fragment restored.
	override fun setupMediaListContainer(view: ViewGroup, savedInstanceState: Bundle?) {
		super.setupMediaListContainer(view, savedInstanceState)
		updateKeywordsPanelPosition(false)
	}

	/**
	 * Called when activity of this fragment return result.
	 *
	 * @param requestCode Request code.
	 * @param resultCode Result code.
	 * @param data Result data.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only results for this class's filmstrip request code are handled. A missing media_key is
		// just logged.
		if (requestCode == filmstripRequestCode) {  // Check request code.
			// Get media item from intent data.
			val key = data?.getParcelableExtra("media_key", MediaKey::class.java)
			if (key != null) {
				if (Logger.verbose) Log.println(Log.VERBOSE, LogTags.galleryTag(logTag), "onActivityResult, media returned from filmstrip: $key")
				// Scroll selected item into view.
				scrollToMedia(key)
			} else Log.println(Log.WARN, LogTags.galleryTag(logTag), "onActivityResult, no media returned from filmstrip")
		}
	}

	/**
	 * View model will be bound when view is created.
	 *
	 * @param viewModel View model.
	 */
	override fun bindViewModel(viewModel: MediaSearchViewModel) {
		// Bind to media grid.
		super.bindViewModel(viewModel)

		// Observe event.
		addCloseable(viewModel.subscribe(MediaSearchViewModel.keywordsBaseChangedKey, MediaSearchCallback(this, 0)))

		// Observe property.
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey, MediaSearchObserver(this, 1)))
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canCopySelectedMediaKey, MediaSearchObserver(this, 2)))
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey, MediaSearchObserver(this, 3)))
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey, MediaSearchObserver(this, 4)))
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canShareSelectedMediaKey, MediaSearchObserver(this, 5)))
		addCloseable(viewModel.observeProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey, MediaSearchObserver(this, 6)))
		addCloseable(viewModel.observeProperty(MediaSearchViewModel.maxKeywordCountReached, MediaSearchObserver(this, 7)))
		addCloseable(viewModel.observeProperty(MediaSearchViewModel.searchingMedia, MediaSearchObserver(this, 8)))
		// Every subscription is passed to addCloseable, which ties its lifetime to the fragment.
		addCloseable(viewModel.observeProperty(MediaSearchViewModel.resultMediaCount, StateObserverCallback(5, this, viewModel)))

		// Observe list changes.
		val changedEvent = ListEvents.CHANGED
		addCloseable(viewModel.keywords.subscribe(changedEvent, ContextCallback(12, viewModel, this)))
		addCloseable(viewModel.faceSuggestions.subscribe(changedEvent, MediaSearchCallback(this, 1)))
		addCloseable(viewModel.locationSuggestions.subscribe(changedEvent, MediaSearchCallback(this, 2)))
		addCloseable(viewModel.suggestedKeywords.subscribe(changedEvent, MediaSearchCallback(this, 3)))

		// Apply cached keywords.
		applyPendingKeywords()

		// Bind property.
		bindProperty(viewModel, MediaSearchViewModel.resultMediaCount, resultMediaCountProperty)
	}

	/**
	 * @param viewMode [ViewMode] of the section.
	 * @param mediaListView [RecyclerView] of list.
	 * @param position Item position.
	 * @param selectionChangeCount Change amount; its sign gives the scroll direction.
	 * @param isDeselecting Flag passed to super.
	 */
	fun onSelectionChangedForAnimation(
		viewMode: ViewMode,
		mediaListView: RecyclerView,
		position: Int,
		selectionChangeCount: Int,
		isDeselecting: Boolean,
	) {
		verifyAccess()
		// The sign of selectionChangeCount sets the direction. 0 counts as -1. The direction is
		// recorded only during a user scroll and is consumed when scrolling ends.
		if (getProperty(isUserScrollingProperty)) {
			pendingScrollDirection = if (selectionChangeCount > 0) 1 else -1
		}
			// The toolbar follows the scroll only during a user scroll, outside selection mode,
			// and when no scroll reset is active.
			if (!getProperty(isScrollResetProperty) && getProperty(SelectableMediaListFragment.selectionMode) === SelectionMode.NONE && getProperty(isUserScrollingProperty) && toolbarContainer != null) {
			(activity as? BaseActivity)?.let { activity ->
					val smoothDistance = -(getProperty(toolbarScrollOffsetProperty) as Number).toFloat()
					if (ToolbarAnimator.scrollToolbar(
							activity,
							toolbarContainer!!,
							selectionChangeCount.toFloat(),
							smoothDistance
						)
					) {
					// The panel position and search bar translation are refreshed only when
					// ToolbarAnimator actually moved the toolbar.
					updateKeywordsPanelPosition(false)
					refreshSearchBarTranslation()
				}
			}
		}
	}

	 /**
	  * Called when fragment attached to activity.
	  * @param context Activity which contains the fragment.
	  */
	 override fun onAttach(context: FragmentActivity) {
		 super.onAttach(context)
		 val entryActivity = context as? EntryActivity
		 if (entryActivity != null) {
			 // The view-mode observer is registered only when the host is an EntryActivity.
			 addCloseable(entryActivity.observeProperty(EntryActivity.viewModeProperty, MediaSearchObserver(this, 0)))
		 }
	 }

	 /**
	   * Called when item of media list long-clicked.
	   *
	   * @param viewMode [ViewMode] of the section.
	   * @param holder [TouchableViewHolder] of long-clicked item.
	   * @param mediaInfo [MediaInfo] of clicked item.
	   * @return Whether the long click is handled or not.
	   */
	override fun onMediaLongClick(viewMode: ViewMode, holder: TouchableViewHolder, mediaInfo: MediaInfo): Boolean {
		(activity as? EntryActivity)?.let { entryActivity ->
			val mode = entryActivity.getProperty(EntryActivity.viewModeProperty)
			// This uses the same view-mode gate as onMediaClick.
			if (mode != EntryViewMode.MEDIA_SEARCH) {
				Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaLongClick, current view mode is $mode")
				return false
			}
		}
		return super.onMediaLongClick(viewMode, holder, mediaInfo)
	}

	// Called when fragment created.
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Initialize.
		putPropertyValue(headerVisibleProperty, true)
		// Apply cached keywords.
		applyPendingKeywords()
	}

	// Called to create view.
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
		return inflater.inflate(R.layout.fragment_media_search, container, false)
	}

	// Called to compute alpha values.
	override fun calculateTransitionAlphas(fromMode: ViewMode, toMode: ViewMode, fromMedia: MediaTransitionItem, toMedia: MediaTransitionItem, progress: Float, alpha: FloatArray) {
		// Alpha is fixed at 1 for the first element and 0 for the second, regardless of mode,
		// media or progress.
		alpha[0] = 1f
		alpha[1] = 0f
	}

	// Called when destroying view.
	override fun onDestroyView() {
		// Clear search bar references.
		searchBarContainer = null
		searchClearButton = null
		addKeywordMenuItem = null
		selectAllMenuItem = null
		shareMenuItem = null

		// Clear keywords panel references.
		searchTextView = null
		keywordSuggestionAdapter = null
		keywordsPanel = null
		(keywordsRecyclerView?.adapter as? Closeable)?.close()
		keywordsRecyclerView = null
		keywordsScrollView = null
		resultListContainer = null
		footerBarContainer = null
		(suggestionRecyclerView?.adapter as? Closeable)?.close()
		suggestionRecyclerView = null

		// Close history adapter.
		(historyRecyclerView?.adapter as? Closeable)?.close()
		historyRecyclerView = null

		// Clear Toolbar references.
		toolbarContainer = null
		deleteMenuItem = null
		moreMenuItem = null
		renameMenuItem = null

		// References are cleared before super.onDestroyView runs.
		super.onDestroyView()
	}

	/**
	 * Called when [MediaList] is bound to list view.
	 *
	 * @param viewMode [ViewMode] of the list.
	 * @param mediaList Bound [MediaList].
	 * @param mediaListView Bound list view.
	 */
	override fun setupMediaListView(viewMode: ViewMode, mediaList: MediaList, mediaListView: RecyclerView) {
		super.setupMediaListView(viewMode, mediaList, mediaListView)

		// Keep current padding [paddingLeft, paddingTop, paddingRight, paddingBottom] as system insets.
		systemInsets[viewMode.ordinal] = Insets.of(mediaListView.paddingLeft, mediaListView.paddingTop, mediaListView.paddingRight, mediaListView.paddingBottom)
		// 禁用 clipToPadding
		mediaListView.setClipToPadding(false)
		// Update padding of media list.
		updateResultListPadding(viewMode, mediaListView)
	}

	/**
	 * Called when user touched media list.
	 *
	 * @param viewMode [ViewMode] of the list.
	 * @param mediaListView Touched list view.
	 * @param ev [MotionEvent].
	 */
	override fun onTouchOnMediaListView(viewMode: ViewMode, mediaListView: RecyclerView, ev: MotionEvent) {
		// Focus is taken on ACTION_DOWN, which pulls it away from the search text as soon as the
		// user touches the list.
		if (ev.action == MotionEvent.ACTION_DOWN) mediaListView.requestFocus()
		super.onTouchOnMediaListView(viewMode, mediaListView, ev)
	}

	/**
	 * Open filmstrip view.
	 *
	 * @param mediaInfo [MediaInfo] to display.
	 * @param sharedView [Drawable] passed to filmstrip.
	 * @return Whether filmstrip view is opened or not.
	 */
	override fun bindThumbnail(mediaInfo: MediaInfo, sharedView: Drawable?) : Boolean {
		// Check activity.
		val activity = activity
		if (activity == null) {
			Log.println(Log.ERROR, LogTags.galleryTag(logTag), "openFilmstrip, activity not found")
			return false
		}

		// Check view model.
		val viewModel = viewModel
		if (viewModel == null) {
			Log.println(Log.ERROR, LogTags.galleryTag(logTag), "openFilmstrip, view-model is not bound yet")
			return false
		}
		// Open filmstrip view.
		val isEntryActivity = activity is EntryActivity
			val mediaSetKey = MediaSetKey.ALL
		if (isEntryActivity) {
			val method = activity as EntryActivity
				method.openMediaSetFilmstrip(
				mediaSetKey,
				viewModel.getProperty(MediaGridViewModel.mediaSortKeyKey) as SortKey,
				viewModel.getProperty(MediaGridViewModel.mediaSortDirectionKey) as SortOrder,
				mediaInfo.key, sharedView, viewModel.thumbnailCache
			)
		} else {
			Log.println(Log.WARN, LogTags.galleryTag(logTag), "openFilmstrip, use activity, media: ${mediaInfo.key}")
			val intent = FilmstripIntents.createFilmstripIntent(requireContext(), mediaSetKey, mediaInfo.key)
			// Open filmstrip in activity.
			activity.startActivityFromFragment(this, intent, filmstripRequestCode)
		}
		return true
	}

	// Called to resume view.
	override fun onResume() {
		super.onResume()

		// Request focus on search text when resumed with empty keywords.
		viewModel?.let { vm ->
			if (vm.keywords.isEmpty()) {
				searchTextView?.takeIf { it.visibility == View.VISIBLE }?.let { tv ->
					tv.requestFocus()
					clearTimer.postIfAbsent(100L)
				}
			}
		}
	}

	// Called to save state of view.
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Save current displayed text as pending partial keyword.
		val partialText: CharSequence? = searchTextView?.text ?: null
		// Blank text is not saved, so a restore never brings back whitespace only.
		if (partialText != null && !partialText.isBlank()) outState.putCharSequence("partial_keyword", partialText)
		// 保存提示显示状态
		if (searchHintView?.visibility == View.VISIBLE) {
			outState.putBoolean("is_search_result_hint_visible", true)
		}
	}

	fun dismissFilmstrip() {
		(activity as? EntryActivity)?.dismissFilmstrip(false)
	}

	// Called when view created.
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Keywords panel.
		val panel = view.requireViewById<View>(2131362096)
		panel.addOnLayoutChangeListener(MediaSearchLayoutListener(this, 2))
		val scrollView = panel.requireViewById<HorizontalScrollView>(2131362099)
		scrollView.setOnScrollChangeListener(KeywordsScrollListener(this))
		keywordsScrollView = scrollView
		val keywordsContainer = panel.requireViewById<View>(2131362097)
		val gestureDetector = GestureDetector(requireContext(), SearchGestureListener(this, keywordsContainer))
		keywordsContainer.setOnTouchListener(GestureTouchListener(this, gestureDetector))
		val keywordsView = panel.requireViewById<RecyclerView>(2131362098)
		keywordsView.adapter = SearchItemAdapter(this, requireViewModel().keywords, 0)
		keywordsView.itemAnimator = null
		keywordsView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
		keywordsView.visibility = if (viewModel?.keywords?.isNotEmpty() == true) View.VISIBLE else View.GONE
		keywordsRecyclerView = keywordsView
		updateResultListWidth()

		// Search text, height scaled by font scale.
		val textView = panel.requireViewById<AutoCompleteTextView>(2131362094)
		val verticalPadding = textView.paddingTop + textView.paddingBottom
		val layoutParams = textView.layoutParams
		// This assumes layoutParams.height is a fixed pixel value. Only the text area is scaled
		// and the padding is kept. Example: height 48 with padding 16 at font scale 1.3 gives 32 ×
		// 1.3 = 41.6, truncated to 41, plus 16, which is 57.
		val textHeight = (textView.layoutParams.height - verticalPadding).toFloat()
		val fontScale = context?.resources?.configuration?.fontScale ?: 1f
		layoutParams.height = (textHeight * fontScale).toInt() + verticalPadding
		// A threshold of 1 shows suggestions after the first typed character.
		textView.threshold = 1
		textView.addTextChangedListener(SearchTextWatcher(this))
		textView.setAdapter(SearchSuggestionAdapter(textView, this).also { keywordSuggestionAdapter = it })
		textView.setOnEditorActionListener(SearchEditorActionListener(this))
		textView.onFocusChangeListener = SearchFocusChangeListener(textView, this)
		textView.onItemClickListener = SearchItemClickListener(textView, this)
		textView.setOnKeyListener(SearchKeyListener(textView, this))
		textView.onItemSelectedListener = SearchItemSelectedListener(textView, this)
		// Once the keyword limit is reached, the text box is hidden and saved partial text is not
		// restored.
		if (viewModel?.getProperty(MediaSearchViewModel.maxKeywordCountReached) == true) {
			Log.println(Log.WARN, LogTags.galleryTag(logTag), "onViewCreated, maximum number of keywords reached")
			textView.visibility = View.GONE
		} else if (savedInstanceState != null) {
			savedInstanceState.getCharSequence("partial_keyword")?.let {
				textView.setText(it, TextView.BufferType.NORMAL)
			}
		}
		searchTextView = textView

		// Search bar.
		val searchBar = panel.requireViewById<View>(2131361916)
		searchBar.visibility = if (viewModel?.keywords?.isNotEmpty() == true) View.VISIBLE else View.GONE
		searchBar.requireViewById<View>(2131361915).setOnClickListener(FragmentClickListener(2, this))
		searchClearButton = searchBar.requireViewById(2131361917)
		searchBarContainer = searchBar
		// These timers start with the view, so the result count and search bar states catch up
		// after creation.
		resultMediaCountTimer.schedule()
		searchBarTimer.schedule()
		keywordsPanel = panel

		// Suggestion and history lists.
		val resultContainer = view.requireViewById<View>(2131362100)
		val suggestionView = resultContainer.requireViewById<RecyclerView>(2131362261)
		suggestionView.adapter = SearchItemAdapter(this, 1)
		suggestionView.itemAnimator = null
		suggestionView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
		// Suggestions and history each get a touch listener, and both adapters are closed in
		// onDestroyView.
		suggestionView.scrollToPosition(0)
		suggestionView.addOnItemTouchListener(ListTouchListener(suggestionView, 0))
		suggestionRecyclerView = suggestionView
		val historyView = resultContainer.requireViewById<RecyclerView>(2131362320)
		historyView.adapter = SearchItemAdapter(this, 3)
		historyView.itemAnimator = null
		historyView.layoutManager = FlexboxLayoutManager(requireContext())
		historyView.addOnItemTouchListener(ListTouchListener(historyView, 1))
		historyRecyclerView = historyView
		resultListContainer = resultContainer
		keywordsTimer.schedule()

		// Toolbars.
		val container = view.requireViewById<ToolbarContainer>(2131362434)
		container.addOnLayoutChangeListener(MediaSearchLayoutListener(this, 1))
		container.setStateChangedListener(ContextCallback(11, this, container))
		val toolbar = container.requireViewById<Toolbar>(2131362433)
		toolbar.loadMenu(2131689481)
		toolbar.menu?.findItem(2131362400)?.let { item ->
			item.isVisible = !(GalleryApplication.instance != null)
		}
		toolbar.setOnMenuItemClickListener(ToolbarMenuClickListener(this, 0))
		searchToolbar = toolbar
		val selectionBar = container.requireViewById<Toolbar>(2131362150)
		selectionBar.loadMenu(2131689472)
		selectionBar.setOnMenuItemClickListener(ToolbarMenuClickListener(this, 1))
		selectionToolbar = selectionBar
		toolbarContainer = container
		updateToolbarVisibility(false)

		// Footer bar.
		val footerContainer = view.requireViewById<FooterBarContainer>(2131362149)
		footerContainer.addOnLayoutChangeListener(MediaSearchLayoutListener(this, 0))
		val footerBar = footerContainer.requireViewById<FooterBar>(2131362148)
		footerBar.loadMenu(2131689480)
		footerBar.menu?.let { menu ->
			addKeywordMenuItem = menu.findItem(2131361863)
			menu.findItem(2131361937)?.isVisible = false
			selectAllMenuItem = menu.findItem(2131361957)
			shareMenuItem = menu.findItem(2131362066)
			menu.findItem(2131361958)?.isVisible = false
			deleteMenuItem = menu.findItem(2131362174)
			menu.findItem(2131362276)?.isVisible = false
			moreMenuItem = menu.findItem(2131362333)
			renameMenuItem = menu.findItem(2131362336)
		}
		footerBar.setMenuItemClickListener(MenuItemClickHandler(this, 4))
		footerBarContainer = footerContainer
		updateFooterMenu(false)

		// Search result hint.
		searchHintView = view.requireViewById(2131362277)
		// A restored visible hint is shown at once, and the suggestion timer is flushed instead of
		// being scheduled again.
		if (savedInstanceState != null && savedInstanceState.getBoolean("is_search_result_hint_visible")) {
			suggestionTimer.cancelAndRun()
			updateResultHint(true)
		} else {
			suggestionTimer.schedule()
		}
		waitForWindowInsetsAsync(this).addContinuation(MediaSearchTask(this, 0))
	}

	override fun getFilmstripFragment(): FilmstripFragment? {
		val entryActivity = activity as? EntryActivity ?: return null
		return entryActivity.getFragment(EntryViewMode.MEDIA_SET_FILMSTRIP) as FilmstripFragment?
	}

	// 更新列表padding：保留原 paddingLeft 和 paddingRight，在搜索栏下方和FooterBar上方添加额外padding
	fun updateResultListPadding(viewMode: ViewMode, recyclerView: RecyclerView) {
		val viewHeight = view?.height ?: 0
		val mainInsets = systemInsets[viewMode.ordinal]
		val top = mainInsets?.top ?: 0
		// Top padding is the base inset plus the toolbar container's bottom plus the keywords
		// panel height.
		val topPadding = top + (toolbarContainer?.bottom ?: 0) + (keywordsPanel?.height ?: 0)
		// 选择模式下：底部增加 (viewHeight - FooterBar.top)
		val fullInsets = systemInsets[viewMode.ordinal]
		val bottomIns = (fullInsets?.bottom ?: 0) +
			if (getProperty(SelectableMediaListFragment.selectionMode) !== SelectionMode.NONE)
				// In selection mode the footer's covered area is added. Example: a view height of
				// 2000 with the footer top at 1850 adds 150. With no footer, top defaults to
				// viewHeight and adds 0.
				viewHeight - (footerBarContainer?.top ?: viewHeight)
			else 0
		// 横向导航栏：底部增加导航栏高度
		val bottomPadding = if (getProperty(fullSizeNavigationBarProperty) && getProperty(horizontalNavigationBarProperty)) {
			// The navigation bar height is added only when it is both full size and horizontal.
			bottomIns + (getProperty(navigationBarSizeProperty) as Number).toInt()
		} else bottomIns
		// 保留原 paddingLeft 和 paddingRight
		setMediaListPadding(viewMode, recyclerView.paddingLeft, topPadding, recyclerView.paddingRight, bottomPadding)
	}

	// 计算媒体列表顶部偏移（关键词面板底部相对于列表容器，至少为状态栏高度）
	fun updateKeywordsPanelPosition(update4RecyclerView: Boolean) {
		val listContainer = mediaListContainer ?: return
		listContainer.getLocationInWindow(locationBuffer)
		val panel = keywordsPanel
		var panelBottom = 0
		if (panel != null) {
			if (panel.visibility == View.VISIBLE) {
				// A hidden panel adds nothing but its window Y, so the list starts at the status
				// bar or the container top.
				panelBottom = panel.height + MathUtil.round(panel.translationY)
			}
			panelBottom += locationBuffer[1]
		}
		// Example: container Y 100, panel height 150, translationY 80. The bottom is 150 + 80 +
		// 100 = 330, and max(status bar, 330) − 100 = 230. With no panel, the result is the status
		// bar size minus the container Y.
		val panelRelY = Math.max((getProperty(statusBarSizeProperty) as Number).toInt(), panelBottom) - locationBuffer[1]
		setProperty(mediaListTopOffsetProperty, panelRelY)
		// The offset is stored every time but applied only while resumed and idle: no scroll
		// animation, no selection, no user scroll, no pending layout, and no search closing.
		if (getProperty(resumedProperty) && !getProperty(isScrollAnimatingProperty)
			&& getProperty(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE
			&& !getProperty(isUserScrollingProperty) && !hasPendingLayout() && !isSearchClosing) {
			applyMediaListTopOffset(if (update4RecyclerView) SCROLL_ANIMATION_DURATION else 0L)
		}
	}

	fun refreshSearchBarTranslation() {
		updateSearchBarTranslation(isSearchFocused)
	}

	// 更新关键词面板（含搜索框）Y位置：不小于状态栏高度
	fun updateSearchBarTranslation(refreshKeywordTranslation: Boolean) {
		val panel = keywordsPanel ?: return
		val container = toolbarContainer
		val toolbarBottom = if (container != null) container.translationY + container.bottom else 0f
		// The panel sits under the toolbar's current visual bottom, but never above the status
		// bar.
		panel.translationY = kotlin.math.max((getProperty(statusBarSizeProperty) as Number).toInt().toFloat(), toolbarBottom)
		updateKeywordsPanelPosition(refreshKeywordTranslation)
	}

	// 更新关键词列表宽度为测量宽度
	fun updateResultListWidth() {
		keywordsRecyclerView?.takeIf { it.visibility == View.VISIBLE }?.let { recyclerView ->
			recyclerView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			)
			val contentWidth = recyclerView.measuredWidth
			// Layout is requested only when the measured width differs, which avoids layout loops
			// from repeated calls.
			recyclerView.layoutParams.takeIf { it.width != contentWidth }?.let { lp ->
				lp.width = contentWidth
				recyclerView.requestLayout()
			}
		}
	}

	// 更新 resultListContainer 的顶部外边距
	fun updateResultListMargin() {
		val container = resultListContainer ?: return
		(container.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
			params.topMargin = ((toolbarContainer?.bottom ?: (getProperty(statusBarSizeProperty) as Number).toInt()) + (keywordsPanel?.height ?: 0))
		}
		container.requestLayout()
	}

	// 切换选择工具栏/搜索工具栏，并展开或收起工具栏容器
	fun updateToolbarVisibility(animate: Boolean) {
		val vm = viewModel ?: return
		val isSelecting = vm.getProperty(SelectableMediaListViewModel.selectionModeKey) !== SelectionMode.NONE
		if (isSelecting) {
			selectionToolbar?.let {
				// In selection mode the search toolbar is hidden only if the selection toolbar
				// exists.
				it.title = getString(R.string.media_grid_selection_title, vm.getProperty(SelectableMediaListViewModel.selectedMediaCountKey))
				it.visibility = View.VISIBLE
				searchToolbar?.visibility = View.GONE
			}
		} else {
			selectionToolbar?.visibility = View.GONE
			searchToolbar?.visibility = View.VISIBLE
		}
		// The toolbar collapses only in full screen with keywords present. Otherwise it always
		// expands.
		val shouldAnimateToHide = getProperty(isFullScreenProperty) && vm.keywords.isNotEmpty()
		if (shouldAnimateToHide) {
			toolbarContainer?.collapse(animate, MediaSearchTask(this, 1))
		} else {
			toolbarContainer?.expand(animate, MediaSearchTask(this, 2))
		}
		// Animated changes rely on the container callbacks. Instant changes refresh the search bar
		// translation here.
		if (!animate) refreshSearchBarTranslation()
	}

	// 更新底部菜单：选择模式下更新菜单项，否则隐藏
		fun updateFooterMenu(animate: Boolean) {
		val viewModel = viewModel ?: return

		// Outside selection mode, shareMenuItem and renameMenuItem keep their last visibility.
		// Only the other items and the footer are hidden.
		if (viewModel.getProperty(SelectableMediaListViewModel.selectionModeKey) !== SelectionMode.NONE) {
			val canShare = viewModel.getProperty(SelectableMediaListViewModel.canCopySelectedMediaKey) as Boolean
			addKeywordMenuItem?.apply {
				isEnabled = canShare
				isVisible = true
			}
			selectAllMenuItem?.apply {
				isEnabled = viewModel.getProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey) as Boolean
				isVisible = true
			}
			shareMenuItem?.apply {
				isEnabled = viewModel.getProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey) as Boolean
				// The share item is shown only after media synchronization has completed.
				isVisible = viewModel.hasMediaSynchronizationCompleted()
			}
			deleteMenuItem?.apply {
				isEnabled = viewModel.getProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey) as Boolean
				isVisible = true
			}
			moreMenuItem?.apply {
				isEnabled = viewModel.getProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey) as Boolean
				isVisible = true
			}
			renameMenuItem?.apply {
				isEnabled = viewModel.getProperty(SelectableMediaListViewModel.canShareSelectedMediaKey) as Boolean
				isVisible = true
			}
				if (getProperty(isFullScreenProperty)) footerBarContainer?.hide(animate)
				else footerBarContainer?.show(animate)
		} else {
			addKeywordMenuItem?.isVisible = false
			selectAllMenuItem?.isVisible = false
			deleteMenuItem?.isVisible = false
			footerBarContainer?.hide(animate)
			moreMenuItem?.isVisible = false
		}
	}


	// 更新搜索结果提示显示
	// 搜索中且无结果：延迟 1s 显示
	// 搜索完成、结果为0、关键词非空：延迟 100ms 显示
	// immediately 为 true 时立即显示
	fun updateResultHint(immediately: Boolean) {
		val hintView = searchHintView ?: return
		val vm = viewModel
		if (vm == null) {
			hintView.visibility = View.GONE
			return
		}
		// 初始化或使用现有的hintHideTimer
		val timer = hintHideTimer ?: ScheduledRunnable(MediaSearchRunnable(this, 1)).also { hintHideTimer = it }
		val isSearching = vm.getProperty(MediaSearchViewModel.searchingMedia) as Boolean
		val resultCount = vm.getProperty(MediaSearchViewModel.resultMediaCount) as Int
		val hasKeywords = vm.keywords.isNotEmpty()
		// While searching with no results, the hint appears after 1 s. After a search ends with
		// keywords and no results, it appears after 100 ms. Results, or no keywords, hide it at
		// once.
		if (isSearching) {  // 搜索中
			if (resultCount > 0) {
				// 有结果，隐藏提示
				timer.cancel()
				hintView.visibility = View.GONE
			} else {
				// 0结果
				if (immediately) {
					timer.cancel()
					hintView.setText(R.string.search_result_hint_searching)
					hintView.visibility = View.VISIBLE
				} else {
					timer.postIfAbsent(1000L)
				}
			}
		} else if (resultCount == 0 && hasKeywords) {  // 搜索完成且无结果
			if (immediately) {
				timer.cancel()
				hintView.setText(R.string.search_result_hint_no_results)
				hintView.visibility = View.VISIBLE
			} else {
				timer.postIfAbsent(100L)  // 100毫秒延迟
			}
		} else {  // 其他情况（有结果、无关键词等），立即隐藏，不显示提示
			timer.cancel()
			hintView.visibility = View.GONE
		}
	}

	// Commit pending partial keyword text as keyword chip.
	fun commitPartialKeyword() {
			val text = searchTextView?.text ?: return
			val vm = viewModel
			// When the keyword is rejected, the typed text stays in the box so it is not lost.
			if (vm == null || !vm.addKeyword(text)) {
				Log.println(Log.ERROR, LogTags.galleryTag(logTag), "commitPartialKeyword, unable to add keyword")
				return
			}
			// The text is cleared only after addKeyword succeeded.
			searchTextView?.text = null
	}

	/**
	 * Apply cached keywords to view-model.
	 */
	fun applyPendingKeywords() {
		val vm = viewModel ?: return
		// An empty pending list leaves the current keywords untouched. Otherwise they are replaced
		// in full, and the list is cleared even if some adds failed.
		if (pendingKeywords.isEmpty()) return
		vm.clearKeywords()
		for (keyword in pendingKeywords) {
			if (vm.addKeyword(keyword)) {
				Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "applyKeywords, add keyword: $keyword")
			}
		}
		pendingKeywords.clear()
	}

	// Clear search text and keywords.
	fun clearSearchText() {
		// The reset runs before the text and keywords are cleared. Focus returns to the box only
		// when resumed and the box is visible.
		FragmentUtils.reset(this)
		// 清除文本
		searchTextView?.apply {
			text = null
			// fragment处于resumed状态且输入框可见时，重新请求焦点
			if (getProperty(resumedProperty) && searchTextView?.visibility == View.VISIBLE) {
				searchTextView?.requestFocus()
			}
		}
		// 清除所有已选关键词
		viewModel?.clearKeywords()
		// The delayed clear runs 100 ms later, unless one is already pending.
		clearTimer.postIfAbsent(100L)
	}
}
