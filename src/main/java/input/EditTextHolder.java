package input;

import android.widget.EditText;

/**
 * A text field whose clear button empties it; the listener is told after each clear.
 */
public final class EditTextHolder {
    public EditText editText;
    public Runnable clearedListener;

    public EditTextHolder(EditText editText, Runnable clearedListener) {
        this.editText = editText;
        this.clearedListener = clearedListener;
    }

    /**
     * This does not empty the field itself; call it after the text was cleared. With no listener
     * nothing happens.
     */
    public final void notifyCleared() {
        Runnable listener = this.clearedListener;
        if (listener != null) {
            listener.run();
        }
    }
}
