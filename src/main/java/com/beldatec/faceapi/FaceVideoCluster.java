/*
 * Wraps the native video face clustering calls in FaceLibrary for video segmentation. No field
 * holds a handle: the constructor creates the native cluster, and every method then calls
 * FaceLibrary directly. Whole-video clustering yields one FaceVideoInfo per cluster, which
 * cvVideoCluster reduces to its feature bytes. Fragment clustering checks the path and time pairs,
 * then reshapes the per-fragment results into rows. release tears down the native cluster.
 */
package com.beldatec.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.beldatec.faceapi.model.FaceVideoFragmentInfo;
import com.beldatec.faceapi.model.FaceVideoInfo;

import java.io.File;

/**
 * 视频栏目分割封装类
 */

public class FaceVideoCluster {
    private static final String TAG = "VideoFaceCluster";

    /**
     * 初始化视频分割句柄
     *
     * @param videoClusterModelPath      初始化视频聚类要使用的模型路径
     * @param videoClusterLicensePath    视频聚类的授权文件路径
     * @param videoClusterLicenseContent 授权信息，内容为一段授权字符串或者ID
     */
    public FaceVideoCluster(String videoClusterModelPath, String videoClusterLicensePath, String videoClusterLicenseContent) {
        // The native creation result is only logged, so a failed creation still returns a
        // constructed object.
        init(videoClusterModelPath, videoClusterLicensePath, videoClusterLicenseContent);
    }

    /**
     * 获取视频关键帧的数量
     *
     * @param videoPath 视频地址
     */
    public static int getVideoKeyFrameCount(String videoPath) {
        return FaceLibrary.cvGetVideoKeyFrameCount(videoPath);
    }

    /**
     * 获取指定视频分辨率
     *
     * @param videoPath 视频地址
     * @return 长度为2的数组
     */
    public static int[] getVideoSize(String videoPath) {
        // The native call fills this two-element array with the video's resolution.
        int[] size = new int[2];
        FaceLibrary.cvGetVideoSize(videoPath, size);
        return size;
    }

    /**
     * 获取指定视频关键帧图片
     *
     * @param videoPath       视频地址
     * @param arrAllKeyFrames 用于接收关键帧的Bitmap
     * @param timeVideo       当前视频的毫秒数
     * @param timeOffset      偏移时间
     */
    public static void getVideoKeyBuffer(String videoPath, Bitmap arrAllKeyFrames, long timeVideo, int timeOffset) {
        FaceLibrary.cvGetVideoKeyFrameBuffer(videoPath, arrAllKeyFrames, timeVideo, timeOffset);
    }

    /**
     * 获取栏目分割接口
     *
     * @param videoPath       视频路径
     * @param videoClustering 视频分割参数
     */
    public FaceVideoInfo[] videoCluster(String videoPath, int videoClustering) {
        // The face count written into this array is not read; the caller gets only the returned
        // array.
        int[] videoFaceCount = new int[1];
        FaceVideoInfo[] cvFaceVideoCluster = FaceLibrary.cvVideoFaceCluster(videoPath, videoClustering, videoFaceCount);
        return cvFaceVideoCluster;
    }

    /**
     * 获取视频栏目分割接口，分割参数默认为60。
     *
     * @param videoPath 视频路径
     */
    public FaceVideoInfo[] videoCluster(String videoPath) {
        int[] videoFaceCount = new int[1];
        // Sixty is the default clustering parameter.
        FaceVideoInfo[] cvFaceVideoCluster = FaceLibrary.cvVideoFaceCluster(videoPath, 60, videoFaceCount);
        return cvFaceVideoCluster;
    }

