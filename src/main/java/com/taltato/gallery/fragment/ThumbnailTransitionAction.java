/*
 * A callback run with a finished thumbnail Task that swaps the thumbnail shown in a media
 * transition view. Variant 0 applies a SMALL_SCREEN_INNER thumbnail and variant 1 a SCREEN_INNER
 * one. Two actions built over the same selection and transitionState refs coordinate through them:
 * the SCREEN_INNER action sets transitionState, and after that the small one is skipped, so a late
 * small result cannot replace the larger image. Either action applies only when the task has a
 * result and the selection still equals the item's key, so results for media that is no longer
 * selected are dropped.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import kotlin.Unit;

import com.taltato.gallery.view.MediaTransitionView;

import app.media.RoundedDrawable;

import kotlin.jvm.functions.Function1;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;

import app.property.PropertyKey;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;

import app.task.Task;

import app.util.StringFormatter;

import app.util.BitmapUtil;

public final class ThumbnailTransitionAction implements Function1 {


	// ------ Instance variables ------
	public final int variant;

	public final MediaInfo2 item;

	/**
	 * Shared ref whose element is compared with the item's key when the task finishes. A mismatch
	 * means the selection changed and the result is ignored.
	 */
	public final ObjectRef selection;

	/**
	 * Shared flag that becomes true once the SCREEN_INNER thumbnail is applied. It blocks later
	 * SMALL_SCREEN_INNER swaps.
	 */
	public final BooleanRef transitionState;

	public final MediaTransitionView transitionView;

	public final float thumbnailScale;

	public final CommonFilmstripFragment filmstrip;


	// ------ Instance methods ------
	public ThumbnailTransitionAction(ObjectRef selection, MediaInfo2 item, BooleanRef transitionState, CommonFilmstripFragment commonFilmstripFragment, MediaTransitionView mediaTransitionView, float thumbnailScale) {
		this.variant = 0;
		this.selection = selection;
		this.item = item;
		this.transitionState = transitionState;
		this.filmstrip = commonFilmstripFragment;
		this.transitionView = mediaTransitionView;
		this.thumbnailScale = thumbnailScale;
	}
	/**
	 * Builds variant 1.
	 */
	public ThumbnailTransitionAction(ObjectRef selection, MediaInfo2 item, CommonFilmstripFragment commonFilmstripFragment, MediaTransitionView mediaTransitionView, float thumbnailScale, BooleanRef transitionState) {
		this.variant = 1;
		this.selection = selection;
		this.item = item;
		this.filmstrip = commonFilmstripFragment;
		this.transitionView = mediaTransitionView;
		this.thumbnailScale = thumbnailScale;
		this.transitionState = transitionState;
	}
	private Object replaceWithSmallScreenThumbnail(Object obj) {
		Unit unit = Unit.INSTANCE;
		Task task = (Task) obj;
		PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
		Preconditions.checkParameterNotNull(task, "it");
		// A task with a null result leaves the current drawable unchanged.
		ThumbnailSource2 thumbnailSource2 = (ThumbnailSource2) task.getResult();
		// Skipped once the larger thumbnail has already been applied
		if (thumbnailSource2 != null && Preconditions.areEqual(this.selection.element, this.item.getKey()) && !this.transitionState.element) {
			String logTag = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(this.filmstrip.getLogTag());
			String message = StringFormatter.concat("startMediaTransition, replace thumbnail with SMALL_SCREEN_INNER thumbnail of media ", this.item.getKey());
			Log.println(3, tag, message);
			this.transitionView.replaceMediaDrawable(new RoundedDrawable(BitmapUtil.getBitmap(thumbnailSource2, 3), this.thumbnailScale, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 120));
		}
		return unit;
	}
	private Object replaceWithScreenThumbnail(Object obj) {
		Unit unit = Unit.INSTANCE;
		Task task = (Task) obj;
		PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
		Preconditions.checkParameterNotNull(task, "it");
		ThumbnailSource2 thumbnailSource2 = (ThumbnailSource2) task.getResult();
		if (thumbnailSource2 != null && Preconditions.areEqual(this.selection.element, this.item.getKey())) {
			String logTag = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(this.filmstrip.getLogTag());
			String message = StringFormatter.concat("startMediaTransition, replace thumbnail with SCREEN_INNER thumbnail of media ", this.item.getKey());
			Log.println(3, tag, message);
			this.transitionView.replaceMediaDrawable(new RoundedDrawable(BitmapUtil.getBitmap(thumbnailSource2, 3), this.thumbnailScale, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 120));
			// Set only after the larger thumbnail is applied, so the small-thumbnail variant skips
			// from then on.
			this.transitionState.element = true;
		}
		return unit;
	}

	@Override
	public final Object invoke(Object obj) {
		// Dispatches on variant. Both branches return Unit.INSTANCE in every case.
		switch (this.variant) {
			case 0:
				return replaceWithSmallScreenThumbnail(obj);
			default:
				return replaceWithScreenThumbnail(obj);
		}
	}
}
