/*
 * Implements five two-argument callbacks against one MediaGridFragment, chosen by index. Indexes 0
 * to 2 behave identically and clear IS_TRANSITIONING when the boolean argument is false. Index 3
 * and the default branch pause or resume thumbnail work by switching the attached grid view
 * holders of a visible list inactive or active. Index 4 reacts to invalidated display lists by
 * releasing the column selections and rebuilding the list views. Every branch returns
 * Unit.INSTANCE.
 */
package com.taltato.gallery.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

import app.event.AppPrefs;
import app.event.ListChangeInfo;
import app.gallery.filter.ViewMode2;
import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.MediaGridViewHolder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;

public final class MediaGridFragmentCallback implements Function2 {
    /**
     * Chooses the branch; values above 4, and negative ones, run the resume branch.
     */
    public final int index;
    public final MediaGridFragment fragment;

    /**
     * The index is fixed at construction, so one instance always performs the same branch.
     */
    public MediaGridFragmentCallback(MediaGridFragment mediaGridFragment, int index) {
        this.index = index;
        this.fragment = mediaGridFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        MediaGridViewHolder mediaGridViewHolder;
        switch (this.index) {
            case 0:
                Drawable drawable = (Drawable) obj;
                // Unboxing the second argument throws NullPointerException if it is null.
                boolean value = (Boolean) obj2;
                AppPrefs prefs = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(drawable, "<unused var>");
                // Only a false flag ends the transition; a true flag leaves IS_TRANSITIONING as it
                // is. The drawable plays no part beyond its parameter check.
                if (!value) {
                    this.fragment.putPropertyValue(MediaGridFragment.IS_TRANSITIONING, Boolean.FALSE);
                }
                return Unit.INSTANCE;
            case 1:
                Drawable drawable2 = (Drawable) obj;
                boolean value2 = (Boolean) obj2;
                AppPrefs prefs2 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(drawable2, "<unused var>");
                if (!value2) {
                    this.fragment.putPropertyValue(MediaGridFragment.IS_TRANSITIONING, Boolean.FALSE);
                }
                return Unit.INSTANCE;
            case 2:
                Drawable drawable3 = (Drawable) obj;
                boolean value3 = (Boolean) obj2;
                AppPrefs prefs3 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(drawable3, "<unused var>");
                if (!value3) {
                    this.fragment.putPropertyValue(MediaGridFragment.IS_TRANSITIONING, Boolean.FALSE);
                }
                return Unit.INSTANCE;
            case 3:
                ViewMode2 viewMode = (ViewMode2) obj;
                RecyclerView recyclerView = (RecyclerView) obj2;
                AppPrefs prefs4 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(viewMode, "viewMode");
                Preconditions.checkNotNullParameter(recyclerView, "mediaListView");
                // 0 is View.VISIBLE; invisible or gone lists are skipped entirely, with no log.
                if (recyclerView.getVisibility() == 0) {
                    String str2 = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(this.fragment.getLogTag()), String.valueOf(StringFormatter.concat("cancelDecodingThumbnails, view mode: ", viewMode)));
                    // getChildCount covers only the children currently attached to the
                    // RecyclerView, so holders that are off screen are not touched here.
                    int childCount = recyclerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                        if (viewHolder != null) {
                            // Children whose holder is not a MediaGridViewHolder are skipped.
                            if (viewHolder instanceof MediaGridViewHolder) {
                                mediaGridViewHolder = (MediaGridViewHolder) viewHolder;
                            } else {
                                mediaGridViewHolder = null;
                            }
                            if (mediaGridViewHolder != null) {
                                mediaGridViewHolder.setActive(false);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 4:
                MediaGridViewModel model = (MediaGridViewModel) obj;
                ListChangeInfo change = (ListChangeInfo) obj2;
                AppPrefs prefs5 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(model, "<unused var>");
                Preconditions.checkNotNullParameter(change, "<unused var>");
                String str3 = LogConfig.TAG;
                MediaGridFragment mediaGridFragment = this.fragment;
                StringFormatter.log(mediaGridFragment, 5, "onDisplayMediaListsInvalidated");
                // Every slot is closed before being set to null, so each selection is released
                // once and later code finds the array empty; the array length itself is unchanged.
                CloseableCollection[] columnSelections = mediaGridFragment.columnSelections;
                int length = columnSelections.length;
                for (int i = 0; i < length; i++) {
                    CloseableCollection closeableCollection = columnSelections[i];
                    if (closeableCollection != null) {
                        closeableCollection.close();
                    }
                    columnSelections[i] = null;
                }
                // Rebuilding happens only once containerReady is set; otherwise the slots are
                // still cleared and userScrolledMediaList is still reset.
                if (mediaGridFragment.containerReady) {
                    // When the fast scroller property is on, a pending view-mode change is
                    // cancelled through toggleFilmstrip(false) before the views are rebuilt.
                    if (((Boolean) mediaGridFragment.getProperty(MediaGridFragment.FastScrollerEnabledKey)).booleanValue()) {
                        String str4 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onDisplayMediaListsInvalidated, cancel changing view mode");
                        mediaGridFragment.toggleFilmstrip(false);
                    }
                    if (mediaGridFragment.mediaListContainer != null) {
                        String str5 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag(mediaGridFragment.getLogTag()), "onDisplayMediaListsInvalidated, recreate media list views");
                        // The old list views are destroyed first, then changeViewMode recreates
                        // them for the current view mode read from the fragment's property.
                        mediaGridFragment.destroyMediaListViews();
                        mediaGridFragment.changeViewMode((ViewMode2) mediaGridFragment.getProperty(MediaGridFragment.currentViewMode), false);
                    }
                }
                // Cleared in all cases, so the rebuilt lists start as not scrolled by the user.
                mediaGridFragment.userScrolledMediaList = false;
                return Unit.INSTANCE;
            default:
                ViewMode2 resumedViewMode = (ViewMode2) obj;
                RecyclerView recyclerView2 = (RecyclerView) obj2;
                AppPrefs prefs6 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(resumedViewMode, "viewMode");
                Preconditions.checkNotNullParameter(recyclerView2, "mediaListView");
                // Mirror of index 3: the same visibility test and child walk, but holders are set
                // active again.
                if (recyclerView2.getVisibility() == 0) {
                    String str6 = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(this.fragment.getLogTag()), String.valueOf(StringFormatter.concat("continueDecodingThumbnails, view mode: ", resumedViewMode)));
                    int childCount2 = recyclerView2.getChildCount();
                    for (int i = 0; i < childCount2; i++) {
                        ViewHolder viewHolder2 = recyclerView2.getChildViewHolder(recyclerView2.getChildAt(i));
                        if (viewHolder2 != null) {
                            if (viewHolder2 instanceof MediaGridViewHolder) {
                                mediaGridViewHolder = (MediaGridViewHolder) viewHolder2;
                            } else {
                                mediaGridViewHolder = null;
                            }
                            if (mediaGridViewHolder != null) {
                                // Which holders are resumed depends on the children attached now,
                                // not on those that were paused by index 3 earlier.
                                mediaGridViewHolder.setActive(true);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
