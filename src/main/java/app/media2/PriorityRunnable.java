/*
 * Wraps a Runnable together with a kind number that decides what happens before the task runs.
 * Every kind except 10 sets the current thread to Android priority 10, the
 * THREAD_PRIORITY_BACKGROUND value, and then runs the task on that same thread. Kind 10 runs the
 * task without changing priority. Some kinds first read a static field of another class into a
 * local.
 */
package app.media2;

import android.net.Uri;
import android.os.Process;

import app.lazy.LazyPreferences;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.BeldatecFaceAnalyzer;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.List;

public final class PriorityRunnable implements Runnable {
    public final int kind;
    public final Runnable task;

    public PriorityRunnable(Runnable runnable, int kind) {
        this.kind = kind;
        this.task = runnable;
    }

    @Override
    public final void run() {
        Uri uri;
        switch (this.kind) {
        case 0:
           // The one-argument setThreadPriority changes the calling thread, so the lowered
           // priority stays on this thread after task.run returns.
           Process.setThreadPriority(10);
           task.run();
           return;

        case 1:
           Process.setThreadPriority(10);
           task.run();
           return;

        case 2:
           Process.setThreadPriority(10);
           task.run();
           return;

        case 3:
           // Reading a static field makes the JVM initialize MediaStoreMediaSource, if it hasn't
           // been, before the task runs.
           uri = MediaStoreMediaSource.PROXY_URI;
           Process.setThreadPriority(10);
           task.run();
           return;

        case 4:
           uri = MediaStoreMediaSource.PROXY_URI;
           Process.setThreadPriority(10);
           task.run();
           return;

        case 5:
           uri = MediaStoreMediaSource.PROXY_URI;
           Process.setThreadPriority(10);
           task.run();
           return;

        case 6:
           Process.setThreadPriority(10);
           task.run();
           return;

        case 7: {
           // As in kinds 3 to 5, this static read initializes the named class before the task
           // runs.
           LazyPreferences lazyInstance = BeldatecFaceAnalyzer.INIT_ERROR;
           Process.setThreadPriority(10);
           task.run();
           return;
        }

        case 8: {
           List sharedList = BeldatecFaceManager.faceMediaKeys;
           Process.setThreadPriority(10);
           task.run();
           return;
        }

        case 9: {
           LazyPreferences lazyInstance = BeldatecMediaContentSceneAnalyzer.sharedResources;
           Process.setThreadPriority(10);
           task.run();
           return;
        }

        case 10: {
           // Runs at the caller's thread priority.
           List sharedList = ThumbnailManagerImpl.thumbManagerTdcKeys;
           task.run();
           return;
        }

        default:
           // Any kind not listed, including a negative one, gets the same background priority.
           Process.setThreadPriority(10);
           task.run();
        }
    }
}
