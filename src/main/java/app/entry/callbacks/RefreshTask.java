package app.entry.callbacks;

import android.view.KeyEvent;
import android.view.View;

/**
 * Kind 0 redraws a view; any other kind rebuilds the options menu.
 */
public final class RefreshTask implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;

    public RefreshTask(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target must be a View for kind 0 and the FragmentActivity type otherwise, or the cast throws.
        switch (this.kind) {
            case 0:
                ((View) this.target).invalidate();
                return;
            default:
                ((androidx.fragment.app.FragmentActivity) this.target).invalidateOptionsMenu();
                return;
        }
    }
}
