/*
 * Reacts to property changes for many different owners through one Function4 type: each instance
 * pairs an integer id with a target object, and invoke switches on that id to run one fixed
 * reaction against the target. The four invoke arguments arrive as the property's owner, the
 * PropertyKey, and two values of the property. The reactions act on the fourth argument, which the
 * filter case names newOptions. Most branches unbox both values, cast the target to the one type
 * that branch expects, and then set a property, start work or finish a component. Every branch
 * that returns yields Unit.INSTANCE.
 */
package app.entry.callbacks;

import android.icu.util.TimeZone;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import app.property.ChainedPropertyRef;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.CameraFilmstripActivity;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;
import com.taltato.gallery.media.MediaAnalyzer;
import com.taltato.gallery.media.MediaSearchDataProvider;
import com.taltato.gallery.media.BeldatecFaceAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.taltato.gallery.provider.MediaSearchProvider;

import app.core.AudioSettingsHolder;
import app.core.SwitchThunk;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import app.lazy.LazyPreferences;
import kotlin.Unit;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.media2.FaceManager;
import app.media2.HostTask;
import app.media2.MediaAnalyzerEvents;
import app.media2.MediaFilter4;
import app.media2.MediaFilterInfo;
import app.media2.MediaInfoHelper;
import app.media2.MediaEvents;
import app.media2.SearchProviderCallback;
import app.media2.SegmentationProcessor;
import app.media2.SegmentationTask2;

import app.network.NetworkManager;

import app.util.MediaOperations;

import app.property.PropertyKey;

import app.task.ScheduledRunnable;
import app.task.TaskContext;
import app.task.ThreadLocalHolder;

import app.protobuf.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// Property change callbacks; the id selects which one runs against the stored target.
public final class CallbackDispatcher implements Function4 {
    /**
     * Selects the branch of invoke; ids 0 to 13 have their own case, and every other value,
     * negative ones included, falls into the default branch.
     */
    public final int id;
    /**
     * Target the chosen branch acts on; its runtime type must match what that id's case casts it
     * to, or invoke throws ClassCastException, so id and action have to be paired correctly at
     * construction.
     */
    public final Object action;

