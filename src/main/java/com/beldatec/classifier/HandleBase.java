package com.beldatec.classifier;

import com.beldatec.classifier.model.ResultCode;

/**
 * Holds the native handle and a one-element status array shared by all native calls on this
 * instance.
 */
public abstract class HandleBase {

    private static final String TAG = "HandleBase";

    /**
     * Single slot reused by every call, so concurrent calls on one instance overwrite each other's
     * status.
     */
    protected int[] mResultCode;
    long mClassifierHandle;

    public HandleBase() {
        mResultCode = new int[1];
    }

    /**
     * release the handle
     */
    public abstract void release();

    public boolean checkResultCode(int ret) {
        if(ret != ResultCode.STM_OK.getValue()) {
            return false;
        }
        return true;
    }

    public void checkResultCode() {
        checkResultCode(mResultCode[0]);
    }
    /**
     * Check is the Handle has been created by createHandle methods
     *
     * @return Return TRUE if the create success, otherwise return FALSE.
     */
    public boolean isHandleInitialized() {
        return mClassifierHandle != 0;
    }

    /**
     * Call this method will release the current handler, will be called when the instance free by GC
     */
    @Override
    public void finalize() {
        // Releases the native handle if the object is collected without an explicit release.
        releaseHandle();
    }
    public void releaseHandle() {
        if (mClassifierHandle == 0) {
            return;
        }
        // Subclass release() does the native destroy; the handle is zeroed here too so a second
        // call is a no-op.
        release();
        mClassifierHandle = 0;
    }

}
