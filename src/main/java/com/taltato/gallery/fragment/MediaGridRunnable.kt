/*
 * Carries out one of the fragment's deferred UI steps, chosen by an integer action code each time
 * the runnable runs: progress dialogs, layout requests and flag resets, making the list follow the
 * fast-scroll thumb, the fast-scroll date label, view-holder preparation and thumbnail
 * pre-decoding. The cases read and write state kept on the fragment, such as property values,
 * per-view-mode arrays indexed by ViewMode ordinal, reused refs and pooled arrays, so they must
 * run on the thread that owns the fragment's views. Some cases keep themselves going by
 * rescheduling the fragment's own tasks (holder preparation, pre-decoding). The date-label fade-in
 * instead hands a new instance with action 8 to its animator. The private extensions at the bottom
 * map the names used here onto members of the fragment, view model and holders.
 */
package com.taltato.gallery.fragment

import app.gallery.ui.MediaGridViewHolder as MediaViewHolder
import app.gallery.ui.ViewScrapPool as PreparedViewPool
import app.gallery.ui.ScreenThumbnailHolder as SubHeaderViewHolder
import app.gallery.ui.TagLabelHolder as TimeGroupHeaderViewHolder
import app.gallery.ui.ViewItemHolder as TimeSectionViewHolder
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.collection.TaskUtils as LogTags
import app.collection.LogConfig as Logger
import app.media2.MediaInfo2 as Media
import app.gallery.filter.SelectionMode
import app.gallery.filter.MediaSectionHeader as TimeGroup
import app.gallery.filter.ViewState as TimeSection
import app.gallery.filter.ViewMode2 as ViewMode
import app.task.CancellationSource as DecodingTask
import task.ScheduledTask
import app.util.MediaUtils
import util.TagUtils
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Runs one of the deferred actions of [MediaGridFragment], selected by [action].
 */
