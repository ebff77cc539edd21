package com.beldatec.faceapi.model;

/**
 * Orientation of the faces in an image handed to the face detector; getValue() is the code passed
 * through JNI.
 */
public enum FaceOrientation {
    UP(0);

    private final int value;

    FaceOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
