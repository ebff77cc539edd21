/*
 * Creates a NullMediaQuery, sets FaceEvents.ARE_FACES_READY to TRUE on it, then initializes it
 * with the given application and returns it.
 */
package app.util;

import app.media2.FaceEvents;
import app.media2.FaceManager;
import app.media2.NullMediaQuery;

import com.taltato.gallery.GalleryApplication;

public abstract class RequestFactory {

    public static NullMediaQuery buildRequest(GalleryApplication application) {
        NullMediaQuery NullMediaQuery = new NullMediaQuery();
        // Reading FaceManager.EVENTS initializes FaceManager first; getClass() throws
        // NullPointerException if EVENTS is null.
        FaceManager.EVENTS.getClass();
        NullMediaQuery.setProperty(FaceEvents.ARE_FACES_READY, Boolean.TRUE);
        NullMediaQuery.initialize(application);
        return NullMediaQuery;
    }
}
