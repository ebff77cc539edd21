package alert;

import android.widget.TextView;

/**
 * The message part of an AppAlertDialog: the message text, and the view that shows it once the
 * dialog has been created (null before). Callers that change the message after creation set both.
 */
public final class DialogController {
    public CharSequence message;
    /**
     * Null until the dialog's onCreate finds the view; setMessage writes to it only once it is
     * set.
     */
    public TextView messageView;
}
