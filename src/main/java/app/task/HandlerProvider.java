/*
 * Supplies an Android Handler through getHandler, for code that needs one to post work.
 */
package app.task;

import android.os.Handler;

public interface HandlerProvider {

    Handler getHandler();
}
