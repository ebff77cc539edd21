/*
 * Holds a group id together with the per-face video records belonging to one fragment.
 */
package com.beldatec.faceapi.model;

/**
 * 段信息
 * <p>
 */

public class FaceVideoFragmentInfo {
    public int groupId;
    public FaceVideoInfo[] videoFaceInfos;//此段中所有人脸的特征数据
}
