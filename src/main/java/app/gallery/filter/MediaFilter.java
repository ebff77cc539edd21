/*
 * Base predicate for media; the implementations shown here also append a key to the list when they
 * accept.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;
import app.collection.PlainList;

public abstract class MediaFilter
{
    public abstract boolean accept(MediaInfo2 mediaInfo, PlainList keys);
}
