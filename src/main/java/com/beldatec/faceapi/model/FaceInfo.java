package com.beldatec.faceapi.model;

import android.graphics.Rect;

/**
 * One face found by the detector; the native side fills the fields. Angles are in degrees.
 */
public class FaceInfo {
    public Rect faceRect;  //face rect
    public float score;    //face detect score
    public float yaw;      //yaw
    public float pitch;    //pitch

    public FaceInfo() {
    }
}
