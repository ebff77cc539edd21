/*
 * Abstract callback with two outcomes: a failure carrying an int reason, or a Typeface with a
 * fromCache flag.
 */
package app.protobuf;

import android.graphics.Typeface;

public abstract class FontCallback {
    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);
}
