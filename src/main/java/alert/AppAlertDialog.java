package alert;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog: appcompat's AlertDialog, with its message kept in a DialogController so
 * that the message can be read and replaced while the dialog shows.
 */
public class AppAlertDialog extends AlertDialog {
    public final DialogController controller = new DialogController();

    public AppAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        // The message goes to the framework and to the controller, so a dialog created later still
        // shows it.
        super.setMessage(message);
        controller.message = message;
        // messageView is null until onCreate has run; until then only the stored text changes.
        TextView messageView = controller.messageView;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A message put on the controller before the dialog was created is laid out with it.
        if (controller.message != null) {
            super.setMessage(controller.message);
        }
        super.onCreate(savedInstanceState);
        // The message view exists only once super.onCreate has set up the dialog's layout.
        controller.messageView = findViewById(android.R.id.message);
    }
}
