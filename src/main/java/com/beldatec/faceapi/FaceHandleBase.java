package com.beldatec.faceapi;

import com.beldatec.faceapi.model.ResultCode;

/**
 * Holds the native handle of one face-library object and a one-element status array shared by
 * all native calls on this instance.
 */
public abstract class FaceHandleBase {

    /**
     * Single slot reused by every call, so concurrent calls on one instance overwrite each other's
     * status.
     */
    protected int[] mResultCode;
    protected long mCvFaceHandle;
    private byte[] mBuffer;

    public FaceHandleBase() {
        mResultCode = new int[1];
    }

    /**
     * Destroys the native object behind mCvFaceHandle.
     */
    public abstract void releaseHandle();

    /**
     * Releases the native object; the handle is zeroed afterwards.
     */
    public void release() {
        releaseHandle();
        mCvFaceHandle = 0;
    }

    public boolean checkResultCode(int ret) {
        return ret == ResultCode.OK.getValue();
    }

    public boolean checkResultCode() {
        return checkResultCode(mResultCode[0]);
    }

    /**
     * Gives a pixel buffer of width*height*4 bytes, reusing the previous one when the size is the
     * same.
     */
    protected byte[] createBufferIfNeed(int width, int height) {
        final int size = width * height * 4;
        if (mBuffer == null || mBuffer.length != size) {
            mBuffer = new byte[size];
        }
        return mBuffer;
    }
}
