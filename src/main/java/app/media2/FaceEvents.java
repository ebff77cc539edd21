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
		ComponentContract.DEFAULT.getClass();
		ChainedPropertyRef parent = SharedInstances.pool;
		Intrinsics.checkNotNullParameter(parent, "parent");
		// Ids are bits handed out after the parent's, so they never collide with its own flags;
		// the three are taken in sequence.
		ChainedPropertyRef ids = new ChainedPropertyRef(parent);
		firstId = ids.nextId();
		secondId = ids.nextId();
		thirdId = ids.nextId();
		INCLUDE_ALL = firstId;
		FACE_GROUP_ADDED = new AppPrefs(FaceManager.class, "FaceGroupAdded");
		FACE_GROUP_REMOVED = new AppPrefs(FaceManager.class, "FaceGroupRemoved");
		FACE_GROUP_UPDATED = new AppPrefs(FaceManager.class, "FaceGroupUpdated");
		FACES_OF_MEDIA_UPDATED = new AppPrefs(FaceManager.class, "FacesOfMediaUpdated");
		// Readiness starts false; the meaning of 48 is defined by PropertyKey.
		ARE_FACES_READY = new PropertyKey(FaceManager.class, "AreFaceReady", Boolean.FALSE, 48);
	}
}
