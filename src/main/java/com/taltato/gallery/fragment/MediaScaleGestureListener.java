/*
 * Turns pinch gestures into view-mode changes for two kinds of grid fragment, or into panning and
 * zooming for a MediaView, with gestureKind choosing which. For the grids, onScaleBegin stores the
 * starting span on the fragment and sets its gesture flag. onScale then either picks the
 * neighbouring view mode and starts a change, or, once a change is under way, turns the span's
 * distance from the start into a progress value from 0 to 1. onScaleEnd completes the change when
 * that progress is above 0.33 and posts a delayed task. For MediaView, onScaleBegin stores the
 * focus point that each onScale reads and replaces, so onScaleBegin must run first.
 */
package com.taltato.gallery.fragment;

import android.graphics.Rect;
import android.util.Log;
import android.view.ScaleGestureDetector;

import app.collection.ArrayUtils;

import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.view.MediaView;

import app.core.MutableRef;

import app.gallery.ui.MediaViewMode;

import app.errors.IllegalStateHandler;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode;
import app.gallery.filter.ViewMode2;

import app.protobuf.Preconditions;

import app.task.ScheduledRunnable;

import app.util.MathUtil;

public final class MediaScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


	// ------ Instance variables ------
	// 0: target is a MediaGridFragment, 1: a MediaSetGridFragment, otherwise a MediaView
	public final int gestureKind;

	/**
	 * Cast on every callback according to gestureKind, so a target of the wrong type fails with
	 * ClassCastException on the first scale event.
	 */
	public final Object target;


	// ------ Instance methods ------
	public MediaScaleGestureListener(int gestureKind, Object target) {
		this.gestureKind = gestureKind;
		this.target = target;
	}
	@Override
	public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		switch (this.gestureKind) {
			case 0: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaGridFragment mediaGridFragment = (MediaGridFragment) this.target;
				// The mode's ordinal indexes mediaListViews, so each mode has its own list-view
				// slot.
				ViewMode2 viewMode2 = (ViewMode2) mediaGridFragment.getPropertyValue(MediaGridFragment.viewModeKey);

				// With no list view for the current mode, the gesture is ignored and onScale
				// returns false.
				if (mediaGridFragment.mediaListViews[viewMode2.ordinal()] != null) {
					scaleGestureDetector.getFocusX();
					float focusY = scaleGestureDetector.getFocusY();
					float currentSpan = scaleGestureDetector.getCurrentSpan();
					float scaleFactor = scaleGestureDetector.getScaleFactor();
					// When this flag is set, the target mode is read and the span only drives
					// progress. No new mode is chosen.
					if (((Boolean) mediaGridFragment.getPropertyValue(MediaGridFragment.FastScrollerEnabledKey)).booleanValue()) {
						ViewMode2 nextViewMode = (ViewMode2) mediaGridFragment.getPropertyValue(MediaGridFragment.MAX_BOTTOM_KEY);
						if (nextViewMode != null) {
							// Progress grows with the span distance from the span at gesture start
							float progress;
							// The span stored in onScaleBegin is the baseline. Moving to a later
							// mode counts pinching in: start 400, current 300, threshold 200 gives
							// (400-300)/200 = 0.5. Spreading past 400 gives 0, and any distance of
							// 200 or more is capped at 1. The other direction mirrors this, so a
							// current span of 500 also gives 0.5.
							if (nextViewMode.compareTo(viewMode2) > 0) {
								progress = currentSpan >= mediaGridFragment.fastScrollVelocity ? 0.0f : Math.min(1.0f, (mediaGridFragment.fastScrollVelocity - currentSpan) / mediaGridFragment.scaleThreshold);
							} else {
								progress = currentSpan <= mediaGridFragment.fastScrollVelocity ? 0.0f : Math.min(1.0f, (currentSpan - mediaGridFragment.fastScrollVelocity) / mediaGridFragment.scaleThreshold);
							}
							// onScaleEnd compares this against 0.33 to decide how the gesture
							// ends.
							mediaGridFragment.cachedScale = progress;
							mediaGridFragment.applyViewModeTransition();
							return true;
						} else {
							String logTag = LogConfig.TAG;
							Log.println(6, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleOnMediaListView, invalid state");
						}
					} else if (!(Math.abs(scaleFactor - 1) < 0.01f)) {
						ViewMode2 nextViewMode;
						// Ordinals 0 to 3 step through zoomInViewModes and 4 to 8 through
						// groupedViewModes, so a pinch never crosses from one family to the other.
						// Any other ordinal throws.
						switch (viewMode2.ordinal()) {
							case 0:
							case 1:
							case 2:
							case 3: {
								ViewMode2[] viewModes = MediaGridFragment.zoomInViewModes;
								int index = ArrayUtils.indexOf(viewModes, viewMode2);
								// Spreading (factor above 1) moves to the previous array entry and
								// pinching moves to the next. With index 2 and factor 1.2 the
								// result is index 1. At either end of the array a warning is
								// logged and false is returned.
								if (scaleFactor > 1.0f) {
									if (index > 0) {
										nextViewMode = viewModes[index - 1];
									} else {
										String logTag = LogConfig.TAG;
										String tag = TaskUtils.galleryTag(mediaGridFragment.getLogTag());
										StringBuilder message = new StringBuilder("onScaleOnMediaListView, scaling up gesture is not supported in view mode ");
										message.append((Object) viewMode2);
										Log.println(5, tag, message.toString());
										return false;
									}
								} else {
									if (index < viewModes.length - 1) {
										nextViewMode = viewModes[index + 1];
									} else {
										String logTag = LogConfig.TAG;
										String tag = TaskUtils.galleryTag(mediaGridFragment.getLogTag());
										StringBuilder message = new StringBuilder("onScaleOnMediaListView, scaling down gesture is not supported in view mode ");
										message.append((Object) viewMode2);
										Log.println(5, tag, message.toString());
										return false;
									}
								}
								break;
							}
							case 4:
							case 5:
							case 6:
							case 7:
							case 8: {
								ViewMode2[] viewModes = MediaGridFragment.groupedViewModes;
								int index = ArrayUtils.indexOf(viewModes, viewMode2);
								if (scaleFactor > 1.0f) {
									if (index > 0) {
										nextViewMode = viewModes[index - 1];
									} else {
										String logTag = LogConfig.TAG;
										String tag = TaskUtils.galleryTag(mediaGridFragment.getLogTag());
										StringBuilder message = new StringBuilder("onScaleOnMediaListView, scaling up gesture is not supported in view mode ");
										message.append((Object) viewMode2);
										Log.println(5, tag, message.toString());
										return false;
									}
								} else {
									if (index < viewModes.length - 1) {
										nextViewMode = viewModes[index + 1];
									} else {
										String logTag = LogConfig.TAG;
										String tag = TaskUtils.galleryTag(mediaGridFragment.getLogTag());
										StringBuilder message = new StringBuilder("onScaleOnMediaListView, scaling down gesture is not supported in view mode ");
										message.append((Object) viewMode2);
										Log.println(5, tag, message.toString());
										return false;
									}
								}
								break;
							}
							default:
								throw new IllegalStateHandler(0);
						}
						// While selection mode is anything other than NONE, the change is refused
						// if there is no view model or the chosen mode does not support selection.
						if (mediaGridFragment.getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE && (((MediaGridViewModel) mediaGridFragment.viewModel) == null || !MediaGridViewModel.isSelectionSupported(nextViewMode))) {
							String logTag = LogConfig.TAG;
							Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleOnMediaListView, cannot change to " + viewMode2 + " in media selection mode");
						} else {
							String logTag = LogConfig.TAG;
							Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleOnMediaListView, start changing from " + viewMode2 + " to " + nextViewMode);
							// The change starts at progress 0, with the focus Y passed along. If
							// it does not start, control falls through to return false.
							if (mediaGridFragment.startChangingViewMode(nextViewMode, true, 0.0f, focusY)) {
								return true;
							}
						}
					}
				}
				return false;
			}
			case 1: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) this.target;
				// Only ordinals 0 and 1 are handled below. Each maps to the other mode, so a pinch
				// in either direction toggles between LIST and GRID.
				ViewMode viewMode = (ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.viewModeProperty);

				if (mediaSetGridFragment.getMediaSetListView(viewMode) != null) {
					scaleGestureDetector.getFocusX();
					float focusY = scaleGestureDetector.getFocusY();
					float currentSpan = scaleGestureDetector.getCurrentSpan();
					float scaleFactor = scaleGestureDetector.getScaleFactor();
					if (((Boolean) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.changingViewModeProperty)).booleanValue()) {
						ViewMode nextViewMode = (ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.nextViewModeProperty);
						if (nextViewMode != null) {
							// Progress grows with the span distance from the span at gesture start
							float progress;
							// Same formula as the grid case, with pendingScaleY holding the start
							// span. Start 400, current 300, threshold 200 gives 0.5.
							if (nextViewMode.compareTo(viewMode) > 0) {
								progress = currentSpan >= mediaSetGridFragment.pendingScaleY ? 0.0f : Math.min(1.0f, (mediaSetGridFragment.pendingScaleY - currentSpan) / mediaSetGridFragment.scaleThreshold);
							} else {
								progress = currentSpan <= mediaSetGridFragment.pendingScaleY ? 0.0f : Math.min(1.0f, (currentSpan - mediaSetGridFragment.pendingScaleY) / mediaSetGridFragment.scaleThreshold);
							}
							// onScaleEnd reads this value, and may invert it when the change is
							// reversed.
							mediaSetGridFragment.transitionProgress = progress;
							mediaSetGridFragment.applyViewModeTransition();
							return true;
						} else {
							String logTag = LogConfig.TAG;
							Log.println(6, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleOnMediaSetListView, invalid state");
						}
					} else if (!(Math.abs(scaleFactor - 1) < 0.01f)) {
						ViewMode nextViewMode;
						int ordinal = viewMode.ordinal();
						if (ordinal == 0) {
							nextViewMode = ViewMode.LIST;
						} else if (ordinal == 1) {
							nextViewMode = ViewMode.GRID;
						} else {
							throw new IllegalStateHandler(0);
						}
						// Any selection state blocks the change here, whatever the target mode.
						if (((Boolean) mediaSetGridFragment.getPropertyValue(SelectableMediaSetListFragment.isSelectionMode)).booleanValue()) {
							String logTag = LogConfig.TAG;
							Log.println(5, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleOnMediaSetListView, cannot change to " + viewMode + " in media selection mode");
						} else {
							String logTag = LogConfig.TAG;
							Log.println(5, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleOnMediaSetListView, start changing from " + viewMode + " to " + nextViewMode);
							if (mediaSetGridFragment.startChangingViewMode(nextViewMode, true, focusY)) {
								return true;
							}
						}
					}
				}
				return false;
			}
			default: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaView mediaView = (MediaView) this.target;
				float scaleFactor = scaleGestureDetector.getScaleFactor();
				float focusX = scaleGestureDetector.getFocusX();
				float focusY = scaleGestureDetector.getFocusY();
				// scratchPoint2 holds the focus from the previous event, which onScaleBegin seeds.
				// The delta is how far the fingers' centre moved since then.
				float[] focusPoint = mediaView.scratchPoint2;
				float deltaX = focusX - focusPoint[0];
				float deltaY = focusY - focusPoint[1];
				String logTag = LogConfig.TAG;
				// The stored focus is refreshed so the next event measures only its own movement.
				focusPoint[0] = scaleGestureDetector.getFocusX();
				focusPoint[1] = scaleGestureDetector.getFocusY();
				int offsetX = MathUtil.roundToInt(deltaX);
				int offsetY = MathUtil.roundToInt(deltaY);
				Rect rect = mediaView.mediaDisplayBounds;
				// The bounds are first panned by the rounded focus movement, then scaled around
				// the focus below.
				rect.offset(offsetX, offsetY);
				float leftOffset = rect.left - focusX;
				float topOffset = rect.top - focusY;
				float rightOffset = rect.right - focusX;
				float bottomOffset = rect.bottom - focusY;
				// Each edge is inset by (offset*scale - offset) so that it ends at focus +
				// offset*scale. For focus x 500, left 300, right 700 and scale 1.1: left insets by
				// -20 to 280, and right by 200-220 = -20, which Rect.inset turns into 720.
				rect.inset(MathUtil.roundToInt((leftOffset * scaleFactor) - leftOffset), MathUtil.roundToInt((topOffset * scaleFactor) - topOffset), MathUtil.roundToInt(rightOffset - (scaleFactor * rightOffset)), MathUtil.roundToInt(bottomOffset - (scaleFactor * bottomOffset)));
				// The scaled rect goes through constrainToViewport before being applied to the
				// view.
				mediaView.constrainToViewport(rect);
				mediaView.applyMediaDisplayBounds(rect);
				return true;
			}
		}
	}
	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		switch (this.gestureKind) {
			case 0: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaGridFragment mediaGridFragment = (MediaGridFragment) this.target;
				ViewMode2 viewMode2 = (ViewMode2) mediaGridFragment.getPropertyValue(MediaGridFragment.viewModeKey);
				if (mediaGridFragment.mediaListViews[viewMode2.ordinal()] != null) {
					scaleGestureDetector.getFocusX();
					scaleGestureDetector.getFocusY();
					float currentSpan = scaleGestureDetector.getCurrentSpan();
					// The gesture is skipped when a change is already under way, or when
					// scaleThreshold is zero or negative. That threshold is the divisor of the
					// progress formula in onScale.
					if (((Boolean) mediaGridFragment.getPropertyValue(MediaGridFragment.FastScrollerEnabledKey)).booleanValue() || mediaGridFragment.scaleThreshold <= 0.0f) {
						String logTag = LogConfig.TAG;
						Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleBeginOnMediaListView, skip in current state");
					} else {
						String logTag = LogConfig.TAG;
						Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleBeginOnMediaListView, view mode: " + viewMode2);
						// This span is the baseline that onScale measures progress from.
						mediaGridFragment.fastScrollVelocity = currentSpan;
						mediaGridFragment.userScrolledMediaList = true;
						// The pending loader is cancelled here, and onScaleEnd posts it again with
						// a 300 ms delay.
						ScheduledRunnable scheduledRunnable = mediaGridFragment.mediaListLoader;
						if (scheduledRunnable != null) {
							scheduledRunnable.cancel();
						}
						mediaGridFragment.putPropertyValue(MediaGridFragment.IS_SCALE_GESTURE_DETECTED, Boolean.TRUE);
						// Returning true lets the detector go on to deliver onScale and onScaleEnd
						// for this gesture. The false returns make it ignore the gesture.
						return true;
					}
				}
				return false;
			}
			case 1: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) this.target;
				ViewMode viewMode = (ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.viewModeProperty);
				if (mediaSetGridFragment.getMediaSetListView(viewMode) != null) {
					scaleGestureDetector.getFocusX();
					scaleGestureDetector.getFocusY();
					float currentSpan = scaleGestureDetector.getCurrentSpan();
					if (((Boolean) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.changingViewModeProperty)).booleanValue() || mediaSetGridFragment.scaleThreshold <= 0.0f) {
						String logTag = LogConfig.TAG;
						Log.println(5, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleBeginOnMediaSetListView, skip in current state");
					} else {
						String logTag = LogConfig.TAG;
						Log.println(5, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleBeginOnMediaSetListView, view mode: " + viewMode);
						// Start span for the progress formula in onScale.
						mediaSetGridFragment.pendingScaleY = currentSpan;
						ScheduledRunnable scheduledRunnable = mediaSetGridFragment.scaleGestureTask;
						if (scheduledRunnable != null) {
							scheduledRunnable.cancel();
						}
						// Returning true keeps the gesture. Every path that skips it falls through
						// to false.
						mediaSetGridFragment.putPropertyValue(MediaSetGridFragment.scaleGestureDetectedProperty, Boolean.TRUE);
						return true;
					}
				}
				return false;
			}
			default: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaView mediaView = (MediaView) this.target;
				// With user input disabled, returning false makes the detector drop the whole
				// gesture.
				if (!mediaView.userInputEnabled) {
					return false;
				}
				String logTag = LogConfig.TAG;
				if (LogConfig.debugEnabled) {
					Log.println(2, TaskUtils.galleryTag("MediaView"), "onScaleBegin");
				}
				mediaView.cancelPendingDisplayUpdates();
				// Switching to MANUAL comes before any bounds change, so the onScale edits apply
				// in manual mode.
				mediaView.changeViewMode(MediaViewMode.MANUAL, false);
				float focusX = scaleGestureDetector.getFocusX();
				// The initial focus is seeded so that the first onScale delta measures movement
				// since the pinch began.
				float[] focusPoint = mediaView.scratchPoint2;
				focusPoint[0] = focusX;
				focusPoint[1] = scaleGestureDetector.getFocusY();
				return true;
			}
		}
	}
	@Override
	public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
		switch (this.gestureKind) {
			case 0: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaGridFragment mediaGridFragment = (MediaGridFragment) this.target;
				ViewMode2 viewMode2 = (ViewMode2) mediaGridFragment.getPropertyValue(MediaGridFragment.viewModeKey);
				if (mediaGridFragment.mediaListViews[viewMode2.ordinal()] != null) {
					String logTag = LogConfig.TAG;
					Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onScaleEndOnMediaListView, view mode: " + viewMode2);
					// A progress of 0.5 completes the change. A progress of 0.2 calls
					// toggleFilmstrip(true) instead. cachedScale is not reset here.
					if (mediaGridFragment.cachedScale > 0.33f) {
						mediaGridFragment.completeChangingViewMode(true);
					} else {
						mediaGridFragment.toggleFilmstrip(true);
					}
					// The runnable is created lazily on the first gesture end and reused later.
					// postIfAbsent schedules it 300 ms ahead.
					if (mediaGridFragment.mediaListLoader == null) {
						mediaGridFragment.mediaListLoader = new ScheduledRunnable(mediaGridFragment, new MediaGridRunnable(mediaGridFragment, 7));
					}
					ScheduledRunnable scheduledRunnable = mediaGridFragment.mediaListLoader;
					Preconditions.checkNotNull(scheduledRunnable);
					scheduledRunnable.postIfAbsent(300L);
				}
				break;
			}
			case 1: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) this.target;
				ViewMode viewMode = (ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.viewModeProperty);
				if (mediaSetGridFragment.getMediaSetListView(viewMode) != null) {
					String logTag = LogConfig.TAG;
					Log.println(5, TaskUtils.galleryTag(mediaSetGridFragment.getLogTag()), "onScaleEndOnMediaSetListView, view mode: " + viewMode);
					// At or below 0.33, a change in progress is reversed: isReversedTransition is
					// set and progress is flipped, so 0.2 becomes 0.8 before completing. With no
					// change in progress, nothing happens.
					if (mediaSetGridFragment.transitionProgress > 0.33f) {
						mediaSetGridFragment.completeChangingViewMode(true);
					} else if (((Boolean) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.changingViewModeProperty)).booleanValue()) {
						mediaSetGridFragment.isReversedTransition = true;
						mediaSetGridFragment.transitionProgress = 1 - mediaSetGridFragment.transitionProgress;
						mediaSetGridFragment.completeChangingViewMode(true);
					}
					if (mediaSetGridFragment.scaleGestureTask == null) {
						mediaSetGridFragment.scaleGestureTask = new ScheduledRunnable(mediaSetGridFragment, new MediaSetGridTask(mediaSetGridFragment, 0));
					}
					ScheduledRunnable scheduledRunnable = mediaSetGridFragment.scaleGestureTask;
					Preconditions.checkNotNull(scheduledRunnable);
					scheduledRunnable.postIfAbsent(300L);
				}
				break;
			}
			default: {
				Preconditions.checkParameterNotNull(scaleGestureDetector, "detector");
				MediaView mediaView = (MediaView) this.target;
				String logTag = LogConfig.TAG;
				if (LogConfig.debugEnabled) {
					Log.println(2, TaskUtils.galleryTag("MediaView"), "onScaleEnd");
				}
				// Without media dimensions, the view falls back to FIT_INNER instead of checking
				// scale limits.
				if (mediaView.mediaDimensionUnavailable) {
					mediaView.changeViewMode(MediaViewMode.FIT_INNER, true);
				} else {
					MutableRef mutableRef = mediaView.displayScalingHolder;
					// Above maxScaling, the holder is clamped to the maximum, bounds are
					// recomputed into a copy of the current rect, and the view animates to them.
					// The live bounds are not edited in place.
					if (((Number) mutableRef.value).floatValue() > mediaView.maxScaling) {
						Log.println(5, TaskUtils.galleryTag("MediaView"), "onScaleEnd, scaling exceeds the maximum value");
						Rect rect = new Rect(mediaView.mediaDisplayBounds);
						mutableRef.value = Float.valueOf(mediaView.maxScaling);
						mediaView.calculateMediaDisplayBounds(mediaView.viewMode, rect, mediaView.mediaFocusRatio, mediaView.displayScalingHolder, null);
						mediaView.animateMediaDisplayBounds(rect);
					} else if (mediaView.mediaDisplayBounds.width() <= 10 + mediaView.viewportBounds.width()) {
						if (mediaView.mediaDisplayBounds.height() <= 10 + mediaView.viewportBounds.height()) {
							mediaView.changeViewMode(MediaViewMode.FIT_INNER, true);
						}
					}
				}
				break;
			}
		}
	}

}
