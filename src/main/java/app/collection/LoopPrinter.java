package app.collection;

import android.util.Log;
import android.util.Printer;

/**
 * Writes the lines of a looper dump to the log under the thread monitor's tag; kind 1 is the
 * printer made for an unresponsive thread, 0 the one made for a busy thread.
 */
public final class LoopPrinter implements Printer {

    public final int kind;

    public LoopPrinter(int kind) {
        this.kind = kind;
    }

    @Override
    public void println(String line) {
        // Both kinds log the same way at WARN; kind does not change the output.
        Log.println(Log.WARN, "ThreadMonitor", line);
    }
}
