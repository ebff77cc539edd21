/*
 * Runs one of several filmstrip fragment actions, chosen by the integer code passed to the
 * constructor, so a single Runnable type can be posted for many different jobs. Each run reads the
 * fragment's fields when it executes, not when it is built, so it always acts on current state.
 * Code 0 builds the toolbar title and subtitle from the current media's address and timestamp and
 * keeps them in the fragment's two MutableRef fields. The other codes hand off to fragment methods
 * for menu state, thumbnail bar position or visibility, footer compact mode, starting animation,
 * or going back a page.
 */
package com.taltato.gallery.fragment;

import app.util.MediaUtils;

import app.media2.ExtendedMediaInfo2;

import app.media2.MediaInfo2;

import app.location.LocationAddresses;

import app.core.MutableRef;

import android.location.Address;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import app.util.StringFormatter;

import app.collection.LogConfig;

import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.view.FooterBar;

import java.util.List;

import kotlin.collections.CollectionsKt;
import app.protobuf.Preconditions;

public final class FilmstripActionRunnable implements Runnable {
    /**
     * Codes 0 to 10 each have their own case; any other value falls to the default branch, which
     * leaves the current page.
     */
    public final int action;
    public final CommonFilmstripFragment fragment;

    public FilmstripActionRunnable(CommonFilmstripFragment commonFilmstripFragment, int i) {
        this.action = i;
        this.fragment = commonFilmstripFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        boolean z = false;
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;
        switch (action) {
            case 0:
                // With no toolbar nothing happens, and neither stored ref is touched.
                Toolbar toolbar = commonFilmstripFragment.toolbar;
                if (toolbar != null) {
                    // These refs keep the title and summary between runs; when there is no current
                    // media info, the block below is skipped and the values already stored are
                    // applied to the toolbar again.
                    MutableRef mutableRef = commonFilmstripFragment.pendingRestoreAction;
                    Preconditions.checkNotNullParameter(mutableRef, "titleRef");
                    MutableRef mutableRef2 = commonFilmstripFragment.pendingHiddenAction;
                    Preconditions.checkNotNullParameter(mutableRef2, "summaryRef");
                    MediaInfo2 mediaInfo2 = (MediaInfo2) commonFilmstripFragment.getPropertyValue(FilmstripFragment.currentMediaInfo);
                    if (mediaInfo2 != null) {
                        // Place name from the address levels, falling back to the date and time as title
                        CommonFilmstripViewModel filmstripViewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                        List list;
                        Address address;
                        String str;
                        // A place title is only tried when the view model, the address list, its
                        // first address and that address's level-1 name are all non-null;
                        // otherwise str becomes null and the date takes over as title.
                        if (filmstripViewModel != null
                                && (list = (List) filmstripViewModel.getProperty(FilmstripViewModel.currentMediaAddresses)) != null
                                && (address = (Address) CollectionsKt.firstOrNull(list)) != null
                                && (str = LocationAddresses.getAddressLevelName(address, 1)) != null) {
                            // If level 2 is missing, the level-1 name alone is the title. If
                            // levels 2 and 3 both exist, the format string gets levels 2 and 3; if
                            // only level 2 exists, it gets levels 1 and 2. Example: levels A, B, C
                            // format as (B, C); levels A, B format as (A, B).
                            String addressLevelName2 = LocationAddresses.getAddressLevelName(address, 2);
                            if (addressLevelName2 != null) {
                                String addressLevelName3 = LocationAddresses.getAddressLevelName(address, 3);
                                String string;
                                if (addressLevelName3 != null
                                        && (string = commonFilmstripFragment.getString(2131886112, addressLevelName2, addressLevelName3)) != null) {
                                    str = string;
                                } else {
                                    str = commonFilmstripFragment.getString(2131886112, str, addressLevelName2);
                                    Preconditions.checkNotNullExpressionValue(str, "getString(...)");
                                }
                            }
                        } else {
                            str = null;
                        }
                        // A timestamp of 0 counts as unknown and gives no date text.
                        long timestamp = MediaUtils.getTimestamp(mediaInfo2);
                        String dateTime;
                        if (timestamp != 0) {
                            dateTime = StringFormatter.concat(commonFilmstripFragment.formatMediaDate(timestamp, 0), " ", MediaFragment.formatTime(commonFilmstripFragment, timestamp));
                        } else {
                            dateTime = null;
                        }
                        // A non-empty place becomes the title with the date as subtitle. Otherwise
                        // the date moves up to the title and the subtitle is cleared. Example: no
                        // address and a valid timestamp give title "date time" and no subtitle.
                        if (str != null && str.length() > 0) {
                            mutableRef.value = str;
                            mutableRef2.value = dateTime;
                        } else {
                            mutableRef.value = dateTime;
                            mutableRef2.value = null;
                        }
                    }
                    String subtitle = (String) mutableRef2.value;
                    // A null or empty subtitle is cleared with setSubtitle(null) rather than set
                    // to an empty string.
                    if (subtitle != null && subtitle.length() > 0) {
                        toolbar.setTitle((CharSequence) mutableRef.value);
                        toolbar.setSubtitle((CharSequence) mutableRef2.value);
                    } else {
                        toolbar.setTitle((CharSequence) mutableRef.value);
                        toolbar.setSubtitle(null);
                    }
                }
                return;
            case 1:
                commonFilmstripFragment.updateMenuItemsState();
                return;
            case 2:
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                commonFilmstripFragment.onUserScrollingThumbnailBar(false);
                return;
            case 3:
                DecelerateInterpolator decelerateInterpolator2 = CommonFilmstripFragment.smoothScrollInterpolator;
                commonFilmstripFragment.adjustThumbnailBarCurrentItem(false);
                return;
            case 4:
                // Case 4: compact mode is on only when the current media is an ExtendedMediaInfo2;
                // a missing footer bar skips the step, and a missing view model or media turns
                // compact mode off.
                FooterBar footerBar = commonFilmstripFragment.footerBar;
                if (footerBar != null) {
                    CommonFilmstripViewModel commonFilmstripViewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                    MediaInfo2 currentMediaInfo;
                    if (commonFilmstripViewModel != null) {
                        currentMediaInfo = (MediaInfo2) commonFilmstripViewModel.getProperty(FilmstripViewModel.currentMediaInfo);
                    } else {
                        currentMediaInfo = null;
                    }
                    if (currentMediaInfo instanceof ExtendedMediaInfo2) {
                        z = true;
                    }
                    footerBar.setCompactMode(z);
                    return;
                }
                return;
            case 5:
                // Cases 5 and 7 behave the same: they re-center the thumbnail bar with animation
                // only while no thumbnailScrollAnimator is set.
                if (commonFilmstripFragment.thumbnailScrollAnimator == null) {
                    commonFilmstripFragment.adjustThumbnailBarCurrentItem(true);
                    return;
                }
                return;
            case 6:
                // Only acts while the grouped filmstrip is flagged as open.
                if (commonFilmstripFragment.groupedFilmstripOpened) {
                    commonFilmstripFragment.onGroupedMediaFilmstripOpened();
                    return;
                }
                return;
            case 7:
                if (commonFilmstripFragment.thumbnailScrollAnimator == null) {
                    commonFilmstripFragment.adjustThumbnailBarCurrentItem(true);
                    return;
                }
                return;
            case 8:
                DecelerateInterpolator decelerateInterpolator3 = CommonFilmstripFragment.smoothScrollInterpolator;
                // Case 8 calls showView with false on the thumbnail bar container, and only while
                // the toolbar is visible.
                if (commonFilmstripFragment.isToolbarVisible()) {
                    commonFilmstripFragment.showView(commonFilmstripFragment.thumbnailBarContainer, false);
                    return;
                }
                return;
            case 9:
                DecelerateInterpolator decelerateInterpolator4 = CommonFilmstripFragment.smoothScrollInterpolator;
                commonFilmstripFragment.adjustThumbnailBarCurrentItem(false);
                return;
            case 10:
                PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
                commonFilmstripFragment.startAnimationAutomatically();
                return;
            default:
                PropertyKey propertyKey2 = FilmstripFragment.areControlsVisible;
                String str2 = LogConfig.TAG;
                // Logs at Android's warning priority (5), then clears isScrollingToNeighbor before
                // asking to return to the previous page.
                StringFormatter.log(commonFilmstripFragment, 5, "onBindViewHolder, request backing to previous page");
                commonFilmstripFragment.isScrollingToNeighbor = false;
                Fragment.requestBackToPreviousPage(commonFilmstripFragment);
                return;
        }
    }
}
