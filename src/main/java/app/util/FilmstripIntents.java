/*
 * Builds an explicit Intent that targets MediaSetFilmstripActivity. The Intent carries the media
 * set key and, when one is given, a media key to open within that set.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.protobuf.Preconditions;
import com.taltato.gallery.activity.MediaSetFilmstripActivity;

public abstract class FilmstripIntents {
    public static Intent createFilmstripIntent(Context context, MediaSetKey mediaSetKey, MediaKey mediaKey) {
        // Only mediaSetKey is checked. mediaKey may be null, and in that case the media_key extra
        // is left out.
        Preconditions.checkNotNullParameter(mediaSetKey, "mediaSetKey");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MediaSetFilmstripActivity.class));
        intent.putExtra("media_set_key", mediaSetKey);
        if (mediaKey != null) {
            intent.putExtra("media_key", mediaKey);
        }
        return intent;
    }
}
