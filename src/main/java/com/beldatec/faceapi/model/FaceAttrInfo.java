package com.beldatec.faceapi.model;

/**
 * Attributes of one face as returned by the attribute handle; quality is on a 0 to 100 scale.
 */
public class FaceAttrInfo {
    public float quality;  //face quality value

    public FaceAttrInfo() {
    }
}
