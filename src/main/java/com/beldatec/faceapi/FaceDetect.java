/*
 * Wraps a native face detector handle held in the inherited mCvFaceHandle. The constructors merge
 * resize and key-point settings into one config int and create the handle. The detect overloads
 * take a Bitmap or raw int or byte pixels and pass them to native code with format, size, stride
 * and orientation; the status then goes through the shared mResultCode array. A Bitmap is first
 * normalized to ARGB_8888 and turned into BGR888 bytes before reaching the byte overload. The
 * threshold getter and setter and releaseHandle act on the same handle.
 */
package com.beldatec.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.beldatec.faceapi.model.CvPixelFormat;
import com.beldatec.faceapi.model.FaceConfig;
import com.beldatec.faceapi.model.FaceInfo;
import com.beldatec.faceapi.model.FaceOrientation;
import com.beldatec.faceapi.utils.ColorConvertUtil;

public class FaceDetect extends FaceHandleBase {
    private static final String TAG = "FaceDetect";
    private final static boolean DEBUG = true;

    /**
     * 人脸检测默认构造函数
     */
    public FaceDetect() {
        // Passing nulls makes the main constructor choose DEFAULT_CONFIG and 106 key points, while
        // the null model path goes to the native creator as is.
        this(null, null, null);
    }

    /**
     * 人脸检测属性构造函数
     *
     * @param resize 图像缩放配置
     */
    public FaceDetect(FaceConfig.FaceImageResize resize) {
        this(null, resize, null);
    }

    /**
     * 人脸检测属性构造函数
     *
     * @param resize 图像缩放配置
     * @param pointCount 关键点数目配置
     */
    public FaceDetect(FaceConfig.FaceImageResize resize, FaceConfig.FaceKeyPointCount pointCount) {
        this(null, resize, pointCount);
    }

    /**
     * 人脸检测属性构造函数
     *
     * @param modelPath 模型路径
     * @param resize 图像缩放配置
     * @param pointCount 关键点数目配置
     */
    public FaceDetect(String modelPath, FaceConfig.FaceImageResize resize, FaceConfig.FaceKeyPointCount pointCount) {
        if (resize == null) {
            resize = FaceConfig.FaceImageResize.DEFAULT_CONFIG;
        }

        if (pointCount == null) {
            pointCount = FaceConfig.FaceKeyPointCount.POINT_COUNT_106;
        }

        // Resize and key-point values are merged with a bitwise OR into the single config int that
        // the native creator takes.
        init(modelPath, resize.getValue() | pointCount.getValue());
    }

    /**
     * 人脸检测
     *
     * @param image 图像
     * @return 检测到的所有人脸
     */
    public FaceInfo[] detect(Bitmap image) {
        // Orientation defaults to UP.
        return detect(image, FaceOrientation.UP);
    }

    /**
     * 人脸检测
     *
     * @param image 图像
     * @param imageOrientation 图像方向
     * @return 检测到的所有人脸
     */
    public FaceInfo[] detect(Bitmap image, FaceOrientation imageOrientation) {
        return detect(image, imageOrientation, null);
    }

    /**
     * 人脸检测
     *
     * @param image 图像
     * @param imageOrientation 图像方向
     * @param detectBuffer 图像数据缓冲区，为null时自动创建
     * @return 检测到的所有人脸
     */
    public FaceInfo[] detect(Bitmap image, FaceOrientation imageOrientation, byte[] detectBuffer) {
        if (image != null && !image.isRecycled()) {

            //convert format to argb8888
            Bitmap tempBitmap = image;
            // Other bitmap configs are copied to ARGB_8888 so ColorConvertUtil.getBGRFromBitmap
            // always receives 4-byte pixels.
            if (tempBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                tempBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }


            //get bgr byte array from bitmap
            byte[] imageBytes = detectBuffer;
            if (imageBytes == null) {
                // Without a supplied buffer, one is obtained from createBufferIfNeed for this
                // width and height; a supplied buffer is used as given.
                imageBytes = createBufferIfNeed(tempBitmap.getWidth(), tempBitmap.getHeight());
            }

            ColorConvertUtil.getBGRFromBitmap(tempBitmap, imageBytes);
            // The buffer now holds BGR888 pixels, so the stride passed is width*3, e.g. 640 wide
            // gives 1920.
            return detect(imageBytes,
                    CvPixelFormat.BGR888,
                    tempBitmap.getWidth(),
                    tempBitmap.getHeight(),
                    tempBitmap.getWidth() * 3,
                    imageOrientation);
        }
        // A null or recycled bitmap logs a warning and returns null instead of throwing.
        Log.w(TAG, "detect image is null or Recycled");
        return null;
    }