class MediaGridRunnable(
	@JvmField val fragment: MediaGridFragment<*>,
	@JvmField val action: Int
) : Runnable {

	/**
	 * Each action code is handled on its own and the runnable keeps no state beyond its two
	 * fields, so one instance can be posted or scheduled again and again; every code above 20
	 * falls into the last branch.
	 */
	override fun run() {
		when (action) {
			// Show restoration progress dialog
			0 -> {
				// Cases 0 and 1 differ only in their property keys, dialog class and listener
				// class; the guards run in this order, and each failing one returns before any
				// dialog is created, all but the existing-dialog check logging first.
				val viewModel = fragment.viewModel as MediaViewModel?
				if (viewModel == null) {
					app.util.StringFormatter.log(fragment, 6, "showMediaRestorationProgress, no view-model")
					return
				}
				// The flag is cast straight to Boolean, so the property must hold a non-null
				// Boolean; when no restoration is running nothing is shown.
				if (!(viewModel.getPropertyValue(MediaViewModel.isRestoringMediaProperty) as Boolean)) {
					app.util.StringFormatter.log(fragment, 5, "showMediaRestorationProgress, no on-going media operation")
					return
				}
				// A non-null ref means an earlier run already showed or queued a dialog, so this
				// check keeps repeated runs from stacking duplicate dialogs.
				val dialogRef = fragment.mediaRestorationProgressDialogRef
				if (dialogRef.value != null) {
					return
				}
				val fragmentManager = fragment.activity?.supportFragmentManager
				if (fragmentManager == null) {
					app.util.StringFormatter.log(fragment, 6, "showMediaRestorationProgress, no fragment manager")
					return
				}
				app.util.StringFormatter.log(fragment, 3, "showMediaRestorationProgress")
				// Built through reflection, so the dialog class needs a public no-argument
				// constructor and the listener class a public constructor taking a MediaFragment,
				// which receives this fragment; otherwise the lookup throws.
				val dialog = MediaRestorationProgressDialogFragment::class.java.getConstructor().newInstance()
				val tag = TagUtils.newTag()
				dialog.cancellationListener = MediaFragment.MediaRestorationCancellationListener::class.java
					.getConstructor(MediaFragment::class.java).newInstance(fragment)
				// Both counts are set before the dialog is shown or queued, so it opens with the
				// current progress, e.g. total 40 and completed 12.
				dialog.setTotalCount(viewModel.getPropertyValue(MediaViewModel.totalRestoringMediaCountProperty) as Int)
				dialog.setCancelable(true)
				dialog.setCompletedCount(viewModel.getPropertyValue(MediaViewModel.restoredMediaCountProperty) as Int)
				// While the fragment is starting, the dialog is not shown yet but stored in
				// pendingDialogs under its fresh tag, so whatever later drains that map can show
				// it under the same tag.
				if (!fragment.isStarting) {
					dialog.show(fragmentManager, tag)
				} else {
					// Shown once the fragment has started
					Log.println(5, LogTags.galleryTag(fragment.logName),
						"showMediaRestorationProgress, show dialog later when starting, tag: $tag")
					// The map is created on first need and stored back on the fragment, so dialogs
					// queued later share it.
					var pendingDialogs = fragment.pendingDialogs
					if (pendingDialogs == null) {
						pendingDialogs = HashMap()
						fragment.pendingDialogs = pendingDialogs
					}
					pendingDialogs[tag] = dialog
				}
				// Set in both branches, so a queued dialog also counts as present for the guard
				// above.
				dialogRef.value = dialog
			}
			// Show deletion progress dialog
			1 -> {
				val viewModel = fragment.viewModel as MediaViewModel?
				if (viewModel == null) {
					app.util.StringFormatter.log(fragment, 6, "showMediaDeletionProgress, no view-model")
					return
				}
				if (!(viewModel.getPropertyValue(MediaViewModel.isDeletingMediaProperty) as Boolean)) {
					app.util.StringFormatter.log(fragment, 5, "showMediaDeletionProgress, no on-going media operation")
					return
				}
				// Same guard sequence as case 0, using the deletion property keys, dialog and
				// listener.
				val dialogRef = fragment.mediaDeletionProgressDialogRef
				if (dialogRef.value != null) {
					return
				}
				val fragmentManager = fragment.activity?.supportFragmentManager
				if (fragmentManager == null) {
					app.util.StringFormatter.log(fragment, 6, "showMediaDeletionProgress, no fragment manager")
					return
				}
				app.util.StringFormatter.log(fragment, 3, "showMediaDeletionProgress")
				val dialog = MediaDeletionProgressDialogFragment::class.java.getConstructor().newInstance()
				val tag = TagUtils.newTag()
				dialog.cancellationListener = MediaFragment.MediaDeletionCancellationListener::class.java
					.getConstructor(MediaFragment::class.java).newInstance(fragment)
				dialog.setTotalCount(viewModel.getPropertyValue(MediaViewModel.totalDeletingMediaCountProperty) as Int)
				dialog.setCancelable(true)
				dialog.setCompletedCount(viewModel.getPropertyValue(MediaViewModel.deletedMediaCountProperty) as Int)
				if (!fragment.isStarting) {
					dialog.show(fragmentManager, tag)
				} else {
					// Shown once the fragment has started
					Log.println(5, LogTags.galleryTag(fragment.logName),
						"showMediaDeletionProgress, show dialog later when starting, tag: $tag")
					var pendingDialogs = fragment.pendingDialogs
					if (pendingDialogs == null) {
						pendingDialogs = HashMap()
						fragment.pendingDialogs = pendingDialogs
					}
					pendingDialogs[tag] = dialog
				}
				dialogRef.value = dialog
			}
			// Cases 2 and 3 both refresh the list state and differ only in the second flag passed.
			2 -> {
				fragment.updateMediaListState(false, false)
			}
			3 -> {
				fragment.updateMediaListState(false, true)
			}
			4 -> {
				// Applies the value VIEW_MODE holds when the runnable runs, not when it was
				// created.
				fragment.applyViewMode(fragment.getPropertyValue(MediaGridFragment.VIEW_MODE))
			}
			5 -> {
				// While IS_LAYOUT_SUSPENDED is set the layout request is dropped, not deferred; a
				// later run of this action is needed to lay the list out.
				if (!fragment.getPropertyValue(MediaGridFragment.IS_LAYOUT_SUSPENDED)) {
					fragment.requestMediaListLayout()
				}
			}
			6 -> {
				fragment.updateFastScroller(true)
			}
			7 -> {
				fragment.putPropertyValue(MediaGridFragment.IS_SCALE_GESTURE_DETECTED, false)
			}
			// Date label fade-in finished
			8 -> {
				// Reached as the end action of the fade-in started in case 19, which sets the
				// state to 3 while the animation runs; 2 marks the fade-in as finished.
				fragment.dateLabelState = 2
			}
			9 -> {
				// The !! makes viewModeTransitionTask a precondition: if it is null this throws
				// after completeViewModeTransition has already run.
				fragment.completeViewModeTransition(false)
				fragment.viewModeTransitionTask!!.schedule(0L)
			}
			// Finish media transition and reveal the thumbnail again
			10 -> {
				// The ?. calls skip a missing transition view, while the thumbnail lookup below
				// still runs.
				fragment.transitionView?.cancelTransition()
				fragment.transitionView?.visibility = View.GONE
				val mediaKey = fragment.transitionMediaKey
				if (mediaKey != null) {
					// A null view model or a key with no media yields no holder and nothing is
					// revealed; only a MediaViewHolder bound to that media (predicate kind 2) gets
					// its alpha set back to 1.
					val viewModel = fragment.viewModel as MediaGridViewModel?
					val media = viewModel?.findMedia(mediaKey)
					val viewHolder = if (media != null) {
						fragment.findViewHolder(fragment.getPropertyValue(MediaGridFragment.VIEW_MODE),
							MediaGridPredicate(media, 2), MediaViewHolder::class.java)
					} else {
						null
					}
					(viewHolder as MediaViewHolder?)?.itemView?.alpha = 1.0f
				}
				// Cleared on every path, so a later run does nothing beyond hiding the transition
				// view.
				fragment.transitionMediaKey = null
			}
			// Scroll the media list to follow the fast scroller thumb
			11 -> {
				val container = fragment.mediaListContainer
				if (container != null) {
					val thumb = fragment.fastScrollThumb
					if (thumb != null) {
						// Thumb travel in pixels is the container height minus its vertical
						// padding minus the thumb height, e.g. 1000 - 0 - 100 = 900; a
						// translationY of 450 then gives a fraction of 0.5.
						val scrollRange = (container.height - container.paddingTop - container.paddingBottom).toFloat() - thumb.height
						val viewMode = fragment.getPropertyValue(MediaGridFragment.VIEW_MODE)
						val scrollFraction = thumb.translationY / scrollRange
						val mediaListView = fragment.mediaListViews[viewMode.ordinal]
						if (mediaListView != null) {
							val layoutManager = mediaListView.layoutManager as? SpannedGridLayoutManager
							if (layoutManager != null) {
								val topLines = fragment.getTopPaddingLines(viewMode) / 2f
								val bottomLines = fragment.getBottomPaddingLines(viewMode) / 2f
								val lineCount = layoutManager.lineCount
								val scrollableLines = max(1.0f, lineCount.toFloat() - topLines - bottomLines)
								val edgeFraction = if (lineCount <= 0) 1.0f else 1.0f / lineCount
								val targetLine: Number = if (scrollFraction < edgeFraction) {
									0
								} else if (scrollFraction > 1.0f - edgeFraction) {
									lineCount - 1
								} else {
									scrollableLines * scrollFraction + topLines
								}
								// The buffer is allocated once with spanCount slots and kept on
								// the fragment, so later runs reuse it; getLinePositions fills it,
								// and the filters below treat -1 as an empty slot.
								var linePositions = fragment.linePositions
								if (linePositions == null) {
									linePositions = IntArray(layoutManager.spanCount)
									fragment.linePositions = linePositions
								}
								if (layoutManager.getLinePositions(linePositions, targetLine.toInt())) {
									val firstPosition = linePositions.firstOrNull { it != -1 } ?: -1
									val lastPosition = linePositions.lastOrNull { it != -1 } ?: -1
									// Takes the middle item of the line from its first and last
									// filled slots, e.g. [40, 41, 42, -1] gives (40 + 42) / 2 =
									// 41.
									val centerPosition = (firstPosition + lastPosition) / 2
									val insets = fragment.mediaListInsets[viewMode.ordinal]
									// A negative top inset pushes the top down by its size; the
									// center lies halfway between that top and the bottom padding
									// edge, e.g. paddingTop 100, no inset and height 1200 give
									// (1200 - 0 + 100) / 2 = 650.
									val top = mediaListView.paddingTop + (if (insets != null) max(0, -insets.top) else 0)
									val centerY = (mediaListView.height - mediaListView.paddingBottom + top) / 2
									val viewHolder = mediaListView.findViewHolderForAdapterPosition(centerPosition)
									if (viewHolder != null) {
										val itemView = viewHolder.itemView
										// Already centered
										if (itemView.top < centerY && itemView.bottom > centerY) {
											return
										}
									}
									fragment.scrollMediaListViewTo(viewMode, mediaListView, centerPosition, 0.5f,
										MediaGridFragment.FAST_SCROLL_ANIMATION)
									return
								}
								// Reached only when getLinePositions reports failure; nothing
								// scrolls in that case.
								Log.println(5, LogTags.galleryTag(fragment.logName),
									"scrollMediaListViewTo, get positions fail, targetLine: $targetLine")
							}
						}
					}
				}
			}
			12 -> {
				MediaFragment.showMediaMovingProgress(fragment)
			}
			13 -> {
				MediaFragment.showMediaCopyingProgress(fragment)
			}
			// Prepare one view holder per view mode, reschedule until enough are prepared
			14 -> {
				// Each run adds at most one holder of view type 0 to each mode's pool, so the work
				// is split across runs that reschedule until every pool reaches its target.
				var isCompleted = true
				for (viewMode in ViewMode.entries) {
					val mediaListView = fragment.mediaListViews[viewMode.ordinal] ?: continue
					// The target is the per-mode count capped at 32; a mode with a target of 0 or
					// less, no list view, or a pool that is not a PreparedViewPool is skipped and
					// does not hold back completion.
					val targetCount = min(32, MediaGridFragment.PREPARED_VIEW_HOLDER_COUNTS[viewMode.ordinal])
					if (targetCount <= 0) {
						continue
					}
					val viewPool = mediaListView.recycledViewPool as? PreparedViewPool ?: continue
					var count = viewPool.getRecycledViewCount(0)
					// With a target of 3 and 1 holder pooled, this run creates the second and,
					// since 2 < 3, reschedules; the next run creates the third and stops. count is
					// incremented first so the trace label and the log show the number after
					// adding.
					if (count < targetCount) {
						count++
						Trace.beginSection("MGF prepare VH [$count/$targetCount]")
						try {
							viewPool.putScrap(fragment.createViewHolder(viewMode, mediaListView, 0), 0)
						} finally {
							Trace.endSection()
						}
						if (Logger.verbose) {
							Log.println(2, LogTags.galleryTag(fragment.logName),
								"prepareViewHolders, view mode: $viewMode, count: $count/$targetCount")
						}
						if (count < targetCount) {
							isCompleted = false
						}
					}
				}
				if (!isCompleted) {
					// Scheduled with no delay; if the task is null, preparation just stops here.
					fragment.viewHolderPreparationTask?.schedule(0L)
				}
			}
			15 -> {
				fragment.normalizeHeaderAndEmptyView()
			}
			16 -> {
				fragment.updateFloatingItemVisibility()
			}
			// Pre-decode thumbnails around the visible range
			17 -> {
				val transitionView = fragment.transitionView
				// Pre-decoding is skipped entirely during a media transition, while fast scrolling
				// or scaling, or before the fragment has started; nothing here reschedules it in
				// those cases.
				if (transitionView != null && transitionView.isTransitioning()) {
					app.util.StringFormatter.log(fragment, 5, "preDecodeThumbnails, skip pre-decoding while transitioning media")
				} else if (!fragment.getPropertyValue(MediaGridFragment.IS_FAST_SCROLLING)
					&& !fragment.getPropertyValue(MediaGridFragment.IS_SCALING)
					&& fragment.getPropertyValue(Fragment.IS_STARTED)) {
					val viewMode = fragment.getPropertyValue(MediaGridFragment.VIEW_MODE)
					val ordinal = viewMode.ordinal
					val mediaList = fragment.mediaLists[ordinal]
					if (mediaList == null) {
						Log.println(5, LogTags.galleryTag(fragment.logName), "preDecodeThumbnails, no media list for $viewMode")
					} else {
						val mediaListView = fragment.mediaListViews[ordinal]
						if (mediaListView == null) {
							Log.println(6, LogTags.galleryTag(fragment.logName), "preDecodeThumbnails, no view for $viewMode")
						} else if (!mediaList.isEmpty()) {
							val firstRef = fragment.firstVisibleViewHolderRef
							val lastRef = fragment.lastVisibleViewHolderRef
							// The budget is three times the visible position span, e.g. holders at
							// positions 10 and 29 give (29 - 10 + 1) * 3 = 60; if the visible
							// holders can't be found it is 0, and a budget below 2 does nothing.
							val count = if (!fragment.findVisibleViewHolders(viewMode, mediaListView, firstRef, lastRef)) {
								0
							} else {
								((lastRef.value!! as RecyclerView.ViewHolder).absoluteAdapterPosition
									- (firstRef.value!! as RecyclerView.ViewHolder).absoluteAdapterPosition + 1) * 3
							}
							if (count >= 2) {
								val startTime = SystemClock.elapsedRealtime()
								// The split follows this mode's last scroll deltas, e.g. for 60:
								// none recorded or both zero gives 30 back and 30 forward; both
								// non-negative and not both zero gives forward a third, at least 1
								// (20 forward, 40 back); either one negative gives backward a
								// third (20 back, 40 forward).
								val scrollDeltas = fragment.lastScrollDeltas[ordinal]
								val forwardCount: Int
								val backwardCount: Int
								// Pre-decode more items in the scrolling direction
								if (scrollDeltas != null) {
									if (scrollDeltas[0] >= 0) {
										if (scrollDeltas[1] >= 0) {
											if (scrollDeltas[0] <= 0 && scrollDeltas[1] <= 0) {
												backwardCount = count shr 1
												forwardCount = count - backwardCount
											} else {
												forwardCount = max(1, count / 3)
												backwardCount = count - forwardCount
											}
										} else {
											backwardCount = max(1, count / 3)
											forwardCount = count - backwardCount
										}
									} else {
										backwardCount = max(1, count / 3)
										forwardCount = count - backwardCount
									}
								} else {
									backwardCount = count shr 1
									forwardCount = count - backwardCount
								}
								val decodingTasks = fragment.thumbnailDecodingTasks
								val oldTasks = decodingTasks[ordinal]
								val pool = MediaGridFragment.DECODING_TASK_ARRAY_POOL
								// The mode's old array stays in oldTasks and is replaced at once
								// by an array popped from the shared pool, or a new one sized to
								// the budget, so the passes below fill newTasks while looking up
								// running tasks in oldTasks.
								val newTasks = if (!pool.isEmpty()) pool.pop() else LongSparseArray<DecodingTask>(backwardCount + forwardCount)
								decodingTasks[ordinal] = newTasks
								val lastIndex = mediaList.size - 1
								val childCount = mediaListView.childCount
								var lastPosition = -1
								var firstPosition = -1
								// The visible range is recomputed from the attached children and
								// limited to valid list indexes, e.g. children at 10..29 in a list
								// of 500 give firstPosition 10 and lastPosition 29.
								for (i in 0 until childCount) {
									val viewHolder = mediaListView.getChildViewHolder(mediaListView.getChildAt(i))
									if (viewHolder != null) {
										val position = viewHolder.absoluteAdapterPosition
										if (position >= 0 && position <= lastIndex) {
											firstPosition = if (firstPosition >= 0) min(firstPosition, position) else position
											lastPosition = max(lastPosition, position)
										}
									}
								}
								if (firstPosition >= 0 && lastPosition >= 0) {
									// With 20 back and 40 forward around 10..29, the range is
									// max(0, -10) = 0 to min(499, 69) = 69.
									val start = max(0, firstPosition - backwardCount)
									val end = min(mediaList.size - 1, lastPosition + forwardCount)
									val rangeSize = end - start + 1
									Trace.beginSection("MGF promote thumbs [$rangeSize]")
									var lower = start
									var upper = end
									var isPromoted: Boolean
									try {
										// The first pass walks inward from both outer ends, one
										// item per side per loop, promoting every item inside the
										// range but outside the visible cells; in the example,
										// lower runs over 0..9 and upper from 69 down to 30.
										do {
											isPromoted = false
											if (lower < firstPosition) {
												MediaGridFragment.promoteThumbnailDecoding(fragment, viewMode, oldTasks, mediaList[lower] as Any)
												lower++
												isPromoted = true
											}
											if (upper > lastPosition) {
												MediaGridFragment.promoteThumbnailDecoding(fragment, viewMode, oldTasks, mediaList[upper] as Any)
												upper--
												isPromoted = true
											}
										} while (isPromoted)
									} finally {
										Trace.endSection()
									}
									// The second pass starts just outside the visible range and
									// moves outward, forward side first and then backward, so the
									// nearest items come first; it ends once both sides have
									// passed end and start.
									firstPosition--
									lastPosition++
									Trace.beginSection("MGF pre-decode thumbs [$rangeSize]")
									try {
										var isTimedOut = false
										while (true) {
											var isDecoded = false
											if (lastPosition <= end) {
												MediaGridFragment.preDecodeThumbnail(fragment, oldTasks, newTasks, viewMode, ordinal,
													mediaList[lastPosition] as Any, isTimedOut)
												lastPosition++
												isDecoded = true
											}
											if (firstPosition >= start) {
												MediaGridFragment.preDecodeThumbnail(fragment, oldTasks, newTasks, viewMode, ordinal,
													mediaList[firstPosition] as Any, isTimedOut)
												firstPosition--
												isDecoded = true
											}
											if (!isDecoded) {
												break
											}
											// After more than 5 ms, the remaining items are still
											// passed through, but with isTimedOut set to true, and
											// the task is rescheduled only once per run because
											// the flag is never reset.
											if (!isTimedOut) {
												isTimedOut = SystemClock.elapsedRealtime() - startTime > 5L
												if (isTimedOut) {
													Log.println(5, LogTags.galleryTag(fragment.logName), "preDecodeThumbnails, timeout")
													ScheduledTask.reschedule(fragment.preDecodeThumbnailsTask)
												}
											}
										}
									} finally {
										Trace.endSection()
									}
									// Cancel decoding that is no longer needed and recycle the array
									if (oldTasks != null) {
										// Every entry still left in oldTasks after both passes is
										// cancelled, then the emptied array returns to the pool
										// for a later run to pop.
										val size = oldTasks.size()
										for (i in 0 until size) {
											(oldTasks.valueAt(i) as DecodingTask).cancel()
										}
										oldTasks.clear()
										pool.push(oldTasks)
									}
								}
							}
						}
					}
				}
			}
			// Update selection state of time group headers
			18 -> {
				// Without a view model no header is touched.
				val viewModel = fragment.viewModel as MediaGridViewModel?
				if (viewModel != null) {
					for (viewMode in ViewMode.entries) {
						val mediaListView = fragment.getMediaListView(viewMode)
						if (mediaListView != null) {
							val childCount = mediaListView.childCount
							for (i in 0 until childCount) {
								val viewHolder = mediaListView.getChildViewHolder(mediaListView.getChildAt(i))
								// Only attached header holders with a bound group are updated;
								// headers that are not attached children are not visited.
								if (viewHolder != null && viewHolder is TimeGroupHeaderViewHolder) {
									val timeGroup = viewHolder.item as TimeGroup?
									if (timeGroup != null) {
										// Outside MULTIPLE selection mode, null is passed rather
										// than false.
										viewHolder.setSelectionState(
											if (fragment.getPropertyValue(SelectableMediaListFragment.SELECTION_MODE) == SelectionMode.MULTIPLE)
												viewModel.isTimeGroupSelected(viewMode, timeGroup) else null)
									}
								}
							}
						}
					}
				}
			}
			// Update date label of the fast scroller
			19 -> {
				// Updates only while fast scrolling with the scroller shown; otherwise the label
				// keeps its current text.
				if (fragment.getPropertyValue(MediaGridFragment.IS_FAST_SCROLLING) && fragment.isFastScrollerShown()) {
					val dateLabelView = fragment.dateLabelView
					if (dateLabelView != null) {
						val viewMode = fragment.getPropertyValue(MediaGridFragment.VIEW_MODE)
						val mediaListView = fragment.mediaListViews[viewMode.ordinal]
						if (mediaListView != null) {
							val firstRef = fragment.firstVisibleViewHolderRef
							val lastRef = fragment.lastVisibleViewHolderRef
							// The return value is ignored; the two refs are checked for null below
							// instead, and if either is null the label is cleared and hidden.
							fragment.findVisibleViewHolders(viewMode, mediaListView, firstRef, lastRef)
							val firstViewHolder = firstRef.value as RecyclerView.ViewHolder?
							val lastViewHolder = lastRef.value as RecyclerView.ViewHolder?
							if (firstViewHolder != null && lastViewHolder != null) {
								val insets = fragment.mediaListInsets[viewMode.ordinal]
								val top = mediaListView.paddingTop + (if (insets != null) max(0, -insets.top) else 0)
								val bottom = mediaListView.height - mediaListView.paddingBottom
								val firstItemView = firstViewHolder.itemView
								val lastItemView = lastViewHolder.itemView
								// These are the fractions of the first and last visible items cut
								// off by the top and bottom edges, e.g. an item of height 200
								// starting 50 above the top gives 0.25.
								val firstHiddenFraction = (top - firstItemView.top).toFloat() / firstItemView.height
								val lastHiddenFraction = (lastItemView.bottom - bottom).toFloat() / lastItemView.height
								val thumb = fragment.fastScrollThumb
								val thumbCenterY = if (thumb != null) {
									val translationY = thumb.translationY
									thumb.height / 2.0f + translationY
								} else {
									0.0f
								}
								val container = fragment.mediaListContainer
								// labelY is the thumb's center in list coordinates, shifted by the
								// container's top padding.
								var labelY = thumbCenterY + (container?.paddingTop?.toFloat() ?: 0.0f)
								val childCount = mediaListView.childCount
								var labelViewHolder: RecyclerView.ViewHolder? = null
								var topViewHolder: RecyclerView.ViewHolder? = null
								var bottomViewHolder: RecyclerView.ViewHolder? = null
								for (i in 0 until childCount) {
									val viewHolder = mediaListView.getChildViewHolder(mediaListView.getChildAt(i))
									if (viewHolder != null) {
										val itemView = viewHolder.itemView
										// A sub-header under the label point moves labelY to its
										// bottom, so only a child visited after it can become the
										// label holder.
										if (itemView.top <= labelY && itemView.bottom > labelY) {
											if (viewHolder !is SubHeaderViewHolder) {
												labelViewHolder = viewHolder
											} else {
												// Look below the sub-header
												labelY += itemView.bottom - labelY
											}
										}
										// topViewHolder ends up as the last child in child order
										// that crosses the top edge; bottomViewHolder is the first
										// child that crosses the bottom edge.
										if (itemView.top <= top && itemView.bottom > top) {
											topViewHolder = viewHolder
										}
										if (bottomViewHolder == null && itemView.top < bottom && itemView.bottom >= bottom) {
											bottomViewHolder = viewHolder
										}
									}
								}
								// When no item sits under labelY, the middle of the visible
								// positions is estimated, e.g. first 10, last 30, top holder 13,
								// bottom holder 27 and hidden fractions 0.25 and 0.5 give
								// topHidden 0.25 * 4 = 1 and 0.5 * 4 = 2 at the bottom, so
								// floor((21 - 1 - 2) / 2 + 11) = 20.
								if (labelViewHolder == null) {
									// Estimate the item at the middle of the visible range
									val topLines = if (topViewHolder != null) topViewHolder.absoluteAdapterPosition - firstViewHolder.absoluteAdapterPosition + 1 else 1
									val bottomLines = if (bottomViewHolder != null) lastViewHolder.absoluteAdapterPosition - bottomViewHolder.absoluteAdapterPosition + 1 else 1
									val visibleCount = (lastViewHolder.absoluteAdapterPosition - firstViewHolder.absoluteAdapterPosition + 1).toFloat()
									val topHidden = firstHiddenFraction * topLines
									labelViewHolder = mediaListView.findViewHolderForAdapterPosition(
										floor((visibleCount - topHidden - lastHiddenFraction * bottomLines) / 2 + (firstViewHolder.absoluteAdapterPosition + topHidden)).toInt())
									// If the estimated position has no attached holder, the label
									// is cleared and hidden and the run ends.
									if (labelViewHolder == null) {
										dateLabelView.text = null
										fragment.hideDateLabel()
										return
									}
								}
								// YEAR mode labels by year; every other view mode labels by month.
								var labelViewMode = ViewMode.YEAR
								if (viewMode != labelViewMode) {
									labelViewMode = ViewMode.MONTH
								}
								val item: Any? = when (labelViewHolder) {
									is MediaViewHolder -> labelViewHolder.item
									is TimeGroupHeaderViewHolder -> labelViewHolder.item
									is TimeSectionViewHolder -> labelViewHolder.item
									else -> null
								}
								// The item's time is mapped to the start of its group through the
								// grouping's key selector; no item, no view model, a mode in
								// neither set, no grouping or a null key all yield 0, which hides
								// the label below.
								val time: Long = if (item != null) {
									val itemTime = if (item is Media) MediaUtils.getTimestamp(item)
										else if (item is TimeGroup) item.time
										else if (item is TimeSection) item.time
										else 0L
									val viewModel = fragment.viewModel as MediaGridViewModel?
									val groupTime: Long? = if (viewModel != null) {
										if (labelViewMode in MediaGridViewModel.groupedViewModes
											|| labelViewMode in MediaGridViewModel.yearViewModes) {
											// Builds the label mode's display list first so that
											// timeGroupings has an entry for it.
											viewModel.ensureTimeGrouping(labelViewMode)
											val timeGrouping = viewModel.timeGroupings[labelViewMode.ordinal]
											if (timeGrouping != null) {
												(timeGrouping.keySelector as (Long) -> Long?).invoke(itemTime)
											} else {
												null
											}
										} else {
											null
										}
									} else {
										null
									}
									groupTime ?: 0L
								} else {
									0L
								}
								// The work below runs only when the group changes, so the haptic
								// feedback and the text update happen once per group crossed, not
								// on every run.
								if (time != fragment.dateLabelTime) {
									fragment.dateLabelTime = time
									val text: CharSequence?
									if (time != 0L) {
										fragment.view?.performHapticFeedback(26)
										val dateLabelState = fragment.dateLabelState
										// The fade-in starts only from state 0 or 1, so a label
										// already fading in (3) or shown (2) is left as is.
										if (dateLabelState == 0 || dateLabelState == 1) {
											val dateLabelContainer = fragment.dateLabelContainer
											if (dateLabelContainer != null) {
												val animator = dateLabelContainer.animate()
												animator.cancel()
												// The animator is cancelled first so a running
												// animation does not fight the new one; the 250 ms
												// fade ends with a new runnable for action 8, which
												// marks the fade-in as finished.
												animator.alpha(1.0f).setDuration(250L)
													.withEndAction(MediaGridRunnable(fragment, 8)).start()
												dateLabelContainer.visibility = View.VISIBLE
												fragment.dateLabelState = 3
											}
										}
										text = fragment.formatDateLabel(labelViewMode, time)
									} else {
										// A time of 0 hides the label, but dateLabelTime is still
										// updated, so the next non-zero group counts as a change
										// and shows the label again.
										fragment.hideDateLabel()
										text = null
									}
									dateLabelView.text = text
								}
							} else {
								dateLabelView.text = null
								fragment.hideDateLabel()
							}
						}
					}
				}
			}
			20 -> {
				fragment.putPropertyValue(MediaGridFragment.IS_SCROLL_SUPPRESSED, false)
			}
			else -> {
				// Every action code not listed above, not only 21, clears
				// IS_FAST_SCROLL_CANCELLED.
				fragment.putPropertyValue(MediaGridFragment.IS_FAST_SCROLL_CANCELLED, false)
			}
		}
	}
}

