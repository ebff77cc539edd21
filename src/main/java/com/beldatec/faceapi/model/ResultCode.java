package com.beldatec.faceapi.model;

/**
 * Status code the face library writes into its one-element result arrays; 0 is success.
 */
public enum ResultCode {
    OK(0);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
