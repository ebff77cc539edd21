package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * What a DialogBuilder collects before it creates the dialog: title, message, up to three buttons
 * with their listeners, a custom view (or the layout to inflate for it) and cancelability.
 */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    /**
     * Dialogs can be cancelled unless a caller turns this off.
     */
    public boolean cancelable = true;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    /**
     * A view set here wins over viewLayoutResId; a viewLayoutResId of 0 means no layout.
     */
    public View view;
    public int viewLayoutResId;

    public DialogParams(Context context) {
        this.context = context;
    }
}
