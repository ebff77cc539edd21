package com.beldatec.faceapi.model;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * face information of a video frame
 */
public class FaceVideoInfo {
    /**
     * frame type, -1 by default
     */
    public int frameType;
    public int groupId;    //group id
    public Rect rect;      //face rect
    public PointF[] points;//point
    public float yaw;      //yaw
    public float roll;     //roll
    public float pitch;    //pitch
    public float quality;  //face quality value
    public float score;    //face detect score
    public int frame;      //frame
    public long time;      //time
    public long readableTime;// readable time
    public byte[] feature;     //feature
    public float eyeDist; // two pupil point dist

    public FaceVideoInfo() {
        // Every other field keeps the Java default (0, null) until it is set.
        frameType = -1;
    }

    @Override
    public String toString() {
        // The output omits points, pose angles and feature bytes.
        return "FaceInfo(rect:" + rect + " faceScore:" + score + " groupId:" + groupId + " quality:" + quality + " frame:" + frame + " time:" + time + "readableTime:" + readableTime + " ms )";
    }
}
