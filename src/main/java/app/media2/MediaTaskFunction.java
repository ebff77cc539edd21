/*
 * One-argument function whose kind, set at construction, picks among five unrelated jobs, reading
 * up to seven captured values whose meaning depends on the kind. Kind 0 handles an image
 * segmentation result by exporting the clipped bitmap and playing a press pulse. Kind 1 clears
 * three collections, then reports an analyzed media. Kind 2 filters media ids out of a cursor, and
 * kind 3 moves a hidden media file and rescans it. Any other kind validates detected faces and
 * schedules their grouping; throwables from every branch are rethrown unchecked.
 */
package app.media2;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import kotlin.Unit;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.GalleryTask;
import app.core.SwitchThunk;
import app.entry.callbacks.FragmentActionFunction;
import kotlin.jvm.functions.Function1;
import app.gallery.ui.BlurredBackdropView;
import app.gallery.ui.ClipAnimationListener;
import app.gallery.ui.DragController;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import kotlin.collections.EmptyList;
import app.media.AnimationCancelTask;
import app.media.AnimatorUpdateDispatcher;
import app.naming.NameGenerator;
import androidx.collection.MutableLongList;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import kotlin.text.StringsKt;
import app.util.BitmapSaver;
import app.util.MediaFileOps;
import com.taltato.gallery.FileExportManagerImpl;
import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.BeldatecFaceManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public final class MediaTaskFunction implements Function1 {
    /**
     * Selects the branch in invoke; the typed constructor fixes it to 4, which falls into the
     * default face branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;

    /**
     * The cancellation source is stored in second and the source media in third, matching how the
     * default branch reads them rather than the parameter order.
     */
    public MediaTaskFunction(BeldatecFaceManager manager, MediaInfo2 sourceMedia, ThumbnailSource2 info, PlainList faces, PlainList features, PlainList presentations, CancellationSource cancellation) {
        this.kind = 4;
        this.first = manager;
        this.third = sourceMedia;
        this.fourth = info;
        this.fifth = faces;
        this.sixth = features;
        this.seventh = presentations;
        this.second = cancellation;
    }

    /**
     * The seven objects go to first through seventh in order and i becomes the kind, so callers
     * must pass values that fit the casts of that kind's branch.
     */
    public MediaTaskFunction(Object object, Object object2, Object object3, Object object4, Object object5, Object object6, Object object7, int i) {
        this.kind = i;
        this.first = object;
        this.second = object2;
        this.third = object3;
        this.fourth = object4;
        this.fifth = object5;
        this.sixth = object6;
        this.seventh = object7;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            switch (kind) {
                case 0: {
                    FilmstripTouchController controller = (FilmstripTouchController) this.first;
                    CancellationSource cancellationSource3 = (CancellationSource) this.second;
                    BlurredBackdropView view = (BlurredBackdropView) this.third;
                    Context context = (Context) this.fourth;
                    Point point = (Point) this.fifth;
                    Rect rect = (Rect) this.sixth;
                    DragController dragController = (DragController) this.seventh;
                    Task result = (Task) o;

                    // Any toast left over from an earlier attempt is dismissed first so messages
                    // do not stack.
                    Toast toast3 = controller.toast;
                    if (toast3 != null) {
                        toast3.cancel();
                    }

                    if (result.isSucceeded()) {
                        Log.d(TaskUtils.galleryTag("ImageSegmentation"), "process, success");
                        // 协同取消：注册取消
                        cancellationSource3.register(new SwitchThunk(4, controller));

                        // A fresh CancellationSource is stored on the controller as its pending
                        // task. If it is already cancelled when checked below, the finish callback
                        // runs at once without animating.
                        CancellationSource pendingTask = new CancellationSource();
                        controller.pendingTask = pendingTask;
                        Bitmap bitmap = view.getBitmap();
                        // With a null bitmap nothing is exported or animated, and touch blocking
                        // is not changed on this path.
                        if (bitmap != null) {

                            String fileName = NameGenerator.generate();
                            FileExportManagerImpl exportManager = (FileExportManagerImpl) controller.fileExportSpec.getValue();
                            // Clipped images go into a clipped_images folder under the
                            // application's cache directory; mkdirs creates it when missing and
                            // its result is not checked.
                            File dir = new File(exportManager.requireApplication().getCacheDir(), "clipped_images");
                            dir.mkdirs();
                            File pngFile = new File(dir, fileName.concat(".png"));

                            // The content URI comes from the same PNG path and the authority
                            // packageName plus ".fileprovider", computed up front independent of
                            // whether the save task has finished.
                            Uri uri = FileProvider.getUriForFile(
                                    exportManager.requireApplication(),
                                    exportManager.requireApplication().getPackageName() + ".fileprovider",
                                    pngFile
                            );

                            Task exportTask = BitmapSaver.save((FileExportManagerImpl) controller.fileExportSpec.getValue(), bitmap, fileName);
                            exportTask.addContinuation((Function1) (new FragmentActionFunction(20)));
                            // The same ClipCallback instance is handed to the direct call, the
                            // animation listener and the cancel task below, so every path ends in
                            // one finish action.
                            ClipCallback onActionFinished = new ClipCallback(cancellationSource3, context, uri, controller, view, point, rect, dragController);

                            // An earlier press animation is cancelled and zoom is reset to 1, so
                            // the new pulse starts from the unscaled state.
                            if (view.pressAnimator != null) {
                                view.pressAnimator.cancel();
                            }


                            view.zoom = 1.0f;

                            // The pulse goes from 1 to 1.05 and back to 1 over 600 ms with
                            // deceleration. The animator is kept on the view so a later result can
                            // cancel it.
                            ValueAnimator fadeAnim = ValueAnimator.ofFloat(1f, 1.05f, 1f);
                            fadeAnim.setDuration(600L);
                            fadeAnim.setInterpolator(BlurredBackdropView.DECELERATE_INTERPOLATOR);
                            AnimatorUpdateDispatcher updateDispatcher = new AnimatorUpdateDispatcher(5, view);
                            fadeAnim.addUpdateListener((ValueAnimator.AnimatorUpdateListener) updateDispatcher);
                            view.pressAnimator = fadeAnim;

                            if (pendingTask.cancelled) {
                                onActionFinished.invoke(Unit.INSTANCE);
                            } else {
                                AnimatorSet fadeAnimate = new AnimatorSet();
                                fadeAnimate.playTogether(view.pressAnimator);
                                ClipAnimationListener clipAnimationListener = new ClipAnimationListener(view, pendingTask, onActionFinished);
                                fadeAnimate.addListener(clipAnimationListener);
                                fadeAnimate.start();
                                // Registering an AnimationCancelTask ties the running set, the
                                // view and the finish callback to the pending task's cancellation.
                                pendingTask.register(new AnimationCancelTask(fadeAnimate, view, onActionFinished, 12));
                            }
                        }
                    } else {
                        Log.w(TaskUtils.galleryTag("ImageSegmentation"), "process, failed");
                        // On failure, touch is re-enabled and then a toast is chosen. A
                        // NEED_RESOURCES message gets its own string resource. Other failures show
                        // the general message only if the outer source was not cancelled, so a
                        // cancelled run ends silently. Either toast is kept on the controller to
                        // be dismissed next time.
                        controller.setTouchBlocking(false);
                        Throwable t = result.error;
                        if (Preconditions.equals(t != null ? t.getMessage() : null, "NEED_RESOURCES")) {
                            Toast toast5 = Toast.makeText(context, 2131886287, 1);
                            toast5.show();
                            controller.toast = toast5;
                        } else if (!cancellationSource3.cancelled) {
                            Toast toast = Toast.makeText(context, 2131886288, 1);
                            toast.show();
                            controller.toast = toast;
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Clears the list and two maps in first through third before calling
                // onMediaAnalyzed with the mode, media and cache key from fifth to seventh, so
                // those collections are already empty during the callback.
                case 1: {
                    ((PlainList) this.first).clear();
                    ((HashMap) this.second).clear();
                    ((HashMap) this.third).clear();
                    ((MediaAnalysisManagerImpl) this.fourth).onMediaAnalyzed((AnalysisMode) this.fifth, (MediaInfo2) this.sixth,
                            (MediaContentCacheKey) this.seventh);
                    return Unit.INSTANCE;
                }
                case 2: {
                    Cursor cursor = (Cursor) o;

                    // The list is pre-sized to the row count. Column 0 holds a path and column 1
                    // the id, and a row's id is added only if no enabled rule rejects its path.
                    MutableLongList mediaIds = new MutableLongList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        MediaFilter4 filter = (MediaFilter4) this.first;
                        if (filter.extensions.contains(path)) {
                            continue;
                        }
                        // Each enabled category has one exact path (second, fourth, sixth) and one
                        // suffix (third, fifth, seventh). A path equal to the exact value, or
                        // ending with the suffix compared case-sensitively, is dropped. For
                        // example, with includeImages on and third ".jpg", "a/b.jpg" is skipped
                        // while "a/b.JPG" is kept.
                        if (filter.includeImages) {
                            if (Preconditions.equals(path, (String) this.second)) {
                                continue;
                            }
                            if (StringsKt.endsWith(path, (String) this.third, false)) {
                                continue;
                            }
                        }
                        if (filter.includeVideos) {
                            if (Preconditions.equals(path, (String) this.fourth)) {
                                continue;
                            }
                            if (StringsKt.endsWith(path, (String) this.fifth, false)) {
                                continue;
                            }
                        }
                        if (filter.includeOthers) {
                            if (Preconditions.equals(path, (String) this.sixth)) {
                                continue;
                            }
                            if (StringsKt.endsWith(path, (String) this.seventh, false)) {
                                continue;
                            }
                        }
                        mediaIds.add(cursor.getLong(1));
                    }

                    return mediaIds;
                }
                case 3: {

                    boolean success;
                    MediaStoreMediaSource source = (MediaStoreMediaSource) this.third;
                    File targetFile = (File) this.fourth;
                    LongRef scannedMediaId = (LongRef) this.fifth;

                    MediaStoreClient mediaStoreClient = (MediaStoreClient) o;
                    Bundle queryArgs = new Bundle();
                    // Both arguments set to 1 let the query match the row even while the media is
                    // pending or trashed.
                    queryArgs.putInt("android:query-arg-match-pending", 1);
                    queryArgs.putInt("android:query-arg-match-trashed", 1);
                    BaseMediaInfo mediaInfo = (BaseMediaInfo) this.first;
                    // Only the _data column is requested, and the cancellation token from second
                    // supplies the signal that can abort the query.
                    Cursor cursor = mediaStoreClient.query(mediaInfo.getUri(), new String[]{"_data"}, queryArgs, ((CancellationToken) this.second).createSignal());
                    String taskName = (String) this.seventh;
                    TaskContext taskContext = (TaskContext) this.sixth;
                    long mediaId = mediaInfo.mediaId;

                    if (cursor != null) {
                        try {
                            if (cursor.moveToNext()) {
                                String originalPath = cursor.isNull(0) ? null : cursor.getString(0);

                                File originalFile = new File(originalPath == null ? "" : originalPath);
                                // renameFile moves the original file to the target for this
                                // source; if it returns false, the task context is failed with a
                                // rename error instead.
                                if (MediaFileOps.renameFile(source, originalFile, targetFile)) {
                                    if (LogConfig.debugEnabled) {
                                        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        Log.println(2, logTag, "renameHidingMediaAsyncImpl, renamed hidden media " + mediaId + " " + taskName);
                                    }

                                    CompletableFuture future = new CompletableFuture();
                                    Context context = source.requireApplication().getBaseContext();
                                    String targetPath = targetFile.getAbsolutePath();
                                    // The scan is made synchronous: the completion listener is
                                    // given the future, and get() blocks this thread until the
                                    // future completes. The scanned URI's id is then left in
                                    // scannedMediaId for the caller. An id different from the
                                    // original is logged as a warning, not treated as a failure.
                                    MediaScannerConnection.scanFile(context, new String[]{targetPath}, new String[]{mediaInfo.getMimeType()}, new MediaScanCompletionListener(future, 2));
                                    scannedMediaId.element = ContentUris.parseId((Uri) future.get());
                                    if (mediaId == scannedMediaId.element) {
                                        if (LogConfig.debugEnabled) {
                                            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            Log.println(2, logTag, "renameHidingMediaAsyncImpl, renamed hidden media " + mediaId + " has scanned");
                                        }
                                    } else {
                                        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        Log.println(5, logTag, "renameHidingMediaAsyncImpl, renamed hidden media " + mediaId + " has scanned and changed " + taskName + " " + scannedMediaId.element);
                                    }

                                    // The result is the boolean from restoring the media's
                                    // recorded modification date on the moved file.
                                    success = targetFile.setLastModified(mediaInfo.getDateModified());
                                } else {
                                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameHidingMediaAsyncImpl, failed to rename hidden media " + mediaId + " " + taskName);
                                    success = taskContext.fail(new RuntimeException("Cannot rename hidden file ".concat(taskName)));
                                }
                            } else {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameHidingMediaAsyncImpl, failed to query media " + mediaId + " " + taskName);
                                success = taskContext.fail(new RuntimeException("Cannot query hidden file ".concat(taskName)));
                            }
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } finally {
                                Preconditions.closeFinally(cursor, throwable);
                            }
                        }
                        cursor.close();
                    } else {
                        // A null cursor fails the task with the same query error text used for a
                        // missing row.
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameDeletingMediaAsyncImpl, failed to query media " + mediaId + " " + taskName);
                        success = taskContext.fail(new RuntimeException("Cannot query hidden file ".concat(taskName)));
                    }

                    return success;
                }
                default: {
                    BeldatecFaceManager manager = (BeldatecFaceManager) this.first;
                    MediaInfo2 sourceMedia = (MediaInfo2) this.third;
                    ThumbnailSource2 info = (ThumbnailSource2) this.fourth;
                    PlainList faces = (PlainList) this.fifth;
                    PlainList features = (PlainList) this.sixth;
                    PlainList presentations = (PlainList) this.seventh;
                    CancellationSource cancellation = (CancellationSource) this.second;
                    TaskContext taskContext = (TaskContext) o;
                    int bitmapWidth = info.getWidth();
                    Task task;
                    int bitmapHeight = info.getHeight();
                    // The checks run in order. Cancellation yields the cancelled task. No faces
                    // writes an empty face list into the media extras and succeeds. A count
                    // mismatch between faces and features, or between faces and presentations,
                    // yields a failed task with IllegalArgumentException; for example, 3 faces and
                    // 2 features fail with "3 face(s), 2 feature(s)".
                    if (cancellation.cancelled) {
                        Log.w(TaskUtils.galleryTag(manager.getComponentName()), "addFacesAsync, operation has been cancelled");
                        task = Task.CANCELLED_TASK;
                    } else if (faces.isEmpty()) {
                        manager.writeFacesToMediaExtras(sourceMedia, EmptyList.INSTANCE);
                        task = Task.SUCCEEDED_TASK;
                    } else if (faces.size() != features.size()) {
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "addFacesAsync, inconsistent number of faces and features: " + faces.size() + " face(s), " + features.size() + " feature(s)");
                        Task failedTask = TaskUtils.failedTask(Unit.class, new IllegalArgumentException("Inconsistent number of faces and features: " + faces.size() + " face(s), " + features.size() + " feature(s)."));
                        task = failedTask;
                    } else if (faces.size() != presentations.size()) {
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "addFacesAsync, inconsistent number of faces and presentation time: " + faces.size() + " face(s), " + presentations.size() + " feature(s)");
                        Task failedTask = TaskUtils.failedTask(Unit.class, new IllegalArgumentException("Inconsistent number of faces and presentation: " + faces.size() + " face(s), " + presentations.size() + " feature(s)."));
                        task = failedTask;
                    } else {

                        // Two pooled lists collect similar faces and added face ids while
                        // FaceGroupingTask runs on the manager's executor under the same
                        // cancellation. The GalleryTask continuation of kind 13 then receives both
                        // lists and the source media.
                        PlainList similarFaces = ObjectPools.obtainList();
                        PlainList addedFaceIds = ObjectPools.obtainList();
                        ExecutorService executor = manager.getExecutor();
                        task = TaskUtils.callOnExecutor(Unit.class, executor, cancellation, new FaceGroupingTask(cancellation, manager, faces, bitmapWidth, bitmapHeight, features, presentations, sourceMedia, similarFaces, addedFaceIds));
                        task.addContinuation((Function1) (new GalleryTask(manager, addedFaceIds, similarFaces, sourceMedia, 13)));

                    }

                    // Whichever task was chosen is scheduled as the last step of the incoming task
                    // context, so this branch itself only returns Unit.
                    TaskExtensionsKt.scheduleLast(taskContext, task);

                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions, such as those from future.get() in kind 3, leave invoke as they
            // are instead of being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable propagates as is; the RuntimeException
        // return type only lets call sites write it as a throw statement.
        throw (T) thrown;
    }
}
