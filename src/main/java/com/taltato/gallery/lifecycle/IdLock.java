package com.taltato.gallery.lifecycle;

/**
 * Monitor that view-models synchronize on while taking the next ID, so IDs stay unique across
 * threads.
 */
public final class IdLock {
}
