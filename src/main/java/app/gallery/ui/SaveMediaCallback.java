/*
 * Kind 5 receives a finished Task and checks it in three exclusive branches: succeeded, faulted,
 * or anything else, which is treated as cancelled. Each branch logs at debug, error or warning
 * priority. The saving flag is reset after whichever branch ran, so failed and cancelled saves
 * free it as well.
 */
package app.gallery.ui;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.task.Task;

import com.taltato.gallery.lifecycle.MediaViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Completion callback of saving new media, chosen by kind. Kind 5 is a view model's save: it logs
 * how the save of the named media ended and clears the view model's saving flag, so another save
 * may start.
 */
public final class SaveMediaCallback implements Function1 {
    public final MediaViewModel viewModel;
    public final String name;
    public final String path;
    /**
     * Selects the branch of invoke; any value other than 5 throws on the first invocation, not at
     * construction.
     */
    public final int kind;

    public SaveMediaCallback(MediaViewModel viewModel, String name, String path, int kind) {
        this.viewModel = viewModel;
        this.name = name;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 5: {
                // The argument must be a Task; any other type fails this cast.
                Task task = (Task) obj;
                MediaViewModel viewModel = this.viewModel;
                String tag = TaskUtils.galleryTag(viewModel.getLogTag());
                if (task.isSucceeded()) {
                    // The result may be null, so the log prints null instead of dereferencing it
                    // for a key.
                    MediaInfo2 media = (MediaInfo2) task.getResult();
                    Log.println(3, tag, "saveMedia, complete saving media with name: " + this.name + ", path: " + this.path
                            + ", media: " + (media != null ? media.getKey() : null));
                } else if (task.isFaulted()) {
                    // Passing task.getError() as the throwable puts its stack trace in the log,
                    // not just the message.
                    Log.e(tag, "saveMedia, failed to save media with name: " + this.name + ", path: " + this.path, task.getError());
                } else {
                    Log.println(5, tag, "saveMedia, saving media with name: " + this.name + " has been cancelled");
                }
                // Reached from every branch, so no outcome of the save leaves the flag set.
                viewModel.setProperty(MediaViewModel.isSavingMediaProperty, Boolean.FALSE);
                return Unit.INSTANCE;
            }
            default:
                // Thrown only when invoked, since the constructor does not check the kind.
                throw new IllegalStateException("Unknown kind of save callback: " + this.kind);
        }
    }
}