    /**
     * 针对同一视频进行单独视频分割。
     *
     * @param videoPath
     * @param startMilSeconds 开始时间
     * @param endMilSeconds   结束时间
     */
    public FaceVideoInfo[][] videoFragmentCluster(String videoPath, long startMilSeconds, long endMilSeconds) {
        // Packs the single start/end pair in the layout the private overload expects, so
        // segmentCount is 1.
        long[] fragmentTimes = new long[2];
        fragmentTimes[0] = startMilSeconds;
        fragmentTimes[1] = endMilSeconds;
        FaceVideoFragmentInfo[] videoFragmentCluster = videoFragmentCluster(videoPath, fragmentTimes, 1);
        // A rejected path, a time mismatch or an empty native result all give null.
        if (videoFragmentCluster == null || videoFragmentCluster.length <= 0) {
            return null;
        }
        int length = videoFragmentCluster.length;
        FaceVideoInfo[][] faces = new FaceVideoInfo[length][];
        for (int i = 0; i < length; i++) {
            // Row i holds the face infos of fragment i.
            faces[i] = videoFragmentCluster[i].videoFaceInfos;
        }
        return faces;
    }

    /**
     * 针对同一视频进行多段分割。
     *
     * @param videoPath
     * @param fragmentTimes 开始结束时间数组，每两个元素为一段：下标为【0,1】【2,3】……
     * @param segmentCount  视频分割数。
     */
    private FaceVideoFragmentInfo[] videoFragmentCluster(String videoPath, long[] fragmentTimes, int segmentCount) {
        FaceVideoFragmentInfo[] faces = null;
        if (videoPath == null || videoPath.equals("")) {
            return null;
        }

        // Integer division compares the number of pairs with segmentCount; for example, a length
        // of 2 gives 2 / 2 = 1, which matches 1.
        if (fragmentTimes.length / 2 != segmentCount) {
            return null;
        }

        // Rejects paths that do not exist or that name a directory before calling native code.
        File file = new File(videoPath);
        if (!(file.exists() && file.isFile())) {
            return null;
        }
        Log.d(TAG, "videoFragmentCluster: fragmentTimes[0]:" + fragmentTimes[0] + " fragmentTimes[1]:" + fragmentTimes[1]);
        faces = FaceLibrary.cvVideoFragmentCluster(videoPath, fragmentTimes, segmentCount, new int[1]);

        return faces;

    }

    /**
     * 初始化栏目分割所用的句柄
     *
     * @param videoClusterModelPath   初始化视频聚类要使用的模型路径
     * @param videoClusterLicensePath 视频聚类的授权文件路径
     * @param videoClusterLicenseID   授权信息，内容为一段授权字符串或者ID
     */
    private void init(String videoClusterModelPath, String videoClusterLicensePath, String videoClusterLicenseID) {
        // Zero means success; any other value is logged as an error.
        int initCluster = FaceLibrary.cvVideoFaceCreateCluster(videoClusterModelPath, videoClusterLicensePath, videoClusterLicenseID);
        if (0 != initCluster) {
            Log.e(TAG, "Create video cluster handle fail:" + initCluster);
        }
    }

    /**
     * 中断视频分割
     */
    public void breakVideoCluster() {
        // Takes no handle and acts on the native clustering state.
        FaceLibrary.breakVideoCluster();
    }

    /**
     * 释放视频分割所用的句柄指针
     */
    public void release() {
        // Destroys the cluster created in init.
        FaceLibrary.cvVideoFaceDestroyCluster();
    }

    /**
     * 获取视频中各聚类人脸的特征
     *
     * @param videoPath
     */
    public byte[][] cvVideoCluster(String videoPath) {
        byte[][] featureArr = null;
        if (videoPath == null || videoPath.equals("")) {
            return featureArr;
        }

        // Runs whole-video clustering with the default parameter 60.
        FaceVideoInfo[] videoCluster = videoCluster(videoPath);

        if (videoCluster != null && videoCluster.length > 0) {
            int length = videoCluster.length;
            featureArr = new byte[length][];
            for (int i = 0; i < length; i++) {
                // Keeps only each cluster's feature bytes, in cluster order.
                featureArr[i] = videoCluster[i].feature;
            }
        }

        return featureArr;
    }

}
