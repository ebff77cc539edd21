/*
 * Handles item clicks in a floating action-mode menu shown over a bitmap, with copy, share and
 * save actions. The bitmap comes from a ScopedResource, and its holder, a
 * FilmstripTouchController, supplies the export manager, the media manager and the fragment's view
 * model. Copy and share hand the bitmap to file-export tasks. Save first creates an empty
 * media-store entry and then writes the bitmap into it, guarded by a "saving" flag on the view
 * model. Every click, matched or not, ends by turning off touch blocking and finishing the action
 * mode.
 */
package app.gallery.ui;

import app.core.BitmapExportAction;
import app.entry.callbacks.FragmentActionFunction;
import app.naming.NameGenerator;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.media2.ActionResultHandler;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaSyncCallback;
import app.media2.ScopedResource;
import app.media2.ShareActionLambda;
import app.gallery.filter.MediaSaveTask;
import app.gallery.filter.TaskResultHandler;
import app.property.PropertyKey;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;
import app.util.StringFormatter;
import app.util.BitmapSaver;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.taltato.gallery.FileExportManagerImpl;
import com.taltato.gallery.R;
import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.concurrent.ExecutorService;

public final class FloatingActionModeCallback implements ActionMode.Callback {
    /**
     * The holder is cast to FilmstripTouchController and the resource to Bitmap on every click, so
     * any other types here throw ClassCastException.
     */
    public final ScopedResource resource;