/** The holder predicate of the grid (KeyEqualityPredicate: kind 2 matches the holder's media). */
private typealias MediaGridPredicate = KeyEqualityPredicate


/**
 * Kind 4: the view mode is applied to the lists again. A media set's grid lays all of its lists
 * out again (MediaSetMediaGridFragment.applyViewMode); any other grid lays out the list of
 * [viewMode].
 */
private fun MediaGridFragment<*>.applyViewMode(viewMode: ViewMode) {
	if (this is MediaSetMediaGridFragment) {
		applyViewMode(viewMode)
		return
	}
	getMediaListView(viewMode)?.requestLayout()
}

/** Kind 5 lays nothing out while the view mode is being changed (the lists are moving). */
private val MediaGridFragment.Companion.IS_LAYOUT_SUSPENDED: app.property.PropertyKey<Boolean>
	get() = FastScrollerEnabledKey

/** Kind 5: the list of the current view mode is laid out again. */
private fun MediaGridFragment<*>.requestMediaListLayout() {
	getMediaListView()?.requestLayout()
}

/**
 * Kind 17, for the media just outside the visible cells: a thumbnail already in memory is kept
 * there (promoted, memory only) unless a pre-decode of it is still running in [oldTasks], which
 * the pre-decode pass carries over.
 */
