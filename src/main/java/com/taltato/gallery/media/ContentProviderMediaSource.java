/*
 * Base for media sources backed by a content URI; subclasses decide via hasRequiredPermissions
 * whether observation may start. registerContentObservers attaches one observer to baseUri,
 * covering its descendant URIs, once permissions allow and only if none exists yet.
 * accessContentProvider runs a callback against an unstable provider client, closes the client
 * afterwards and turns any failure into a logged null. Property changes are logged only for the
 * synchronizing state.
 */
package com.taltato.gallery.media;

import app.util.StringFormatter;

import app.core.TypedContentObserver;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.MediaSourceEvents;
import app.protobuf.ResourceCloser;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

public abstract class ContentProviderMediaSource extends AbstractMediaSource implements MediaSource {
    public final Uri baseUri;
    /** Same as baseUri. */
    public final Uri contentUri;
    /**
     * Null until registerContentObservers gets past the permission check; once set, later calls
     * return early, so at most one observer is registered.
     */
    public TypedContentObserver contentObserver;

    public abstract boolean hasRequiredPermissions();

    public ContentProviderMediaSource(Uri baseUri, String name) {
        super(name);
        Preconditions.checkNotNullParameter(baseUri, "baseUri");
        this.baseUri = baseUri;
        this.contentUri = baseUri;
    }

    @Override
    public final void onPropertyChanged(PropertyKey key, Object oldValue, Object newValue) {
        Preconditions.checkNotNullParameter(key, "property");
        MediaSource.DEFAULT_OPTIONS.getClass();
        // Only changes to synchronizingState are logged; other keys are ignored.
        if (key.equals(MediaSourceEvents.synchronizingState)) {
            String defaultTag = LogConfig.TAG;
            TaskUtils.logPropertyChange(getComponentName(), key, oldValue, newValue);
        }
    }

    /**
     * Empty hook; a subclass that needs change handling overrides it.
     */
    public void onItemsChanged(Collection itemIds, boolean selfChange) {
    }

    public void registerContentObservers() {
        Preconditions.checkNotDetached(this);
        if (this.contentObserver != null) {
            return;
        }
        // Nothing is assigned on this path, so a later call can still register once permissions
        // are granted.
        if (!hasRequiredPermissions()) {
            String defaultTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(getComponentName()), "registerContentObservers, required permissions are not granted yet");
            return;
        }
        String defaultTag = LogConfig.TAG;
        String componentName = getComponentName();
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(componentName), "registerContentObservers");
        }
        Handler handler = this.handler;
        // Assigned before registration, so a second call made after this point sees it and returns
        // early.
        TypedContentObserver observer = this.contentObserver = new TypedContentObserver(this, handler, 2);
        registerContentObserver(this.baseUri, observer);
    }

    public void registerContentObserver(Uri uri, TypedContentObserver observer) {
        Preconditions.checkNotNullParameter(uri, "uri");
        // notifyForDescendants is true, so changes to any URI beneath this one are also reported
        // to the observer.
        requireApplication().getContentResolver().registerContentObserver(uri, true, observer);
    }

    public final Object runWithProvider(Uri uri, Function1 action) {
        return accessContentProvider(uri, action);
    }

    public final Object accessContentProvider(Uri uri, Function1 action) {
        Preconditions.checkNotNullParameter(uri, "uri");
        try {
            // An unstable client lets the call fail with an exception, instead of taking the
            // caller down, if the provider process dies. null means no provider matches the URI.
            ContentProviderClient provider = requireApplication().getContentResolver().acquireUnstableContentProviderClient(uri);
            if (provider == null) {
                return null;
            }
            Object result;
            try {
                // If the action throws, closeFinally closes the client and the exception is
                // rethrown to the outer catch, which logs it and returns null. So a null result
                // may mean either failure or a null returned by the action.
                result = action.invoke(provider);
            } catch (Throwable e) {
                ResourceCloser.closeFinally(provider, e);
                throw e;
            }
            provider.close();
            return result;
        } catch (Throwable e) {
            String defaultTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getComponentName());
            String message = StringFormatter.prefixed(uri, "accessContentProvider, unable to access content provider: ");
            Log.e(tag, String.valueOf(message), e);
            return null;
        }
    }
}