    public FloatingActionModeCallback(ScopedResource resource) {
        this.resource = resource;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        final ScopedResource scopedResource = this.resource;
        Preconditions.checkNotNull(menuItem);
        final int id = menuItem.getItemId();
        if (id == R.id.action_copy) {
            // A fresh file name is generated on each click, so repeated copies do not reuse a
            // name.
            final FileExportManagerImpl fileExportManager = (FileExportManagerImpl) ((FilmstripTouchController) scopedResource.holder).fileExportSpec.getValue();
            final Bitmap bitmap = (Bitmap) scopedResource.resource;
            final String name = NameGenerator.generateFileName();
            // No cancellation is wired in; the export always runs with CancellationToken.NONE.
            final CancellationToken copyToken = CancellationToken.NONE;
            Preconditions.checkNotNullParameter(copyToken, "cancellationToken");
            final ExecutorService service = (ExecutorService) fileExportManager.saveExecutorProvider.get();
            Preconditions.checkNotNullExpressionValue(service, "<get-saveExecutor>(...)");
            // The export runs on the manager's save executor, and a completion callback is
            // attached to the resulting task.
            TaskUtils.callWithService(Unit.class, service, copyToken,
                    new BitmapExportAction(fileExportManager, bitmap, name, 1))
                    .addCompletionCallback(new FragmentActionFunction(21));
        } else if (id == R.id.action_share) {
            final FileExportManagerImpl fileExportManager = (FileExportManagerImpl) ((FilmstripTouchController) scopedResource.holder).fileExportSpec.getValue();
            final Bitmap bitmap = (Bitmap) scopedResource.resource;
            // Exports the bitmap under a new generated name, then ShareActionLambda receives the
            // controller once the export task completes.
            final Task shareTask = BitmapSaver.exportBitmap(fileExportManager, bitmap, NameGenerator.generateFileName());
            final FilmstripTouchController filmstripController = (FilmstripTouchController) scopedResource.holder;
            shareTask.addCompletionCallback(new ShareActionLambda(filmstripController, 1));
        } else if (id == R.id.action_save) {
            final FilmstripTouchController filmstripController = (FilmstripTouchController) scopedResource.holder;
            final Bitmap bitmap = (Bitmap) scopedResource.resource;
            final String name = NameGenerator.generateFileName();
            // The external volume name from the media manager is used as the target directory and
            // is validated further down.
            final String directory = ((MediaManagerImpl) ((FilmstripTouchController) scopedResource.holder).bitmapSpec.getValue()).getExternalVolumeName();
            // The view model may be null. In that case task stays null and no ActionResultHandler
            // is attached.
            final CommonFilmstripViewModel viewModel = (CommonFilmstripViewModel) filmstripController.fragment.viewModel;
            Task task;
            if (viewModel != null) {
                Preconditions.verifyNotNull(viewModel);
                final PropertyKey savingKey = MediaViewModel.isSavingMediaProperty;
                // The saving property acts as a one-at-a-time guard. While it is true, a second
                // save gets a failed task with IllegalArgumentException instead of starting. A
                // null property value would fail when unboxed.
                if ((Boolean) viewModel.getProperty(savingKey)) {
                    Log.println(5, TaskUtils.galleryTag(viewModel.getLogTag()), "saveMedia, there is another media saving");
                    task = TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException("There is another media saving."));
                } else {
                    final String tag = TaskUtils.galleryTag(viewModel.getLogTag());
                    final String startMessage = app.util.StringFormatter.concat("saveMedia, start saving media with name: ", name, ", path: ", directory);
                    String startText;
                    // Falls back to the literal text "null" when the formatter returns null.
                    if (startMessage == null || (startText = startMessage.toString()) == null) {
                        startText = "null";
                    }
                    Log.println(3, tag, startText);
                    // The flag is set before any work starts so that another save click is
                    // rejected. Below, it is cleared only when the chain is already done on
                    // return.
                    viewModel.setProperty(savingKey, Boolean.TRUE);
                    final MediaEvents mediaManager = viewModel.getMediaManager();
                    final CancellationToken token = CancellationToken.NONE;
                    final MediaManagerImpl managerImpl = (MediaManagerImpl) mediaManager;
                    Preconditions.checkNotNullParameter(token, "cancellationToken");

                    // Create an empty media entry in the media store.
                    final MediaSource source = managerImpl.getMediaSource("MediaStore");
                    final MediaStoreMediaSource mediaStoreSource;
                    if (source instanceof MediaStoreMediaSource) {
                        mediaStoreSource = (MediaStoreMediaSource) source;
                    } else {
                        mediaStoreSource = null;
                    }
                    Task createTask;
                    if (mediaStoreSource != null) {
                        Preconditions.verifyNotNull(mediaStoreSource);
                        // An invalid directory yields a failed task before any executor work is
                        // scheduled.
                        if (!NameGenerator.isValidDirectory(directory)) {
                            final String sourceTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                            final String errorMessage = StringFormatter.concat("createEmptyMediaAsyncImpl, cannot create media to invalid directory '",
                                    directory, "'");
                            String errorText;
                            if (errorMessage == null || (errorText = errorMessage.toString()) == null) {
                                errorText = "null";
                            }
                            Log.println(6, sourceTag, errorText);
                            createTask = TaskUtils.failedTask(MediaInfo2.class,
                                    new IllegalArgumentException(StringFormatter.concat("Cannot create media to invalid directory '", directory,
                                    "'.")));
                        } else {
                            final String targetDirectory = NameGenerator.normalizeDirectory(directory);
                            final CharSequence fileName = NameGenerator.sanitizeFileName(name, true);
                            // The token is NONE here, but the check is kept so a cancelled token
                            // yields a cancelled task instead of starting creation.
                            if (token.isCancelled()) {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                        "createEmptyMediaAsyncImpl, create media has already been cancelled");
                                createTask = TaskUtils.cancelledTask(MediaInfo2.class);
                            } else {
                                final String sourceTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                final String createMessage = StringFormatter.concat("createEmptyMediaAsyncImpl, start creating media from to '", targetDirectory, "'");
                                String createText;
                                if (createMessage == null || (createText = createMessage.toString()) == null) {
                                    createText = "null";
                                }
                                Log.println(3, sourceTag, createText);
                                // The media id starts at -1 and is shared by reference between
                                // MediaSaveTask, MediaSyncCallback and TaskResultHandler, so a
                                // value written by one step is visible to the later ones.
                                final LongRef mediaId = new LongRef();
                                mediaId.element = -1L;
                                // Creation runs at low priority on the source's creation executor.
                                // It is followed by a continuation on completionExecutor that
                                // produces the MediaInfo2 result.
                                createTask = TaskUtils.callAsync(Unit.class, mediaStoreSource.getCreationExecutor(), TaskPriority.LOW, token,
                                        new MediaSaveTask(token, targetDirectory, mediaStoreSource, directory, mediaId, fileName))
                                        .thenAsync(MediaInfo2.class, mediaStoreSource.completionExecutor, token, new MediaSyncCallback(mediaStoreSource, mediaId, 1));
                                createTask.addCompletionCallback(new TaskResultHandler(16, mediaId, targetDirectory));
                            }
                        }
                    } else {
                        Log.println(6, TaskUtils.galleryTag(managerImpl.getLogTag()),
                                "createEmptyMediaStoreMediaAsync, can not find media store media source");
                        createTask = TaskUtils.failedTask(MediaInfo2.class,
                                new IllegalArgumentException("Cannot find media store media source."));
                    }

                    // Write the bitmap into the created media.
                    task = createTask.then(MediaInfo2.class, new SaveBitmapAction(viewModel, name, directory, bitmap));
                    task.addCompletionCallback(new SaveMediaCallback(viewModel, name, directory, 5));
                    // A chain that is already done here is logged as a failed start, and the
                    // saving flag is reset so a later save is not blocked.
                    if (task.isDone()) {
                        final String failTag = TaskUtils.galleryTag(viewModel.getLogTag());
                        final String failMessage = app.util.StringFormatter.concat("saveMedia, failed to start saving media with name: ", name,
                                ", path: ", directory);
                        String failText;
                        if (failMessage == null || (failText = failMessage.toString()) == null) {
                            failText = "null";
                        }
                        Log.println(6, failTag, failText);
                        viewModel.setProperty(savingKey, Boolean.FALSE);
                    }
                }
            } else {
                task = null;
            }
            // The result handler receives both the controller and the original scoped resource.
            if (task != null) {
                task.addCompletionCallback(new ActionResultHandler(
                        (FilmstripTouchController) scopedResource.holder, scopedResource));
            }
        }

        ((FilmstripTouchController) scopedResource.holder).setTouchBlocking(false);
        if (mode != null) {
            mode.finish();
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (mode != null) {
            MenuInflater inflater = mode.getMenuInflater();
            if (inflater != null) {
                inflater.inflate(R.menu.menu_grid_actions, menu);
            }
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }
}
