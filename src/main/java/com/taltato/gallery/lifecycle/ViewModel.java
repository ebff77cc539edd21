package com.taltato.gallery.lifecycle;

import app.core.TripleDispatcher;

import com.taltato.gallery.lifecycle.IdLock;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.task.Condition;
import app.task.HandlerProvider;

import app.event.AppPrefs;
import app.event.EventDispatcher;
import app.event.ListChangeInfo;
import app.event.MediaSetListSource;
import app.event.Subscription;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.StringFormatter;

import app.property.ChainedPropertyRef;

import app.property.PropertyKey;
import app.property.PropertyOwner;
import app.property.PropertyStore;

import app.collection.CloseableCollection;

import java.io.Closeable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Base class for view-model.
 */
public abstract class ViewModel extends androidx.lifecycle.ViewModel implements MediaSetListSource, HandlerProvider, PropertyOwner, Condition {
	// Static fields.
	public static final IdLock idLock = new IdLock();

	public static final ChainedPropertyRef objectPool = new ChainedPropertyRef(8);

	public static volatile int nextId = 1;

	// Fields.
	public String cachedLogTag;

	public boolean isCleared;

	public final EventDispatcher eventDispatcher = new EventDispatcher(this);

	public final Looper looper;

	public final PropertyStore propertyHolder;

	public final Handler handler;

	public final int id;

	// Subscriptions held for the life of the view-model, closed in onCleared.
	public final CloseableCollection subscriptions = new CloseableCollection();

	// Constructors.
	public ViewModel() {
		this(0);
	}

	public ViewModel(int i) {
		// check current looper
		if ((this.looper = Looper.myLooper()) == null) {
			throw new RuntimeException("No Looper on current thread.");
		}

		// initialize properties
		this.propertyHolder = new PropertyStore(this, new TripleDispatcher(3, this));

		// create handler to access properties
		this.handler = new Handler(this.looper);

		// generate identifier
		int newId;
		// IDs are taken under a shared lock so view-models created on different threads never get
		// the same ID; the first one gets 1.
		synchronized (idLock) {
			newId = nextId++;
		}
		this.id = newId;

		// log
		String logPrefix = LogConfig.TAG;
		String tag = TaskUtils.galleryTag(getLogTag());
		String msg = StringFormatter.prefixed(this.id, "create, ID: ");

		if (msg != null) {
			msg = msg.toString();
		}
		if (msg == null) {
			msg = "null";
		}
		Log.println(3, tag, msg);
	}

	public final void dispatchPropertySet(PropertyKey key, Object oldValue, Object newValue) {
		// dispatch
		this.propertyHolder.dispatchAccess(key, oldValue, newValue);
	}

	// Called when property changed.
	public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
	}

	public final void postEvent(AppPrefs event, ListChangeInfo args) {
		this.eventDispatcher.postEvent(event, args);
	}

	// Set property value.
	public final void setProperty(PropertyKey key, Object value) {
		// set
		this.propertyHolder.putValue(key, value);
	}

	// Clean up.
	@Override // ViewModel
	public void onCleared() {
		// log
		String logPrefix = LogConfig.TAG;
		String tag = TaskUtils.galleryTag(getLogTag());
		String msg = "onCleared, ID: " + this.id;

		if (msg != null) {
			msg = msg.toString();
		}
		if (msg == null) {
			msg = "null";
		}
		Log.println(3, tag, msg);

		// set state
		this.isCleared = true;
		this.subscriptions.close();
	}

	// Same as addSubscription, under the name that other callers use.
	public final void autoClose(Closeable subscription) {
		addSubscription(subscription);
	}

	public final void addHandle(Closeable subscription) {
		addSubscription(subscription);
	}

	// Keeps the subscription until the view-model is cleared.
	public final void addSubscription(Closeable subscription) {
		this.subscriptions.track(subscription);
	}

	@Override // HandlerProvider
	public final Handler getHandler() {
		return this.handler;
	}

	// Get property value.
	public <T> T getProperty(PropertyKey<T> key) {
		return (T) this.propertyHolder.getValue(key);
	}

	// Set property value.
	public void setPropertyValue(PropertyKey key, Object value) {
		// set
		this.propertyHolder.setValue(key, value);
	}

	@Override // MediaSetListSource
	public final Closeable subscribe(AppPrefs event, Function2 handler) {
		return this.eventDispatcher.subscribe(event, handler);
	}

	@Override // Condition
	public final boolean test() {
		// This is true only on the thread that created this view-model, the thread that
		// setProperty callers in subclasses check through verifyAccess.
		return this.looper.isCurrentThread();
	}

	public final String getLogTag() {
		String tag = this.cachedLogTag;

		// The tag is the runtime subclass name, computed on first use and then reused; getLogTag
		// is already called from the constructor for the creation log.
		if (tag == null) {
			tag = getClass().getSimpleName();
			this.cachedLogTag = tag;
		}
		return tag;
	}

	// The log tag under the name that other callers use.
	public final String getTag() {
		return getLogTag();
	}

	// Get name and identifier of the view-model for logging.
	@Override
	public final String toString() {
		// For example, a subclass named AlbumsViewModel with ID 3 gives "AlbumsViewModel(3)".
		return getLogTag() + "(" + this.id + ")";
	}

	public final Subscription getPropertyObserver(PropertyKey key, Function4 handler) {
		return this.propertyHolder.addObserver(key, handler);
	}

	@Override // PropertyOwner
	public final <T> T getValue(PropertyKey<T> key) {
		return getProperty(key);
	}

	@Override // PropertyOwner
	public final void setValue(PropertyKey key, Object value) {
		setPropertyValue(key, value);
	}

	@Override // PropertyOwner
	public final Subscription addObserver(PropertyKey key, Function4 handler) {
		return getPropertyObserver(key, handler);
	}

	// Same as getPropertyObserver; fragments call it under this name.
	public final Subscription observeProperty(PropertyKey key, Function4 handler) {
		return getPropertyObserver(key, handler);
	}
}