    /**
     * 通过IntArray进行人脸检测
     *
     * @param imageRawRes      原始图像数据
     * @param pixelFormat      像素格式
     * @param imageWidth       图像宽度
     * @param imageHeight      图像高度
     * @param stride           图像步长
     * @param imageOrientation 人脸图片方向
     * @return 检测到的所有人脸
     */
    public FaceInfo[] detect(int[] imageRawRes,
                             CvPixelFormat pixelFormat,
                             int imageWidth,
                             int imageHeight,
                             int stride,
                             FaceOrientation imageOrientation) {
        // The native call writes its status into mResultCode, which checkResultCode reads next;
        // pixelFormat and imageOrientation must not be null, since their getValue is called.
        FaceInfo[] faceInfos =
                FaceLibrary.cvFaceDetectInts(
                        mCvFaceHandle,
                        imageRawRes,
                        pixelFormat.getValue(),
                        imageWidth,
                        imageHeight,
                        stride,
                        imageOrientation.getValue(),
                        mResultCode);
        checkResultCode();
        return faceInfos;
    }

    /**
     * 通过ByteArray进行人脸检测
     *
     * @param imageRawRes      原始图像数据
     * @param pixelFormat      像素格式
     * @param imageWidth       图像宽度
     * @param imageHeight      图像高度
     * @param stride           图像步长
     * @param imageOrientation 人脸图片方向
     * @return 检测到的所有人脸
     */
    public FaceInfo[] detect(byte[] imageRawRes,
                             CvPixelFormat pixelFormat,
                             int imageWidth,
                             int imageHeight,
                             int stride,
                             FaceOrientation imageOrientation) {
        // Same flow as the int overload: the native detector fills mResultCode, and
        // checkResultCode reads it before the faces are returned.
        FaceInfo[] faceInfos =
                FaceLibrary.cvFaceDetectBytes(
                        mCvFaceHandle,
                        imageRawRes,
                        pixelFormat.getValue(),
                        imageWidth,
                        imageHeight,
                        stride,
                        imageOrientation.getValue(),
                        mResultCode);
        checkResultCode();
        return faceInfos;
    }


    /**
     * 创建人脸检测句柄
     *
     * @param modelPath 模型路径
     * @param config 配置值
     */
    private void init(String modelPath, int config) {
        // Stores the native handle that every detect, threshold and release call on this object
        // passes back.
        mCvFaceHandle = FaceLibrary.cvFaceCreateDetector(modelPath, config);
        Log.v(TAG, "FaceDetect Create Handle:" + mCvFaceHandle);
    }

    public static void showInsideModel() {
        FaceLibrary.cvFaceShowInsideModel();
    }

    /**
     * 获取当前人脸检测阈值
     */
    public float getFaceThreshold() {
    	// Reads the current detection threshold from the native detector behind this handle.
    	return FaceLibrary.getDetectThreshold(mCvFaceHandle, mResultCode);
    }
    @Override
    public void releaseHandle() {
        // Destroys the native detector, but mCvFaceHandle keeps its old value, so no detect call
        // should follow on this object.
        FaceLibrary.cvFaceDestroyDetector(mCvFaceHandle);
    }

    public void setFaceThreshold(float fThreshold) {
    	FaceLibrary.setDetectThreshold(mCvFaceHandle, fThreshold, mResultCode);
    	// Checks the status that the native setter wrote into mResultCode[0].
    	checkResultCode(mResultCode[0]);
    }
}
