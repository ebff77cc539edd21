package app.gallery.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.util.Log;

import app.collection.TaskUtils;
import app.gallery.filter.MediaSaveTask;
import app.gallery.filter.TaskResultHandler;
import app.media2.MediaInfo2;
import app.task.Task;
import app.task.TaskContext;
import app.util.AppInstanceHelper;

import com.taltato.gallery.lifecycle.MediaViewModel;

import java.io.FileNotFoundException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Second step of saving a bitmap as new media: runs after the empty media entry was created and
 * writes the bitmap into it. It opens the created media's file for writing, lets MediaSaveTask
 * write the bitmap as PNG, and then ends the saving task with the created media. A failed or
 * cancelled creation ends the saving task the same way.
 */
public final class SaveBitmapAction implements Function1 {
    public final MediaViewModel viewModel;
    public final String name;
    public final String path;
    public final Bitmap bitmap;

    public SaveBitmapAction(MediaViewModel viewModel, String name, String path, Bitmap bitmap) {
        this.viewModel = viewModel;
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public final Object invoke(Object obj) {
        TaskContext context = (TaskContext) obj;
        // The preceding task is read as the current task; on success its result is the created
        // media.
        Task created = TaskUtils.currentTask();
        // A missing task is treated like a cancelled one: without an error the context is
        // cancelled, not failed.
        if (created == null || !created.isSucceeded()) {
            Throwable error = created != null ? created.getError() : null;
            if (error != null) {
                context.fail(error);
            } else {
                context.cancel();
            }
            return Unit.INSTANCE;
        }
        MediaInfo2 media = (MediaInfo2) created.getResult();
        AssetFileDescriptor descriptor;
        try {
            descriptor = AppInstanceHelper.getApplication().getContentResolver().openAssetFileDescriptor(media.getUri(), "w");
        } catch (FileNotFoundException e) {
            Log.e(TaskUtils.galleryTag(this.viewModel.getLogTag()), "saveMedia, unable to open file of media " + media.getKey(), e);
            context.fail(e);
            return Unit.INSTANCE;
        }
        // A null descriptor fails the context with the same exception type as a file that cannot
        // be opened.
        if (descriptor == null) {
            context.fail(new FileNotFoundException("Cannot open file of media " + media.getKey() + "."));
            return Unit.INSTANCE;
        }
        // MediaSaveTask reads the descriptor as the result of the task it follows and fails the
        // context on a write error; the context then ends with the created media, unless it has
        // already failed.
        TaskUtils.succeededTask(AssetFileDescriptor.class, descriptor)
                .then(Unit.class, new MediaSaveTask(this.viewModel, context, this.name, this.path, this.bitmap, media))
                .addCompletionCallback(new TaskResultHandler(15, context, media));
        // Returns before the write finishes; the chained task and its callback complete the
        // context.
        return Unit.INSTANCE;
    }
}
