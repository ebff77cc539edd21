/*
 * Runs a stored callback only when the activity's view-mode stack does, or does not, hold a given
 * view mode, checked at the moment run executes rather than when the runnable is built.
 */
package app.entry.callbacks;

import com.taltato.gallery.activity.EntryActivity;

import kotlin.jvm.functions.Function0;


public final class SelectionCheckRunnable implements Runnable {

	public final int kind;

	public final EntryActivity activity;
    public final ViewMode item;
    public final Function0 callback;

	public SelectionCheckRunnable(EntryActivity entryActivity, ViewMode viewMode, Function0 action, int i) {
		this.kind = i;
		this.activity = entryActivity;
        this.item = viewMode;
        this.callback = action;
	}


	@Override
	public final void run() {
		// Kind 1 invokes the callback only when the mode is absent from the stack; kind 0 and
		// every other kind invoke it only when the mode is present.
		switch (this.kind) {
			case 0: 
				if (this.activity.viewModeStack.contains(this.item)) {
                    ((Function0)this.callback).invoke();
                }
				return;
			case 1: 
				if (!this.activity.viewModeStack.contains(this.item)) {
                    ((Function0)this.callback).invoke();
                }
				return;
			default: 
				if (this.activity.viewModeStack.contains(this.item)) {
                    ((Function0)this.callback).invoke();
                }
				return;
		}
	}
}
