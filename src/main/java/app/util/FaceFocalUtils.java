/*
 * Derives a focal point from detected faces and gathers face group ids for a media item.
 * computeFocalPoint uses a lone face's centre directly; with several faces it shifts the point
 * from (0.5, 0.5) by area-weighted centre offsets, counting only faces whose group
 * isFaceGroupHidden reports true. collectFaceGroups has the FaceManager fill the shared
 * AppConstants.faceBuffer, copies group ids into the given set, then clears the buffer.
 */
package app.util;

import android.graphics.PointF;
import android.graphics.RectF;

import app.collection.PlainList;
import app.media2.AppConstants;
import app.media2.FaceEvents;
import app.media2.FaceInfo2;
import app.media2.FaceManager;
import app.media2.MediaInfo2;
import app.protobuf.Preconditions;
import androidx.collection.MutableIntSet;

import java.util.Iterator;

public abstract class FaceFocalUtils {
    public static boolean computeFocalPoint(FaceManager faceManager, PlainList faces, PointF focalPoint) {
        if (faces.isEmpty()) {
            return false;
        }

        // A single face is used whatever isFaceGroupHidden says, and false is returned if its
        // centre is not finite.
        if (faces.size() == 1) {
            RectF bounds0 = ((FaceInfo2) faces.get(0)).bounds;
            focalPoint.set(bounds0.centerX(), bounds0.centerY());

            float x = focalPoint.x;
            if (Float.isInfinite(x) || Float.isNaN(x)) {
                return false;
            }
            float y = focalPoint.y;
            if (Float.isInfinite(y) || Float.isNaN(y)) {
                return false;
            }
            return true;
        }

        // total area of the faces taken into account
        float totalArea = 0.0f;

        int size2 = faces.size();
        for (int i = 0; i < size2; i++) {
            FaceInfo2 faceInfo = (FaceInfo2) faces.get(i);
            if (faceManager.isFaceGroupHidden(faceInfo.groupId)) {
                RectF bounds = faceInfo.bounds;
                float area = bounds.width() * bounds.height();
                // A non-finite area stops the method with false before any weighting is done.
                if (Float.isInfinite(area) || Float.isNaN(area)) {
                    return false;
                }
                totalArea += area;
            }
        }

        // shift the centre by each face's offset, weighted by its share of the area
        float focalX = 0.5f;
        float focalY = 0.5f;

        int size3 = faces.size();
        // Example: areas 0.02 and 0.06 with centres (0.2, 0.4) and (0.8, 0.6) give shares 0.25 and
        // 0.75, so x = 0.5 - 0.075 + 0.225 = 0.65 and y = 0.5 - 0.025 + 0.075 = 0.55. If no face
        // qualifies, the point stays at (0.5, 0.5).
        for (int i = 0; i < size3; i++) {
            FaceInfo2 faceInfo = (FaceInfo2) faces.get(i);
            if (faceManager.isFaceGroupHidden(faceInfo.groupId)) {
                RectF bounds = faceInfo.bounds;
                float fraction = bounds.width() * bounds.height() / totalArea;

                float dx = bounds.centerX() - 0.5f;
                focalX += fraction * dx;

                float dy = bounds.centerY() - 0.5f;
                focalY += fraction * dy;
            }
        }

        focalPoint.set(focalX, focalY);
        return true;
    }

    public static boolean collectFaceGroups(FaceManager faceManager, MediaInfo2 mediaInfo, MutableIntSet faceGroups, long scanFlags) {
        Preconditions.checkNotNull(faceManager);
        // The set is emptied first only when scanFlags or'ed with FaceEvents.NONE is zero;
        // otherwise new ids join whatever it already holds.
        boolean discardEmpty = ((FaceEvents.NONE | scanFlags) == 0L);
        if (discardEmpty) {
            faceGroups.clear();
        }

        PlainList faces = AppConstants.faceBuffer;
        long includeAllFlag = FaceEvents.INCLUDE_ALL;
        // The INCLUDE_ALL bit is removed before the flags reach updateFacesForMedia; when that
        // call fails, the method returns before the try, so the buffer is not cleared on this
        // path.
        if (!faceManager.updateFacesForMedia(mediaInfo, faces, ~includeAllFlag & scanFlags)) {
            return false;
        }

        try {
            boolean skipAssigned = 0 == (scanFlags & includeAllFlag);

            Iterator iterator = faces.iterator();
            while (iterator.hasNext()) {
                Object faceData = iterator.next();

                int groupId = ((FaceInfo2) faceData).groupId;

                // Without INCLUDE_ALL, faces whose group isFaceGroupHidden reports false are
                // skipped; with it every group id is added, and the int set collapses duplicates.
                if (!faceManager.isFaceGroupHidden(groupId) && skipAssigned) continue;

                faceGroups.add(groupId);
            }
        } finally {
            // the face list is a shared buffer
            AppConstants.faceBuffer.clear();
        }

        return true;
    }
}
