/*
 * Handles two five-argument callbacks from filmstrip view holders, chosen by the id fixed at
 * construction. Id 0 forwards four layout integers to updateMediaViewLayout. Every other id
 * handles a scroll gesture on a media page, starting and then tracking a downward drag that
 * translates the media and fades the background. The drag state lives on the fragment in
 * isScrollingDown and thumbnailScrollOffset, so a later call continues a drag started by an
 * earlier one. The Boolean result tells the caller whether the scroll was consumed.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util.StringFormatter;
import androidx.viewpager2.widget.ViewPager2;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.VideoState;

import com.taltato.gallery.view.MediaView;

import kotlin.Unit;

public final class FilmstripScrollCallback implements QuintFunction {
    public final FilmstripFragment fragment;

    public final int id;

    public FilmstripScrollCallback(FilmstripFragment filmstripFragment, int i) {
        this.id = i;
        this.fragment = filmstripFragment;
    }

    @Override
    public final Object invoke(Object o1, Object o2, Object o3, Number o4, Number o5) {
        Unit unit = Unit.INSTANCE;
        FilmstripFragment filmstripFragment = this.fragment;


        switch (this.id) {
            default: {
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) o1;
                MotionEvent motionEvent2 = (MotionEvent) o2;
                MotionEvent motionEvent3 = (MotionEvent) o3;
                float f2 = (Float) o4;
                float f3 = (Float) o5;


                MediaInfo2 media = (MediaInfo2) holder.element;
                if (media != null) {

                    CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) filmstripFragment;

                    // When the media content is hidden, the scroll is declined with a warning
                    // before any drag logic runs.
                    if (!(Boolean) commonFilmstripFragment.getProperty(FilmstripFragment.isMediaContentVisible)) {
                        String logTag = LogConfig.TAG;
                        StringFormatter.log(commonFilmstripFragment, 5, "onScrollMedia, media content was hidden");
                        return Boolean.valueOf(false);
                    } else if (commonFilmstripFragment.isScrollingDown) {
                        // Without a start event the offset cannot be measured, but the call is
                        // still reported as consumed.
                        if (motionEvent2 == null) {
                            return Boolean.valueOf(true);
                        }
                        commonFilmstripFragment.thumbnailScrollOffset = Math.max(0.0f, (motionEvent3.getY() - motionEvent2.getY()) - commonFilmstripFragment.thumbnailBarHeightPx);
                        float min = Math.min(1.0f, commonFilmstripFragment.thumbnailScrollOffset / commonFilmstripFragment.thumbnailSpacingPx);

                        View view = commonFilmstripFragment.backgroundView;
                        if (view != null) {
                            view.setAlpha(1.0f - min);
                            Float alpha = view.getAlpha();
                            commonFilmstripFragment.setProperty(FilmstripFragment.backgroundAlpha, alpha);
                        }
                        holder.fadeDuration(1.0f - (min * 0.100000024f));
                        holder.setMediaTranslationY(commonFilmstripFragment.thumbnailScrollOffset);
                        return Boolean.valueOf(true);
                    } else if (commonFilmstripFragment.isCurrentMedia(media)) {
                        MediaView mediaView = holder.mediaView;
                        if (mediaView.getViewMode() != MediaViewMode.FIT_INNER || Math.abs(f3) < Math.abs(f2)) {
                            return Boolean.valueOf(false);
                        }
                        if (mediaView.getMediaDisplayWidth() == 0 || mediaView.getMediaDisplayHeight() == 0) {
                            return Boolean.valueOf(false);
                        }
                        if (motionEvent2 == null) {
                            return Boolean.valueOf(false);
                        }
                        // Starting also needs travel of at least the bar height and acceptance by
                        // onMediaTouchEvent. With a bar height of 100, 80 px of travel declines
                        // and 120 px starts the drag.
                        if (motionEvent3.getY() - motionEvent2.getY() >= commonFilmstripFragment.thumbnailBarHeightPx && commonFilmstripFragment.onMediaTouchEvent(holder, media, motionEvent3)) {
                            String logTag2 = LogConfig.TAG;
                            String str = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());

                            String message = StringFormatter.concat("onScrollMedia, start scrolling down current media: ", media.getKey());
                            Log.println(5, str, message != null ? message : "null");
                            commonFilmstripFragment.isScrollingDown = true;
                        }
                        // Once dragging, the pager's swipe input is turned off, the loading
                        // indicator is hidden, the fling animation is disabled and any playing
                        // video is paused. FilmstripHolderAction2(1) is then applied to every
                        // holder. Otherwise the call falls through to false.
                        if (commonFilmstripFragment.isScrollingDown) {
                            ViewPager2 viewPager2 = commonFilmstripFragment.mediaViewPager;
                            if (viewPager2 != null) {

                                viewPager2.setUserInputEnabled(false);
                            }
                            holder.setContentLoadingVisible(false);
                            holder.flingAnimation(false);
                            if (mediaView.getVideoState() == VideoState.PLAYING) {
                                String logTag3 = LogConfig.TAG;

                                Log.println(5, TaskUtils.galleryTag(commonFilmstripFragment.getLogTag()), "onScrollMedia, pause video");

                                holder.pauseVideo();
                            }

                            commonFilmstripFragment.performOnViewHolders(new FilmstripHolderAction2(1));
                            return Boolean.valueOf(true);
                        }

                    }
                }

                return false;
            }

            case 0: {
                FilmstripMediaInfoItemViewHolder holder2 = (FilmstripMediaInfoItemViewHolder) o1;

                int i = (Integer) o2;
                int i2 = (Integer) o3;
                int i3 = (Integer) o4;
                int i4 = (Integer) o5;
                MediaInfo2 media = (MediaInfo2) holder2.element;
                if (media != null) {
                    filmstripFragment.updateMediaViewLayout(holder2, media, i, i2, i3, i4);
                }
                return unit;
            }
        }



    }
}
