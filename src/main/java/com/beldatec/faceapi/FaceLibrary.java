package com.beldatec.faceapi;

import android.graphics.Bitmap;

import com.beldatec.faceapi.model.FaceAttrInfo;
import com.beldatec.faceapi.model.FaceInfo;
import com.beldatec.faceapi.model.FaceVideoFragmentInfo;
import com.beldatec.faceapi.model.FaceVideoInfo;

/**
 * Thin JNI bridge to the face library ("cvface_api" behind "jni_cvface_api"); every method maps
 * to native code. Handles are native pointers held as a long, and calls that take an int[] write
 * their status code into its first slot. The callers load the two libraries before first use.
 */
public class FaceLibrary {

    public FaceLibrary() {}

    // License

    public static native int initLicence(byte[] licenseData);

    public static native int initLicenceStr(String license);

    // Detection

    public static native long cvFaceCreateDetector(String modelPath, int config);

    public static native void cvFaceShowInsideModel();

    public static native FaceInfo[] cvFaceDetectInts(long handle, int[] image, int pixelFormat,
            int width, int height, int stride, int orientation, int[] resultCode);

    public static native FaceInfo[] cvFaceDetectBytes(long handle, byte[] image, int pixelFormat,
            int width, int height, int stride, int orientation, int[] resultCode);

    public static native float getDetectThreshold(long handle, int[] resultCode);

    public static native void setDetectThreshold(long handle, float threshold, int[] resultCode);

    public static native void cvFaceDestroyDetector(long handle);

    // Attributes

    public static native long cvFaceCreateAttribute(String modelPath, int config);

    public static native FaceAttrInfo cvFaceAttributeInts(long handle, int[] image, int pixelFormat,
            int width, int height, int stride, FaceInfo faceInfo, int[] resultCode);

    public static native FaceAttrInfo cvFaceAttributeBytes(long handle, byte[] image, int pixelFormat,
            int width, int height, int stride, FaceInfo faceInfo, int[] resultCode);

    public static native void cvFaceDestroyAttribute(long handle);

    // Verification (features)

    public static native long cvFaceCreateVerify(String modelPath);

    public static native byte[] cvFaceGetFeatureBytes(long handle, byte[] image, int pixelFormat,
            int width, int height, int stride, FaceInfo faceInfo, int[] resultCode);

    public static native byte[] cvFaceGetFeatureInts(long handle, int[] image, int pixelFormat,
            int width, int height, int stride, FaceInfo faceInfo, int[] resultCode);

    public static native float cvFaceCompareFeature(long handle, byte[] feature1, byte[] feature2,
            int[] resultCode);

    public static native String cvGetModelVersion(long handle);

    public static native String cvGetVersion(long handle);

    public static native void cvFaceDestroyVerify(long handle);

    // Clustering

    public static native long cvFaceCreateCluster(String modelDir);

    public static native void cvFaceCluster(long handle, byte[][] features, int[] group,
            int[] resultCode);

    public static native void breakCluster(long handle);

    public static native void getRepresentative(long handle, int clusterId, int count, int[] indexes,
            int[] resultCode);

    public static native void getNoneRepresentative(long handle, int clusterId, int count,
            int[] indexes, int[] resultCode);

    public static native void getClusterQualityScore(long handle, float[] qualityScores,
            int[] resultCode);

    public static native void setClusterPasserByThreshold(long handle, int value, int[] resultCode);

    public static native void setClusterGoodPicThreshold(long handle, float value, int[] resultCode);

    public static native void setClusterAffinityThreshold(long handle, float value, int[] resultCode);

    public static native void setClusterQualityThreshold(long handle, float value, int[] resultCode);

    public static native void loadFaceAgeThreshold(long handle, int[] ages, int[] resultCode);

    public static native void loadQualityThreshold(long handle, float[] thresholds, int[] resultCode);

    public static native void cvFaceDestroyCluster(long handle);

    // Video clustering (one handle inside the native library)

    public static native int cvVideoFaceCreateCluster(String modelPath, String licensePath,
            String license);

    public static native int cvGetVideoKeyFrameCount(String videoPath);

    public static native void cvGetVideoSize(String videoPath, int[] size);

    public static native void cvGetVideoKeyFrameBuffer(String videoPath, Bitmap frame, long timeVideo,
            int timeOffset);

    public static native FaceVideoInfo[] cvVideoFaceCluster(String videoPath, int clustering,
            int[] faceCount);

    public static native FaceVideoFragmentInfo[] cvVideoFragmentCluster(String videoPath,
            long[] fragmentTimes, int segmentCount, int[] resultCode);

    public static native void breakVideoCluster();

    public static native void cvVideoFaceDestroyCluster();

    // Evaluation

    public static native int faceBrightEvaluate(byte[] image, int format, int width, int stride,
            int height, int imageHeight, int startX, int startY, int clipWidth, int clipHeight);
}
