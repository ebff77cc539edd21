/*
 * Callback with one method for failure, taking a Throwable, and one for success, taking an
 * EmojiCompatState.
 */
package app.util;

import app.drarevia.EmojiCompatState;

public abstract class ResultCallback {
    public abstract void onFailure(Throwable arg);
    public abstract void onSuccess(EmojiCompatState arg);
}