private fun MediaGridFragment.Companion.promoteThumbnailDecoding(
	fragment: MediaGridFragment<*>,
	viewMode: ViewMode,
	oldTasks: LongSparseArray<DecodingTask>?,
	item: Any,
) {
	// List items that are not media, such as headers, are skipped.
	if (item !is Media) {
		return
	}
	// An item whose id has a running task in oldTasks is left to the pre-decode pass; when
	// oldTasks is null, as on the first run for a mode, every media item is promoted.
	if (oldTasks != null && oldTasks.get(fragment.getMediaId(item)) != null) {
		return
	}
	// The media set state is cast to ThumbnailManagerImpl, so any other type throws
	// ClassCastException here.
	val thumbnailManager = fragment.getMediaSetState() as com.taltato.gallery.media.ThumbnailManagerImpl
	thumbnailManager.promoteThumbnail(item, expansionSize(viewMode, item, DisplayMode.NONE),
		app.media2.MediaKeyIds.FLAG_MEMORY_CACHE_ONLY)
}

/** The element a holder is bound to (BindingHolder.element). */
private val app.gallery.ui.BindingHolder.item: Any?
	get() = element

/** Kind 18: the header's check icon (null outside multiple selection). */
private fun TimeGroupHeaderViewHolder.setSelectionState(checked: Boolean?) {
	setChecked(checked)
}

/** Whether every media of the group is selected (MediaGridViewModel.isTimeGroupHidden). */
private fun MediaGridViewModel.isTimeGroupSelected(viewMode: ViewMode, group: TimeGroup): Boolean =
	isTimeGroupHidden(viewMode, group)

private val TimeGroup.time: Long
	get() = timestamp

private val TimeSection.time: Long
	get() = timestamp

/** The display list of [viewMode], which holds its grouping, is built if it is not yet. */
private fun MediaGridViewModel.ensureTimeGrouping(viewMode: ViewMode) {
	// Called only for its side effect; the returned list is discarded.
	getDisplayMediaList(viewMode)
}

/** The display lists by view-mode ordinal (each groups its media by time). */
private val MediaGridViewModel.timeGroupings: Array<app.gallery.filter.MediaGridState?>
	get() = displayMediaLists

/** The function giving the start of the group a time falls in. */
private val app.gallery.filter.MediaGridState.keySelector: Any
	get() = groupTimestampFunction
