package app.media2;

import java.util.concurrent.atomic.AtomicLong;

import app.collection.FlagShifter;
import app.core.ComponentContract;
import app.core.SharedInstances;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.property.ChainedPropertyRef;

import kotlin.jvm.internal.Intrinsics;

public final class FaceEvents {

	public static final FaceEvents INSTANCE = new FaceEvents();
	public static final long firstId;
	public static final long secondId;
	public static final long thirdId;
	public static final AppPrefs FACE_GROUP_ADDED;
	public static final AppPrefs FACE_GROUP_REMOVED;
	public static final AppPrefs FACE_GROUP_UPDATED;
	public static final AppPrefs FACES_OF_MEDIA_UPDATED;
	public static final PropertyKey ARE_FACES_READY;
	// Face query flags: no flag, and the first id drawn above, which asks for faces of every group
	// (hidden ones included).
	public static final long NONE = 0L;
	public static final long INCLUDE_ALL;

	static {
		ComponentContract.Companion.getClass();
		ChainedPropertyRef parent = SharedInstances.rootRef;
		Intrinsics.checkNotNullParameter(parent, "parent");
		// Ids are allocated from a copy of the parent's current counter value.
		AtomicLong ids = new AtomicLong(((AtomicLong) parent.value).get());
		// Each call returns the current value and advances the copy with FlagShifter, so the three
		// ids are taken in sequence.
		firstId = ids.getAndUpdate(new FlagShifter());
		secondId = ids.getAndUpdate(new FlagShifter());
		thirdId = ids.getAndUpdate(new FlagShifter());
		INCLUDE_ALL = firstId;
		FACE_GROUP_ADDED = new AppPrefs(FaceManager.class, "FaceGroupAdded");
		FACE_GROUP_REMOVED = new AppPrefs(FaceManager.class, "FaceGroupRemoved");
		FACE_GROUP_UPDATED = new AppPrefs(FaceManager.class, "FaceGroupUpdated");
		FACES_OF_MEDIA_UPDATED = new AppPrefs(FaceManager.class, "FacesOfMediaUpdated");
		// Readiness starts false; the meaning of 48 is defined by PropertyKey.
		ARE_FACES_READY = new PropertyKey(FaceManager.class, "AreFaceReady", Boolean.FALSE, 48);
	}
}
