package input;

import android.widget.EditText;

/**
 * A password field whose end button shows or hides the text; the listener is told after each
 * switch.
 */
public final class PasswordHolder {
    public EditText textView;
    public Runnable transformListener;

    public PasswordHolder(EditText textView, Runnable transformListener) {
        this.textView = textView;
        this.transformListener = transformListener;
    }

    /**
     * This does not switch the transformation itself; call it after the switch. The field is read
     * once, so it cannot turn null between the check and the run.
     */
    public final void notifyTransformChanged() {
        Runnable listener = this.transformListener;
        if (listener != null) {
            listener.run();
        }
    }
}
