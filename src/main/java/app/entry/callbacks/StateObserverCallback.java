/*
 * Kotlin Function4 observer that runs one of seven reactions to a boolean or integer property
 * change. The first argument is never read, and the key is only null-checked. The two stored
 * objects are cast differently per kind, so the objects given to the constructor must match the
 * kind, or invoke throws ClassCastException. Five of the seven kinds act only when the new boolean
 * is true, and every branch returns Unit.
 */
package app.entry.callbacks;

import android.util.Log;
import android.view.View;

import kotlin.Unit;
import app.collection.ChangeAwareList;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.dispatch.GalleryActionRunnable;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;
import app.media2.FaceGroupSet;
import app.media2.FaceManagerTask;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.RunnableTask;
import app.property.PropertyKey;
import app.gallery.ui.MediaDetailsState;
import app.task.ScheduledRunnable;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.CameraFilmstripActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaSearchFragment;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaAnalyzer;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.BeldatecFaceManager;

/**
 * Property change observer: (owner, property, old value, new value); {@code kind} picks the reaction.
 */
public final class StateObserverCallback implements Function4 {

    /**
     * Values 0 to 5 pick a case; any other value falls to the default media-set-grid case.
     */
    public final int kind;
    public final Object secondary;
    public final Object primary;

    public StateObserverCallback(int kind, Object secondary, Object primary) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Fixes kind 3, pairing the analysis manager with the analyzer that onAnalyzerReady receives.
     */
    public StateObserverCallback(final MediaAnalysisManagerImpl mediaAnalysisManagerImpl, final MediaAnalyzer mediaAnalyzer) {
        this.kind = 3;
        this.secondary = mediaAnalysisManagerImpl;
        this.primary = (BaseComponent) mediaAnalyzer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        boolean navigationBarVisible = true;
        Unit unit = Unit.INSTANCE;
        Object primary = this.primary;
        Object secondary = this.secondary;
        switch (this.kind) {
            case 0: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                CameraFilmstripActivity activity = (CameraFilmstripActivity) secondary;
                // Acts only while the initial media is not yet marked rendered and the new value
                // is true; this branch never sets mediaRendered itself.
                if (!activity.mediaRendered && newValue) {
                    // Only the initial media counts once a specific one was requested.
                    if (activity.currentMedia != null) {
                        MediaInfo2 mediaInfo = (MediaInfo2) ((FilmstripFragment) primary).getProperty(FilmstripFragment.currentMediaInfo);
                        // When a specific media was requested, a signal for any other media, or
                        // for no current media (a null key), returns early and leaves the overlay
                        // untouched.
                        if (!Preconditions.equal(mediaInfo != null ? mediaInfo.getKey() : null, activity.currentMedia)) {
                            return unit;
                        }
                    }
                    String str = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(activity.getLogTag()), "Content of initial media has been rendered");
                    View overlayView = activity.overlayView;
                    if (overlayView != null) {
                        // Alpha 1 makes the overlay fully opaque once the initial content is on
                        // screen.
                        overlayView.setAlpha(1.0F);
                    }
                }
                return unit;
            }
            case 1: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                // The result is false only when the new value is false and the details panel is
                // CLOSED; for example, false with the details open still yields true.
                if (!newValue) {
                    if (((FilmstripFragment) primary).getProperty(FilmstripFragment.mediaDetailsState) == MediaDetailsState.CLOSED) {
                        navigationBarVisible = false;
                    }
                }
                Boolean visible = navigationBarVisible;
                FilmstripHostActivity hostActivity = (FilmstripHostActivity) secondary;
                hostActivity.setProperty(BaseActivity.isNavigationBarVisibleProperty, visible);
                // The hide timer is asked to run now after every change, whatever the new
                // visibility is.
                ScheduledRunnable.tryPostNow(hostActivity.hideTimer);
                return unit;
            }
            case 2: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                if (newValue) {
                    ((BaseComponent) (MediaEvents) secondary).handler.post(new RunnableTask((FaceGroupSet) primary, 1));
                }
                return unit;
            }
            case 3: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                if (newValue) {
                    BaseComponent analyzer = (BaseComponent) primary;
                    ((MediaAnalysisManagerImpl) secondary).onAnalyzerReady((MediaAnalyzer) analyzer);
                }
                return unit;
            }
            case 4: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                if (newValue) {
                    BeldatecFaceManager manager = (BeldatecFaceManager) secondary;
                    // Every known media key is queued for face processing. A single build task is
                    // then created on first use and stored on the manager, so later signals reuse
                    // it.
                    manager.pendingFaceMedia.addAll(((MediaManagerImpl) (MediaEvents) primary).getAllMediaKeys());
                    ScheduledRunnable buildTask = manager.buildTask;
                    if (buildTask == null) {
                        buildTask = new ScheduledRunnable(manager, new FaceManagerTask(manager, 0));
                        manager.buildTask = buildTask;
                    }
                    buildTask.postIfAbsent(0L);
                }
                return unit;
            }
            case 5: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                // Old and new values are unboxed from Integer, so a null count throws
                // NullPointerException.
                int oldValue = (Integer) obj3;
                int newValue = (Integer) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                MediaSearchFragment fragment = (MediaSearchFragment) secondary;
                // The refresh timer is created lazily on the first change and kept on the
                // fragment, wrapping action 29 over the search view model and the fragment.
                if (fragment.resultRefreshTimer == null) {
                    fragment.resultRefreshTimer = new ScheduledRunnable(new GalleryActionRunnable(29, (MediaSearchViewModel) primary, fragment));
                }
                // Branches on the count transition. For example, 0 to 3 hides the results and
                // calls schedule with 300 ms, 3 to 0 calls cancel, and 3 to 5 calls postIfAbsent
                // with 300 ms; 0 to 0 also takes the first branch.
                if (oldValue == 0) {
                    fragment.isShowingResults = false;
                    ScheduledRunnable timer = fragment.resultRefreshTimer;
                    Preconditions.checkNotNull(timer);
                    timer.schedule(300L);
                } else if (newValue == 0) {
                    ScheduledRunnable timer = fragment.resultRefreshTimer;
                    Preconditions.checkNotNull(timer);
                    timer.cancel();
                } else {
                    ScheduledRunnable timer = fragment.resultRefreshTimer;
                    Preconditions.checkNotNull(timer);
                    timer.postIfAbsent(300L);
                }
                return unit;
            }
            default: {
                PropertyKey propertyKey = (PropertyKey) obj2;
                boolean newValue = (Boolean) obj4;
                Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
                if (newValue) {
                    PropertyKey mediaSetListKey = MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY;
                    // The no-album hint appears only when the sync signal is true and the media
                    // set list is still empty; a null list would throw here.
                    if (((ChangeAwareList) ((MediaSetGridViewModel) secondary).getProperty(mediaSetListKey)).isEmpty()) {
                        String str = LogConfig.TAG;
                        MediaSetGridFragment fragment = (MediaSetGridFragment) primary;
                        app.util.StringFormatter.log(fragment, 5,
                                "onBindToViewModel, first media sync completed, show no album hint");
                        View view = fragment.noAlbumHintView;
                        if (view != null) {
                            // 0 is View.VISIBLE; nothing in this callback hides the hint again.
                            view.setVisibility(0);
                        }
                    }
                }
                return unit;
            }
        }
    }
}
