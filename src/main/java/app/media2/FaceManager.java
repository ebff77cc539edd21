package app.media2;

import android.graphics.PointF;

import app.collection.PlainList;
import app.core.ComponentContract;
import androidx.collection.MutableIntSet;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;

public interface FaceManager extends ComponentContract {

	public static final FaceEvents EVENTS = FaceEvents.INSTANCE;
	/** The same face event keys, under the name the companion reads use. */
	public static final FaceEvents constants = EVENTS;

	/**
	 * These methods are implemented elsewhere; this interface only declares the face group, label,
	 * search and per-media face operations.
	 */
	public abstract boolean isPointInFaceGroup(PlainList plainList, PointF pointF);

	/** A query over the faces and a point, answered by the implementations (NullMediaQuery, BeldatecFaceManager). */
	public abstract boolean collectFacesAtPoint(PlainList faces, PointF point);

	/** Whether the face groups can be made again from scratch (faces loaded and a grouping engine). */
	public abstract boolean canResetFaceGroups();

	/** Groups every face again, dropping the groups made so far. */
	public abstract Task resetFaceGroups(CancellationToken cancellationToken);

	/** Puts the face (group) ids of mediaInfo into faceIds; whether the media has faces. */
	public abstract boolean updateFaceIdsForMedia(MediaInfo2 mediaInfo, MutableIntSet faceIds, long maxGeneration);

	public abstract FaceGroupInfo getFaceGroupById(int i);

	public abstract boolean isFaceGroupHidden(int i);

	public abstract FaceInfo2 getFaceOfMedia(int i);

	public abstract boolean containsFaceGroup(String str, PlainList<?> plainList);

	public abstract Task requestFaceGroups(CancellationToken cancellationToken);

	public abstract Task requestFaceLabels(CancellationToken cancellationToken);

	public abstract MediaKey getMediaKeyById(int i);

	public abstract Task requestFaces(int i, int i2, CancellationSource cancellationSource);

	public abstract Task requestFaceSearch(int i, CharSequence charSequence, CancellationToken cancellationToken);

	public abstract boolean isFaceReady();

	/**
	 * Updates face data for one media item; the long argument is passed to the implementation
	 * unchanged.
	 */
	public abstract boolean updateFacesForMedia(MediaInfo2 mediaInfo2, PlainList plainList, long j);

	public abstract boolean updateMediaFaces(MediaInfo2 mediaInfo2, MutableIntSet sceneDispatchState, long j);

	public abstract Task requestFaceImage(int i, CancellationSource cancellationSource);
}
