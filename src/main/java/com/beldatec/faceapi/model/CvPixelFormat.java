package com.beldatec.faceapi.model;

/**
 * Pixel layout of an image handed to the face library; getValue() is the code passed through JNI.
 */
public enum CvPixelFormat {
    BGR888(0);

    private final int value;

    CvPixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
