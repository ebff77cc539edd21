/*
 * Wraps one native classifier handle for images or videos. Each constructor fills a
 * HandleInputParam with model paths or buffers and a model-type config, then initHandle has
 * ClassifierLibrary create the handle and keeps it in mClassifierHandle. Each classify method
 * needs a non-zero handle. It passes the handle and the shared one-element mResultCode array to
 * the native call, and it returns null unless the code written back is STM_OK. release destroys
 * the native handle and zeroes the field.
 */
package com.beldatec.classifier;

import android.graphics.Bitmap;
import android.util.Log;

import com.beldatec.classifier.model.ClassifierParam;
import com.beldatec.classifier.model.ClassifierParam.HandleInputParam;
import com.beldatec.classifier.model.ClassifierParam.ImageOrientation;
import com.beldatec.classifier.model.ClassifierParam.LogLevel;
import com.beldatec.classifier.model.ClassifierParam.ModelType;
import com.beldatec.classifier.model.ClassifierParam.PixelFormat;
import com.beldatec.classifier.model.ClassifierResult;
import com.beldatec.classifier.model.ResultCode;
import com.beldatec.classifier.utils.ImageUtil;

public class ClassifierDetect extends HandleBase {

    private static final String TAG = "ClassifierDetect";

    /**
     * ClassifierDetect API constructor, for Image classifier
     * @param modelPath Classifier's model path
     */
    public ClassifierDetect(String modelPath) {
        // A null or empty path skips handle creation, so the handle stays 0 and every later
        // classify call returns null.
        if (modelPath == null || modelPath.equals("")) return;
        HandleInputParam handleInputParam = new HandleInputParam();
        // Config 0x100 selects image classification, and setModelPath wraps the single path in a
        // one-element array.
        handleInputParam.config = ModelType.IMAGE_CLASSIFIER_MODEL.getValue();
        handleInputParam.setModelPath(modelPath);
        handleInputParam.setModelBuffers(null);
        initHandle(handleInputParam);
    }

    /**
     * ClassifierDetect API constructor, for Video Image classifier
     * @param imageModelPath Classifier's image model path
     * @param videoModelPath Classifier's video model path
     */
    public ClassifierDetect(String imageModelPath, String videoModelPath) {
        if (imageModelPath == null || imageModelPath.equals("") ||
                videoModelPath == null || videoModelPath.equals("")) return;
        HandleInputParam handleInputParam = new HandleInputParam();
        handleInputParam.config = ModelType.VIDEO_CLASSIFIER_MODEL.getValue();
        // The image model path goes first in the array and the video model path second; config is
        // 0x400.
        handleInputParam.setModelPaths(new String[]{imageModelPath,videoModelPath});
        handleInputParam.setModelBuffers(null);
        initHandle(handleInputParam);
    }

    public ClassifierDetect(String[] modelPaths, byte[][] modelBuffer, long flag) {
        // Returns early only when both sources are missing or empty, so one non-empty source is
        // enough; flag becomes config without being checked against ModelType.
        if ((modelPaths == null || modelPaths.length == 0) &&
            (modelBuffer == null || modelBuffer.length == 0)) return;
        HandleInputParam param = new HandleInputParam();
        param.config = flag;
        param.modelPaths = modelPaths;
        param.modelBuffers = modelBuffer;
        initHandle(param);
    }

    public ClassifierResult classifyImage(ClassifierParam.STMImage stmImage) {
        if (!isHandleInitialized()) {
            return null;
        }

        if (stmImage == null) {
            return null;
        }

        // The native call writes its status into mResultCode[0]. A null result covers a missing
        // handle, a null image and a non-OK status alike, and only in the last case does
        // mResultCode[0] hold the reason.
        ClassifierResult result = ClassifierLibrary.classifyImage(mClassifierHandle, stmImage, mResultCode);
        if(!checkResultCode(mResultCode[0])) return null;

        return result;
    }

    public ClassifierResult classifyImage(byte[] image, PixelFormat pixelFormat, int width, int height, ImageOrientation orientation) {
        if (image == null) {
            return null;
        }

        // Stride does not come from the caller; ImageUtil.getStrideByFormat derives it from format
        // and width.
        ClassifierParam.STMImage stmImage = new ClassifierParam.STMImage(image, pixelFormat, width, height, orientation);
        return classifyImage(stmImage);
    }
    public ClassifierResult classifyImage(Bitmap bitmap, ImageOrientation orientation) {
        // A recycled bitmap has no pixels left to read, so it is rejected before conversion.
        if(bitmap == null || bitmap.isRecycled()) return null;
        ClassifierParam.STMImage image = ImageUtil.getImageFromBitmap(bitmap, orientation);
        return classifyImage(image);
    }

    public ClassifierResult classifyVideo(String videoPath) {
        if (videoPath == null || videoPath.equals("")) {
            return null;
        }

        if (!isHandleInitialized()) {
            return null;
        }

        ClassifierParam.STMVideo stmVideo = new ClassifierParam.STMVideo(videoPath);
        ClassifierResult result = ClassifierLibrary.classifyVideo(mClassifierHandle, stmVideo, mResultCode);
        if(!checkResultCode(mResultCode[0])) return null;
        return result;
    }

    public ClassifierResult classifyVideo(int videoFd) {
        // Only positive descriptors pass; 0 and negative values return null, and that includes the
        // -1 that STMVideo uses for "no descriptor".
        if (videoFd <= 0) {
            return null;
        }

        if (!isHandleInitialized()) {
            return null;
        }

        ClassifierParam.STMVideo stmVideo = new ClassifierParam.STMVideo(videoFd);
        ClassifierResult result = ClassifierLibrary.classifyVideo(mClassifierHandle, stmVideo, mResultCode);
        if(!checkResultCode(mResultCode[0])) return null;
        return result;
    }

    public static String getModelVersion(String modelPath) {
        return ClassifierLibrary.getModelVersion(modelPath, null);
    }

    public static String getVersion() {
        return ClassifierLibrary.getVersion();
    }

    private void initHandle(HandleInputParam param) {
        // Only the constructors call this, on a new object whose handle is still 0, so the release
        // branch does not run there.
        if (isHandleInitialized()) {
            releaseHandle();
        }
        mClassifierHandle = ClassifierLibrary.createClassifierHandle(param, mResultCode);
        // Failure is only logged with the native code; the constructor does not throw.
        if(!checkResultCode(mResultCode[0])) {
            Log.e(TAG, "Init classify handle fail return:" + mResultCode[0]);
            return;
        }
    }

    public static ResultCode initLicense(String path) {
        int ret = ClassifierLibrary.initLicense(path);
        // Native codes other than 0 to -4 come back as STM_E_FAIL.
        return ResultCode.getResultCode(ret);
    }

    public static void setLogLevel(LogLevel logLevel) {
        ClassifierLibrary.setLogLevel(logLevel.getValue());
    }

    @Override
    public void release() {
        // Zeroing the handle after destroying it makes later classify calls return null, and it
        // keeps HandleBase.releaseHandle and finalize from destroying the handle a second time.
        if( !isHandleInitialized()) return;
        ClassifierLibrary.destroyClassifierHandle(mClassifierHandle);
        mClassifierHandle = 0;
    }

    public ResultCode breakVideoDetect() {
        if (!isHandleInitialized()) {
            // With no handle, this reports STM_E_HANDLE and makes no native call.
            return ResultCode.STM_E_HANDLE;
        }
        return ResultCode.getResultCode(ClassifierLibrary.breakVideoDetect(mClassifierHandle));
    }
}
