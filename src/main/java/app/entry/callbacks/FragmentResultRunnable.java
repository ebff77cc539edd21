/*
 * Holds an activity result (request code, result code and data Intent) and, when run, passes it to
 * onActivityResult of the host's fragment. That fragment is read at run time, and if the host has
 * none then, the result is dropped.
 */
package app.entry.callbacks;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class FragmentResultRunnable implements Runnable {
    public final FragmentHostActivity host;

    public final int requestCode;

    public final int resultCode;

    public final Intent data;

    public FragmentResultRunnable(FragmentHostActivity fragmentHostActivity, int i, int i1, Intent intent) {
        this.host = fragmentHostActivity;
        this.requestCode = i;
        this.resultCode = i1;
        this.data = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Fragment fragment = this.host.fragment;
        if (fragment != null) {
            fragment.onActivityResult(this.requestCode, this.resultCode, this.data);
        }
    }
}
