/*
 * FaceManager that holds no face data. Lookups return null or false, and the group and label
 * requests return an already succeeded task. Reset, face, face image and face search requests
 * return a task that has already failed with UnexpectedFragmentException. The point queries and
 * the media face-id update are handed to FaceFocalUtils helpers, which receive this instance.
 */
package app.media2;

import android.graphics.PointF;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.UnexpectedFragmentException;
import app.protobuf.Preconditions;
import androidx.collection.MutableIntSet;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.util.FaceFocalUtils;

public final class NullMediaQuery extends BaseComponent implements FaceManager {

    @Override
    public final boolean collectFacesAtPoint(PlainList faces, PointF point) {
        return FaceFocalUtils.computeFocalPoint(this, faces, point);
    }

    @Override
    public final boolean isPointInFaceGroup(PlainList faces, PointF point) {
        // Gives the same answer as collectFacesAtPoint for the same faces and point.
        return collectFacesAtPoint(faces, point);
    }

    @Override
    public final boolean updateMediaFaces(MediaInfo2 mediaInfo, MutableIntSet faceIds, long maxGeneration) {
        // Forwards to updateFaceIdsForMedia, which passes this instance to
        // FaceFocalUtils.collectFaceGroups.
        return updateFaceIdsForMedia(mediaInfo, faceIds, maxGeneration);
    }

    @Override
    public final boolean canResetFaceGroups() {
        // Without faces there are no groups to make again.
        return false;
    }

    @Override
    public final Task resetFaceGroups(CancellationToken cancellationToken) {
        OwnerTrackingLock sharedLock = Task.sharedLock;
        // Callers get a task that has already failed, typed to Unit, instead of an exception
        // thrown here.
        return TaskUtils.failedTask(kotlin.Unit.class, new UnexpectedFragmentException());
    }

    @Override
    public final FaceInfo2 getFaceOfMedia(int mediaId) {
        return null;
    }

    @Override
    public final boolean containsFaceGroup(String faceGroupName, PlainList<?> faceGroups) {
        return false;
    }

    @Override
    public final boolean updateFacesForMedia(MediaInfo2 mediaInfo, PlainList faceGroups, long maxGeneration) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(faceGroups, "faces");
        // Nothing is stored, so once both null checks pass the answer is false.
        return false;
    }

    @Override
    public final boolean updateFaceIdsForMedia(MediaInfo2 mediaInfo, MutableIntSet faceIds, long maxGeneration) {
        return FaceFocalUtils.collectFaceGroups(this, mediaInfo, faceIds, maxGeneration);
    }

    @Override
    public final MediaKey getMediaKeyById(int mediaId) {
        return null;
    }

    @Override
    public final FaceGroupInfo getFaceGroupById(int scopeId) {
        return null;
    }

    @Override
    public final boolean isFaceGroupHidden(int scopeId) {
        // Only ids 0 and -1 count as not hidden. For example, 5 gives true and -1 gives false.
        return scopeId != 0 && scopeId != -1;
    }

    @Override
    public final Task requestFaceGroups(CancellationToken cancellationToken) {
        Preconditions.checkNotNullParameter(cancellationToken, "cancellationToken");
        // The shared already succeeded task is returned, so continuations run without waiting. A
        // null token still fails the check above.
        return Task.SUCCEEDED_TASK;
    }

    @Override
    public final Task requestFaceLabels(CancellationToken cancellationToken) {
        Preconditions.checkNotNullParameter(cancellationToken, "cancellationToken");
        // As with requestFaceGroups, the result is the shared succeeded task once the token passes
        // the null check.
        return Task.SUCCEEDED_TASK;
    }

    @Override
    public final Task requestFaces(int groupId, int limit, CancellationSource cancellationSource) {
        OwnerTrackingLock sharedLock = Task.sharedLock;
        // Fails straight away with a failed task typed to FaceInfo2.
        return TaskUtils.failedTask(FaceInfo2.class, new UnexpectedFragmentException());
    }

    @Override
    public final Task requestFaceImage(final int faceId, final CancellationSource cancellationSource) {
        OwnerTrackingLock sharedLock = Task.sharedLock;
        return TaskUtils.failedTask(FaceGroupInfo.class, new UnexpectedFragmentException());
    }

    @Override
    public final Task requestFaceSearch(int limit, CharSequence searchQuery, CancellationToken cancellationToken) {
        Preconditions.checkNotNullParameter(cancellationToken, "cancellationToken");
        OwnerTrackingLock sharedLock = Task.sharedLock;
        // Unlike the other failing requests, this one checks its token for null before it builds
        // the failure.
        return TaskUtils.failedTask(FaceInfo2.class, new UnexpectedFragmentException());
    }

    @Override
    public final boolean isFaceReady() {
        // Reports not ready on every call.
        return false;
    }
}
