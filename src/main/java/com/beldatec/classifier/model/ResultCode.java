/*
 * Maps native integer status codes to enum constants and to short descriptions. 0 is success and
 * -1 to -4 are errors. getResultCode folds any other integer into STM_E_FAIL, while the int
 * overload of getDescription returns null for it.
 */
package com.beldatec.classifier.model;

public enum ResultCode {
    STM_OK(0),
    STM_E_INVALIDARG(-1),
    STM_E_HANDLE(-2),
    STM_E_OUTOFMEMORY(-3),
    STM_E_FAIL(-4);

    private final int resultCode;
    private static final String DESCRIPTION_STM_OK = "OK";
    private static final String DESCRIPTION_STM_E_INVALIDARG = "invalid argument";
    private static final String DESCRIPTION_STM_E_HANDLE = "handle Error,may be cause by sdk out of date or model file incorrect";
    private static final String DESCRIPTION_STM_E_OUTOFMEMORY = "out of memory";
    private static final String DESCRIPTION_STM_E_FAIL = "run in fail inside";

    public static String getDescription(ResultCode code) {
        switch (code) {
            case STM_OK :
                return DESCRIPTION_STM_OK;
            case STM_E_INVALIDARG:
                return DESCRIPTION_STM_E_INVALIDARG;
            case STM_E_HANDLE:
                return DESCRIPTION_STM_E_HANDLE;
            case STM_E_OUTOFMEMORY:
                return DESCRIPTION_STM_E_OUTOFMEMORY;
            case STM_E_FAIL:
                return DESCRIPTION_STM_E_FAIL;
            default: return null;
        }
    }

    /**
     * Uses the raw numbers without going through the enum. So -7 gives null here, but
     * getResultCode(-7) yields STM_E_FAIL, whose description is "run in fail inside".
     */
    public static String getDescription(int code) {
        switch (code) {
            case 0 :
                return DESCRIPTION_STM_OK;
            case -1:
                return DESCRIPTION_STM_E_INVALIDARG;
            case -2:
                return DESCRIPTION_STM_E_HANDLE;
            case -3:
                return DESCRIPTION_STM_E_OUTOFMEMORY;
            case -4:
                return DESCRIPTION_STM_E_FAIL;
            default: return null;
        }
    }


    ResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getValue() {
        return this.resultCode;
    }

    /**
     * The default branch means an unknown native code such as 5 or -9 still yields a constant,
     * STM_E_FAIL, never null.
     */
    public static ResultCode getResultCode(int resultCode) {
        switch (resultCode) {
            case 0:
                return STM_OK;
            case -1:
                return STM_E_INVALIDARG;
            case -2:
                return STM_E_HANDLE;
            case -3:
                return STM_E_OUTOFMEMORY;
            case -4:
                return STM_E_FAIL;
            default:
                return STM_E_FAIL;
        }
    }
}