    public CallbackDispatcher(int i, Object obj) {
        this.id = i;
        this.action = obj;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        int i = this.id;
        Object obj5 = this.action;
        switch (i) {
            case 0:
                FilmstripFragment filmstripFragment = (FilmstripFragment) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                Integer num = (Integer) obj3;
                num.intValue();
                Integer num2 = (Integer) obj4;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                // Finishes the camera filmstrip activity only when the new integer value is
                // exactly 0; any other value, including a negative one, leaves it running.
                if (num2.intValue() == 0) {
                    ((CameraFilmstripActivity) obj5).finish();
                }
                return Unit.INSTANCE;
            case 1:
                MediaEvents mediaManager = (MediaEvents) obj;
                PropertyKey propertyKey2 = (PropertyKey) obj2;
                Boolean bool = (Boolean) obj3;
                bool.booleanValue();
                Boolean bool2 = (Boolean) obj4;
                Preconditions.checkNotNullParameter(propertyKey2, "<unused var>");
                // Fires the initial-info timeout only when the new value is true and a media info
                // request is still outstanding; with no request there is nothing to time out.
                if (bool2.booleanValue()) {
                    MediaViewerActivity mediaViewerActivity = (MediaViewerActivity) obj5;
                    if (mediaViewerActivity.mediaInfoRequest != null) {
                        mediaViewerActivity.onInitialInfoTimeout();
                    }
                }
                return Unit.INSTANCE;
            case 2:
                GalleryApplication galleryApplication = (GalleryApplication) obj;
                PropertyKey propertyKey3 = (PropertyKey) obj2;
                Locale locale = (Locale) obj3;
                Locale locale2 = (Locale) obj4;
                Preconditions.checkNotNullParameter(propertyKey3, "<unused var>");
                ((FilmstripViewModel) obj5).updateCurrentMediaAddresses();
                return Unit.INSTANCE;
            case 3:
                AudioSettingsHolder audioSettingsHolder = (AudioSettingsHolder) obj;
                PropertyKey propertyKey4 = (PropertyKey) obj2;
                Boolean bool3 = (Boolean) obj3;
                bool3.booleanValue();
                Boolean bool4 = (Boolean) obj4;
                bool4.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey4, "<unused var>");
                // Mirrors the new value into the grid view model's device-locked property, so that
                // property follows the observed one value for value.
                PropertyKey propertyKey5 = MediaSetGridViewModel.deviceLockedProperty;
                ((MediaSetGridViewModel) obj5).setProperty(propertyKey5, bool4);
                return Unit.INSTANCE;
            case 4:
                MediaEvents mediaManager2 = (MediaEvents) obj;
                PropertyKey propertyKey6 = (PropertyKey) obj2;
                Boolean bool5 = (Boolean) obj3;
                bool5.booleanValue();
                Boolean bool6 = (Boolean) obj4;
                bool6.booleanValue();
                ChainedPropertyRef chainedPropertyRef = MediaViewModel.sessionHolder;
                Preconditions.checkNotNullParameter(propertyKey6, "<unused var>");
                // Copies the new value into the view model's first-synchronization-completed
                // property; false is copied too, so the property can go back to false.
                PropertyKey propertyKey7 = MediaViewModel.isFirstMediaSynchronizationCompletedProperty;
                ((MediaViewModel) obj5).setProperty(propertyKey7, bool6);
                return Unit.INSTANCE;
            case 5:
                MediaEvents mediaManager3 = (MediaEvents) obj;
                PropertyKey propertyKey8 = (PropertyKey) obj2;
                MediaFilter4 mediaFilter4 = (MediaFilter4) obj3;
                MediaFilter4 mediaFilter42 = (MediaFilter4) obj4;
                Preconditions.checkNotNullParameter(propertyKey8, "<unused var>");
                Preconditions.checkNotNullParameter(mediaFilter4, "<unused var>");
                Preconditions.checkNotNullParameter(mediaFilter42, "newOptions");
                MediaFilterInfo mediaFilterInfo = (MediaFilterInfo) obj5;
                // The new filter is stored even when the info is closed; only the scheduling below
                // is skipped in that case.
                mediaFilterInfo.filter = mediaFilter42;
                Preconditions.checkState(mediaFilterInfo);
                if (!mediaFilterInfo.closed.get()) {
                    // The scheduled runnable is built lazily on first use, bound to the handler
                    // from Preconditions.getHandler(), and kept on the info so later filter
                    // changes reuse the same instance instead of creating another.
                    if (mediaFilterInfo.scheduledTask == null) {
                        ThreadLocal threadLocal = ThreadLocalHolder.local;
                        mediaFilterInfo.scheduledTask = new ScheduledRunnable(Preconditions.getHandler(), new HostTask(mediaFilterInfo, 2));
                    }
                    ScheduledRunnable scheduledRunnable = mediaFilterInfo.scheduledTask;
                    Preconditions.checkNotNull(scheduledRunnable);
                    // Called with a zero delay on each filter change; a quick series of changes
                    // all go through postIfAbsent on the one shared runnable.
                    scheduledRunnable.postIfAbsent(0L);
                }
                return Unit.INSTANCE;
            case 6:
                NetworkManager networkState = (NetworkManager) obj;
                PropertyKey propertyKey9 = (PropertyKey) obj2;
                Boolean bool7 = (Boolean) obj3;
                bool7.booleanValue();
                Boolean bool8 = (Boolean) obj4;
                bool8.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey9, "<unused var>");
                SegmentationProcessor segmentationProcessor = (SegmentationProcessor) obj5;
                // The connectivity flag is written before either task is submitted, so the
                // processor already holds the new state when the task is queued.
                segmentationProcessor.networkConnected = bool8.booleanValue();
                LazyPreferences logTag = SegmentationProcessor.logTag;
                // Connecting and disconnecting each submit a SegmentationTask2 to the shared
                // scheduler; the two cases differ only in the integer passed to its constructor.
                if (bool8.booleanValue()) {
                    MediaInfoHelper.getScheduler().submit(new SegmentationTask2(segmentationProcessor, 3));
                } else {
                    MediaInfoHelper.getScheduler().submit(new SegmentationTask2(segmentationProcessor, 0));
                }
                return Unit.INSTANCE;
            case 7:
                NetworkManager networkState2 = (NetworkManager) obj;
                PropertyKey propertyKey10 = (PropertyKey) obj2;
                Boolean bool9 = (Boolean) obj3;
                bool9.booleanValue();
                Boolean bool10 = (Boolean) obj4;
                bool10.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey10, "<unused var>");
                // On reconnect the scene analyzer installs its module; on disconnect nothing is
                // cancelled, and a warning is logged only if an install was in progress.
                if (bool10.booleanValue()) {
                    ((MLKitMediaContentSceneAnalyzer) obj5).installModule();
                } else if (((MLKitMediaContentSceneAnalyzer) obj5).installingModule) {
                    String str = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(((MLKitMediaContentSceneAnalyzer) obj5).getComponentName()), "Network disconnected while installing module");
                }
                return Unit.INSTANCE;
            case 8:
                MediaEvents mediaManager4 = (MediaEvents) obj;
                PropertyKey propertyKey11 = (PropertyKey) obj2;
                Boolean bool11 = (Boolean) obj3;
                bool11.booleanValue();
                Boolean bool12 = (Boolean) obj4;
                bool12.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey11, "<unused var>");
                // Completes the task context when the new value is true; a change to false leaves
                // it as it is.
                if (bool12.booleanValue()) {
                    ((TaskContext) obj5).complete();
                }
                return Unit.INSTANCE;
            case 9:
                GalleryApplication galleryApplication2 = (GalleryApplication) obj;
                PropertyKey propertyKey12 = (PropertyKey) obj2;
                TimeZone timeZone = (TimeZone) obj3;
                TimeZone timeZone2 = (TimeZone) obj4;
                Preconditions.checkNotNullParameter(propertyKey12, "<unused var>");
                String str2 = LogConfig.TAG;
                MediaSearchDataProvider mediaSearchDataProvider = (MediaSearchDataProvider) obj5;
                Log.println(5, TaskUtils.galleryTag(mediaSearchDataProvider.getComponentName()), "Time zone changed");
                // The trace section is closed in the finally block, so it ends both on the normal
                // return inside the try and when any step throws.
                Trace.beginSection("MSDP time zone changed");
                try {
                    SparseArray sparseArray = mediaSearchDataProvider.mediaByYear;
                    SparseArray sparseArray2 = mediaSearchDataProvider.mediaByYearMonth;
                    int size = sparseArray.size();
                    // Clears each per-year and per-year-month map in place instead of removing
                    // entries, so the SparseArray keys survive: with three years indexed,
                    // mediaByYear still has size 3 afterwards, each entry holding an empty map.
                    for (int i2 = 0; i2 < size; i2++) {
                        ((HashMap) sparseArray.valueAt(i2)).clear();
                    }
                    int size2 = sparseArray2.size();
                    for (int i3 = 0; i3 < size2; i3++) {
                        ((HashMap) sparseArray2.valueAt(i3)).clear();
                    }
                    // Only after the caches and pending media are dropped is every media source
                    // re-announced through a SearchProviderCallback, and only then is a dispatch
                    // scheduled.
                    mediaSearchDataProvider.pendingMedia.clear();
                    MediaEvents mediaManager5 = (MediaEvents) mediaSearchDataProvider.mediaObserver.getValue();
                    MediaOperations.notifyMediaSources(mediaManager5, new SearchProviderCallback(mediaSearchDataProvider, 1));
                    mediaSearchDataProvider.scheduleDispatch();
                    return Unit.INSTANCE;
                } finally {
                    Trace.endSection();
                }
            case 10:
                FaceManager faceManager = (FaceManager) obj;
                PropertyKey propertyKey13 = (PropertyKey) obj2;
                Boolean bool13 = (Boolean) obj3;
                bool13.booleanValue();
                Boolean bool14 = (Boolean) obj4;
                bool14.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey13, "<unused var>");
                // Marks the face analyzer ready when the new value is true; false does not reset
                // IS_READY.
                if (bool14.booleanValue()) {
                    MediaAnalyzer.DEFAULT2.getClass();
                    PropertyKey propertyKey14 = MediaAnalyzerEvents.IS_READY;
                    Boolean bool15 = Boolean.TRUE;
                    ((BeldatecFaceAnalyzer) obj5).setProperty(propertyKey14, bool15);
                }
                return Unit.INSTANCE;
            case 11:
                ThumbnailManagerImpl thumbnailManagerImpl = (ThumbnailManagerImpl) obj5;
                GalleryApplication galleryApplication3 = (GalleryApplication) obj;
                PropertyKey propertyKey15 = (PropertyKey) obj2;
                Integer num3 = (Integer) obj3;
                num3.intValue();
                Integer num4 = (Integer) obj4;
                List list = ThumbnailManagerImpl.tmTdcKeys;
                Preconditions.checkNotNullParameter(propertyKey15, "<unused var>");
                // Enables the thumbnail cache only for a strictly positive new value: 3 gives
                // true, while 0 or -1 give false.
                thumbnailManagerImpl.isCacheEnabled = num4.intValue() > 0;
                return Unit.INSTANCE;
            case 12:
                // Ignores the owner and both values and runs the stored thunk on every change.
                Preconditions.checkNotNullParameter((PropertyKey) obj2, "<unused var>");
                ((SwitchThunk) obj5).invoke();
                return Unit.INSTANCE;
            case 13:
                Preconditions.checkNotNullParameter((PropertyKey) obj2, "<unused var>");
                ((Function2) obj5).invoke(obj3, obj4);
                return Unit.INSTANCE;
            default:
                MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) obj;
                PropertyKey propertyKey16 = (PropertyKey) obj2;
                Boolean bool16 = (Boolean) obj3;
                bool16.booleanValue();
                Boolean bool17 = (Boolean) obj4;
                bool17.booleanValue();
                Preconditions.checkNotNullParameter(propertyKey16, "<unused var>");
                // On any change, whatever the values, the provider's update runnable is run
                // through runImmediately.
                ScheduledRunnable scheduledRunnable2 = ((MediaSearchProvider) obj5).updateSearchResultRunnable;
                if (scheduledRunnable2 != null) {
                    scheduledRunnable2.runImmediately();
                    return Unit.INSTANCE;
                }
                // When the runnable was never assigned, the helper reports an uninitialized
                // property; the throw null after it ends the branch without a return value and, if
                // reached, raises NullPointerException.
                Preconditions.throwUninitializedProperty("updateSearchResultRunnable");
                throw null;
        }
    }
}
