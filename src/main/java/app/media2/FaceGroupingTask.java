/*
 * Adds the faces detected in one media item to the face manager's shared face list, then regroups
 * the whole list with the clustering engine. It runs through invoke as a no-argument function that
 * returns Unit. faces, features and faceIds are parallel lists read by the same index, and each
 * face gets a fresh id from the manager's counter. Group ids and quality scores live in manager
 * arrays that are resized to the list length. Faces whose group changed are saved, and their keys
 * are collected into clusteredIds or unclusteredIds. On any failure the added faces are removed
 * again before the error is rethrown.
 */
package app.media2;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;

import com.taltato.gallery.media.BeldatecFaceManager;
import com.beldatec.faceapi.FaceCluster;
import com.beldatec.faceapi.model.FaceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.task.CancellationSource;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FaceGroupingTask implements Function0 {
    public final BeldatecFaceManager manager;
    public final ArrayList features;
    public final ArrayList faceIds;
    public final ArrayList faces;
    public final PlainList clusteredIds;
    public final MediaInfo2 media;
    public final CancellationSource executor;
    public final int imageWidth;
    public final int imageHeight;

    public final PlainList unclusteredIds;

    public FaceGroupingTask(CancellationSource executor, BeldatecFaceManager manager, ArrayList faces, int imageWidth, int imageHeight, ArrayList features, ArrayList faceIds, MediaInfo2 media, PlainList clusteredIds, PlainList unclusteredIds) {
        this.executor = executor;
        this.manager = manager;
        this.faces = faces;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.features = features;
        this.faceIds = faceIds;
        this.media = media;
        this.clusteredIds = clusteredIds;
        this.unclusteredIds = unclusteredIds;
    }

    @Override
    public Object invoke() {
        return run();
    }

    public Object run() {
        // Cancellation is checked only here, before the shared face list is touched; once faces
        // are being added, the run either finishes or fails.
        executor.throwIfCancelled();
        BeldatecFaceManager manager = this.manager;
        FaceCluster faceCluster = manager.faceCluster;
        if (faceCluster == null) {
            throw new RuntimeException("Unable to initialize face grouping engine.");
        }
        ArrayList faces = this.faces;
        int count = faces.size();
        Trace.beginSection("FM add faces [" + count + "]");
        PlainList tempFaces = manager.tempFaces;
        try {
            Iterator iterator = faces.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                FaceInfo next = (FaceInfo) iterator.next();
                int faceId = manager.nextFaceId++;
                Rect rect = next.faceRect;
                // The face rectangle becomes fractions of the image size: with a 4000x3000 image,
                // a rect at left 1000, top 750 gives 0.25, 0.25.
                RectF rectF = new RectF(rect.left / (float) imageWidth, rect.top / (float) imageHeight, rect.right / (float) imageWidth, rect.bottom / (float) imageHeight);
                // features and faceIds must hold an entry at every index of faces, or get throws
                // partway through adding.
                byte[] feature = (byte[]) features.get(index);
                FaceHolder hold = new FaceHolder(next.score, faceId, 0, 0, ((Number) faceIds.get(index)).longValue(), rectF, feature);
                tempFaces.add(hold);
                ++index;
            }

            int total = tempFaces.size();
            int[] groups = manager.groupIds;
            // groupIds must hold one entry per face in tempFaces, in list order; when resized,
            // existing ids keep their slots and the new tail starts at 0.
            if (groups.length != total) {
                int[] resized = new int[total];
                System.arraycopy(groups, 0, resized, 0, Math.min(groups.length, total));
                manager.groupIds = resized;
                groups = resized;
            }

            // Group ids of 1 are cleared before clustering.
            int length = groups.length;
            for (int i = 0; i < length; ++i) {
                if (groups[i] == 1) {
                    groups[i] = 0;
                }
            }

            float[] scores = manager.scratchFloats;
            // scratchFloats is resized the same way and passed to the engine as per-face quality
            // values; only the slots of faces added by this run are refilled below, and older
            // slots keep what they held.
            if (scores.length != total) {
                float[] scratchFloats = new float[total];
                System.arraycopy(scores, 0, scratchFloats, 0, Math.min(scores.length, total));
                manager.scratchFloats = scratchFloats;
                scores = scratchFloats;
            }

            // The faces just added sit at the end of the list.
            int added = faces.size();
            for (int i = 0; i < added; ++i) {
                // Counts back from the end: with total 10 and 3 faces added, positions 9, 8 and 7
                // are filled.
                int position = total - i - 1;
                scores[position] = ((FaceHolder) tempFaces.get(position)).quality;
            }

            manager.getLogTag();
            try {
                Trace.beginSection("FM group faces [" + total + ", " + count + "]");
                try {
                    faceCluster.loadQualityThreshold(scores);
                    int result = faceCluster.faceClusterEx((List) tempFaces, groups);
                    // A non-zero result means the engine failed. The added faces are dropped here,
                    // and because the list is then shorter than total, the catch below does not
                    // remove them a second time.
                    if (result != 0) {
                        Log.println(6, TaskUtils.galleryTag(manager.getLogTag()), "addFacesAsync, failed to group " + count + " face(s) for media " + this.media.getKey() + ", result: " + result);
                        tempFaces.removeRange(total - count, total);
                        throw new RuntimeException("Failed to group " + count + " face(s) for media " + this.media.getKey() + ", result: " + result + ".");
                    }

                    Trace.beginSection("FM check result");
                    try {
                        Iterator faceIterator = tempFaces.iterator();
                        int position = 0;

                        while (faceIterator.hasNext()) {
                            FaceHolder next = (FaceHolder) faceIterator.next();
                            // groups and tempFaces are walked in step, so position is this face's
                            // index in both.
                            int groupId = groups[position];
                            if (next.groupId != groupId) {
                                // A face already in group 2 keeps it: the engine's result is
                                // overwritten in the array, and nothing is saved.
                                if (next.groupId == 2) {
                                    manager.getLogTag();
                                    groups[position] = 2;
                                } else {
                                    // A stored group of 0 marks a face that was not grouped
                                    // before. Only those go to clusteredIds; other changed faces
                                    // go to unclusteredIds, and a failed save adds to neither.
                                    boolean inserted = next.groupId == 0;
                                    next.groupId = groupId;
                                    if (next.baseGroupId < 3) {
                                        next.baseGroupId = groupId;
                                    }

                                    manager.getLogTag();

                                    if (!manager.saveFace(next)) {
                                        Log.println(6, TaskUtils.galleryTag(manager.getLogTag()), "addFacesAsync, unable to save face #" + next.id);
                                    } else if (inserted) {
                                        clusteredIds.add(next.toKey());
                                    } else {
                                        unclusteredIds.add(next.toKey());
                                    }
                                }
                            }

                            ++position;
                        }
                    } finally {
                        Trace.endSection();
                    }
                } finally {
                    Trace.endSection();
                }
                manager.getLogTag();
            } catch (Throwable e) {
                Log.e(TaskUtils.galleryTag(manager.getLogTag()), "addFacesAsync, failed to group " + count + " face(s) for media " + this.media.getKey(), e);
                // Any failure removes the faces added by this run from the end of the shared face
                // list, if they are still there, and then rethrows.
                if (tempFaces.size() == total) {
                    tempFaces.removeRange(total - count, total);
                }
                throw e;
            }
        } finally {
            Trace.endSection();
        }

        return Unit.INSTANCE;
    }
}
