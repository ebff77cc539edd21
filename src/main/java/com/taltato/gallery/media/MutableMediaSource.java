/*
 * Extends MediaSource and exposes the shared IdAllocator instance as its default options.
 */
package com.taltato.gallery.media;

import app.media2.IdAllocator;

public interface MutableMediaSource extends MediaSource {

    IdAllocator DEFAULT_MUTABLE_OPTIONS = IdAllocator.INSTANCE;
}
