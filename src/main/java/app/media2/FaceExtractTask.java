/*
 * Runs face detection and feature extraction on one bitmap as a cancellable Kotlin zero-argument
 * function. It checks for cancellation and makes sure the analyzer's engine is initialized. It
 * then adds each detected face scoring at least the threshold to faceList and extracts a feature
 * for every entry in faceList. Features go to featureList with a matching 0 in featureIds. A face
 * whose feature can't be extracted is logged and removed, so when all three lists start empty they
 * end with one entry per kept face. Results come back only through the lists; invoke returns Unit.
 */
package app.media2;

import android.graphics.Bitmap;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import app.lazy.LazyPreferences;
import kotlin.Unit;
import app.protobuf.Preconditions;
import app.task.CancellationSource;

import com.taltato.gallery.media.BeldatecFaceAnalyzer;
import com.beldatec.faceapi.FaceAttribute;
import com.beldatec.faceapi.FaceDetect;
import com.beldatec.faceapi.FaceVerify;
import com.beldatec.faceapi.model.FaceAttrInfo;
import com.beldatec.faceapi.model.FaceInfo;

public final class FaceExtractTask implements Function0 {

    public final CancellationSource session;
    public final BeldatecFaceAnalyzer analyzer;
    public final Bitmap bitmap;
    /**
     * Output lists filled in place by call; nothing is passed back through the return value.
     */
    public final PlainList faceList;
    public final PlainList featureList;
    /**
     * Gets one 0L per extracted feature, in step with featureList.
     */
    public final PlainList featureIds;
    public final MediaInfo2 photo;

    public FaceExtractTask(CancellationSource session, BeldatecFaceAnalyzer analyzer, Bitmap bitmap, PlainList faceList, PlainList featureList, PlainList featureIds, MediaInfo2 photo) {
        this.session = session;
        this.analyzer = analyzer;
        this.bitmap = bitmap;
        this.faceList = faceList;
        this.featureList = featureList;
        this.featureIds = featureIds;
        this.photo = photo;
    }

    @Override
    public final Object invoke() {
        return call();
    }

    public final Object call() {
        LazyPreferences initError = BeldatecFaceAnalyzer.INIT_ERROR;
        // Checked once, before engine setup; a cancel during detection or extraction is not seen
        // by this method.
        this.session.throwIfCancelled();
        BeldatecFaceAnalyzer analyzer = this.analyzer;
        // An engine setup failure rethrows the shared exception held in INIT_ERROR rather than a
        // new one.
        if (!analyzer.initializeEngine()) {
            throw ((RuntimeException) BeldatecFaceAnalyzer.INIT_ERROR.get());
        }
        FaceDetect detector = analyzer.faceDetector;
        Bitmap bitmap = this.bitmap;
        PlainList faceList = this.faceList;
        int i = 0;
        // With no detector, or no faces detected, faceList gains nothing and the feature pass
        // covers only what it already held.
        if (detector != null) {
            FaceInfo[] faces = detector.detect(bitmap);
            if (faces != null) {
                for (FaceInfo faceInfo : faces) {
                    // Only faces with a detection score of at least 0.2 are kept
                    if (faceInfo.score >= 0.2F) {
                        FaceAttribute faceAttribute = analyzer.faceAttribute;
                        if (faceAttribute != null) {
                            FaceAttrInfo faceAttrInfo = faceAttribute.attribute(bitmap, faceInfo);
                            if (faceAttrInfo != null) {
                                // The kept face's score is replaced by its attribute quality on a
                                // 0 to 1 scale, so quality 85 becomes 0.85. Without attribute data
                                // it keeps its detection score.
                                faceInfo.score = faceAttrInfo.quality / 100.0F;
                            }
                        }
                        faceList.add(faceInfo);
                    }
                }
            }
        }
        if (!faceList.isEmpty()) {
            String tag = LogConfig.TAG;
            analyzer.getComponentName();
            // i advances only on success. A failed face is removed at i, which shifts the next
            // face into slot i, so every face is tried once and featureList stays aligned with
            // faceList. For example, faces A, B, C with B failing end as A, C with two features.
            // With no verifier, every face is removed.
            while (i < faceList.size()) {
                FaceVerify verifier = analyzer.faceVerifier;
                byte[] featureArray;
                if (verifier != null) {
                    featureArray = verifier.getFeature(bitmap, (FaceInfo) faceList.get(i));
                } else {
                    featureArray = null;
                }
                if (featureArray != null) {
                    this.featureList.add(featureArray);
                    this.featureIds.add(Long.valueOf(0L));
                    i++;
                    continue;
                }
                String nullTag = LogConfig.TAG;
                String loggingTag = TaskUtils.galleryTag(analyzer.getComponentName());
                String message = "analyzeMediaAsync, unable to extract feature from face[" + i + "] of photo " + this.photo.getKey();
                String s;
                if (message == null || (s = message.toString()) == null) {
                    s = "null";
                }
                Log.println(6, loggingTag, s);
                Preconditions.requireNotNull(faceList.remove(i));
            }
        }
        return Unit.INSTANCE;
    }
}
