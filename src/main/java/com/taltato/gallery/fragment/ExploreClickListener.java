/*
 * Routes taps on three explore-screen entries, selected by the mode given at construction: 0 opens
 * media search, 1 the face group media set grid, and any other value the scene group grid. All
 * three branches run the same guards in the same order: an optional verbose log, a host activity
 * that is an EntryActivity, a view mode property equal to ViewMode.EXPLORE, and no pendingMediaSet
 * on the fragment. Only when every guard passes is the matching EntryActivity open method called
 * with (false, true).
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.taltato.gallery.activity.EntryActivity;

import app.util.StringFormatter;
import app.entry.callbacks.ViewMode;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class ExploreClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 and 1 are matched explicitly, so every other value,
     * negative ones included, behaves as the scene group entry.
     */
    public final int mode;
    public final ExploreFragment fragment;

    /**
     * The fragment is kept and its activity is looked up on each click rather than at
     * construction, so a click after re-attachment sees the current host.
     */
    public ExploreClickListener(ExploreFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FragmentActivity hostActivity;
        switch (this.mode) {
            case 0:
                AppPrefs prefs = ExploreFragment.SCROLLED_PROPERTY;
                String str = LogConfig.TAG;
                ExploreFragment exploreFragment = this.fragment;
                String logTag = exploreFragment.getLogTag();
                boolean debugEnabled = LogConfig.debugEnabled;
                // The verbose click log is written only when LogConfig.debugEnabled is set; the
                // guards below run either way.
                if (debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag(logTag), "Search entry clicked");
                }
                hostActivity = exploreFragment.getActivity();
                // getActivity returns null while the fragment is detached, and a host of another
                // type is treated the same way, so the tap ends here without any log.
                EntryActivity entryActivity = hostActivity instanceof EntryActivity ? (EntryActivity) hostActivity : null;
                if (entryActivity == null) {
                    return;
                }
                PropertyKey viewModeKey = EntryActivity.viewModeProperty;
                // Taps outside the explore view mode are refused and logged at error priority with
                // the current mode appended.
                if (entryActivity.getProperty(viewModeKey) != ViewMode.EXPLORE) {
                    Log.println(6, TaskUtils.galleryTag(exploreFragment.getLogTag()), String.valueOf(StringFormatter.concatValue(entryActivity.getProperty(viewModeKey), "openMediaSearch, current view mode is ")));
                    return;
                }
                // A non-null pendingMediaSet means a media grid for that set is being opened, so
                // this tap is dropped and logged as a warning naming the set.
                if (exploreFragment.pendingMediaSet != null) {
                    Log.println(5, TaskUtils.galleryTag(exploreFragment.getLogTag()), String.valueOf(StringFormatter.concatItem(exploreFragment.pendingMediaSet, "openMediaSearch, opening media grid for media set ")));
                    return;
                }
                // The same pair of flags is passed for all three entries.
                entryActivity.openMediaSearch(false, true);
                return;
            case 1:
                AppPrefs prefs2 = ExploreFragment.SCROLLED_PROPERTY;
                String str2 = LogConfig.TAG;
                ExploreFragment exploreFragment2 = this.fragment;
                String logTag2 = exploreFragment2.getLogTag();
                boolean debugEnabled2 = LogConfig.debugEnabled;
                if (debugEnabled2) {
                    Log.println(2, TaskUtils.galleryTag(logTag2), "Face group media sets entry clicked");
                }
                hostActivity = exploreFragment2.getActivity();
                EntryActivity entryActivity2 = hostActivity instanceof EntryActivity ? (EntryActivity) hostActivity : null;
                if (entryActivity2 == null) {
                    return;
                }
                PropertyKey viewModeKey2 = EntryActivity.viewModeProperty;
                if (entryActivity2.getProperty(viewModeKey2) != ViewMode.EXPLORE) {
                    Log.println(6, TaskUtils.galleryTag(exploreFragment2.getLogTag()), String.valueOf(StringFormatter.concatValue(entryActivity2.getProperty(viewModeKey2), "openFaceGroupMediaSetGrid, current view mode is ")));
                    return;
                }
                if (exploreFragment2.pendingMediaSet != null) {
                    Log.println(5, TaskUtils.galleryTag(exploreFragment2.getLogTag()), String.valueOf(StringFormatter.concatItem(exploreFragment2.pendingMediaSet, "openFaceGroupMediaSetGrid, opening media grid for media set ")));
                    return;
                }
                // Same guards as branch 0; only the log texts and this open call differ.
                entryActivity2.openFaceGroupMediaSetGrid(false, true);
                return;
            default:
                AppPrefs prefs3 = ExploreFragment.SCROLLED_PROPERTY;
                String str3 = LogConfig.TAG;
                ExploreFragment exploreFragment3 = this.fragment;
                String logTag3 = exploreFragment3.getLogTag();
                boolean debugEnabled3 = LogConfig.debugEnabled;
                if (debugEnabled3) {
                    Log.println(2, TaskUtils.galleryTag(logTag3), "Scene group media sets entry clicked");
                }
                hostActivity = exploreFragment3.getActivity();
                EntryActivity entryActivity3 = hostActivity instanceof EntryActivity ? (EntryActivity) hostActivity : null;
                if (entryActivity3 == null) {
                    return;
                }
                PropertyKey viewModeKey3 = EntryActivity.viewModeProperty;
                if (entryActivity3.getProperty(viewModeKey3) != ViewMode.EXPLORE) {
                    Log.println(6, TaskUtils.galleryTag(exploreFragment3.getLogTag()), String.valueOf(StringFormatter.concatValue(entryActivity3.getProperty(viewModeKey3), "openSceneGroupMediaSetGrid, current view mode is ")));
                    return;
                }
                if (exploreFragment3.pendingMediaSet != null) {
                    Log.println(5, TaskUtils.galleryTag(exploreFragment3.getLogTag()), String.valueOf(StringFormatter.concatItem(exploreFragment3.pendingMediaSet, "openSceneGroupMediaSetGrid, opening media grid for media set ")));
                    return;
                }
                // Reached for any mode other than 0 or 1 once the same guards pass.
                entryActivity3.openSceneGroupMediaSetGrid(false, true);
                return;
        }
    }
}
