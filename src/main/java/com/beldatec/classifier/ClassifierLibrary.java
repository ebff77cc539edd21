package com.beldatec.classifier;

import com.beldatec.classifier.model.ClassifierParam;
import com.beldatec.classifier.model.ClassifierResult;

/**
 * Thin JNI bridge; every method maps to native code and the handle is a native pointer held as a
 * long.
 */
class ClassifierLibrary {

    public ClassifierLibrary() {}

    /**
     * Get the version of this library.
     *
     * @return return A string represents the version of current library.
     */
    public static native String getVersion();

    /**
     * init license with current classifier key
     * @param licenseKey the license
     * @return the native result code
     */
    public static native int initLicense(String licenseKey);
    
  
    public static native void setLogLevel(int logLevel);

    /**
     * Check the available version of model file,
     * @param modelPath The path where model file is located
     * @param modelBuffer The model file content
     * @return return the classify model version
     */
    public static native String getModelVersion(String modelPath, byte[] modelBuffer);

    /**
     * Create handle of classify object
     *
     * @param  handleInputParam : configMode {@link ClassifierParam.ModelType } specify the classifyType
     * @return Return Handle object of a classifier
     */
    public static native long createClassifierHandle(ClassifierParam.HandleInputParam handleInputParam, int[] retCode);

    /**
     * Must be called at most once per handle; callers zero their copy afterwards.
     */
    public static native void destroyClassifierHandle(long handle);

    /**
     * Returns a raw result code, mapped to ResultCode by the caller.
     */
    public static native int breakVideoDetect(long handle);

    /**
     * Create classify result
     *
     * @param handler  : The handle of the classifier,create by createClassifierHandle
     * @param stmImage : The image buffer and its format
     * @return Return the classify result
     */
    public static native ClassifierResult classifyImage(long handler, ClassifierParam.STMImage stmImage, int[] retCode);

    /**
     * Create classify result
     *
     * @param handler : The handle of the classifier,create by createClassifierHandle
     * @param stmVideo : The video path or file descriptor
     * @return Return the classify result
     */
    public static native ClassifierResult classifyVideo(long handler, ClassifierParam.STMVideo stmVideo, int[] retCode);



}
