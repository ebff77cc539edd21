package input;

import android.widget.TextView;

/**
 * A password field whose end button shows or hides the text; the listener is told after each
 * switch.
 */
public final class PasswordHolder {
    public TextView textView;
    public Runnable transformListener;

    public PasswordHolder(TextView textView, Runnable transformListener) {
        this.textView = textView;
        this.transformListener = transformListener;
    }

    public final void notifyTransformChanged() {
        Runnable listener = this.transformListener;
        if (listener != null) {
            listener.run();
        }
    }
}
