package com.beldatec.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.beldatec.faceapi.model.CvPixelFormat;
import com.beldatec.faceapi.model.FaceAttrInfo;
import com.beldatec.faceapi.model.FaceConfig;
import com.beldatec.faceapi.model.FaceInfo;
import com.beldatec.faceapi.utils.ColorConvertUtil;

public class FaceAttribute extends FaceHandleBase {
    private static final String TAG = "FaceAttribute";
    private final static boolean DEBUG = true;

    /**
     * 人脸属性的构造函数，使用默认的配置进行初始化
     *
     * @param modelPath 模型路径
     */
    public FaceAttribute(String modelPath) {
        init(modelPath);
    }

    /**
     * 人脸属性检测
     *
     * @param image 图像
     * @param faceInfo 人脸信息
     * @return 人脸属性信息
     */
    public FaceAttrInfo attribute(Bitmap image, FaceInfo faceInfo) {
        return attribute(image, faceInfo, null);
    }

    /**
     * 人脸属性检测
     *
     * @param image 图像
     * @param faceInfo 人脸信息
     * @param detectBuffer 图像数据缓冲区，为null时自动创建
     * @return 人脸属性信息
     */
    public FaceAttrInfo attribute(Bitmap image, FaceInfo faceInfo, byte[] detectBuffer) {
        // A null or recycled image is logged and gives null instead of an exception.
        if (image != null && !image.isRecycled()) {
            //convert format to argb8888
            Bitmap tempBitmap = image;
            // Non-ARGB_8888 bitmaps are copied, so the BGR conversion always reads 4-byte pixels.
            if (tempBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                tempBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }

            //get bgr byte array from bitmap
            byte[] imageBytes = detectBuffer;
            if (imageBytes == null) {
                imageBytes = createBufferIfNeed(tempBitmap.getWidth(), tempBitmap.getHeight());
            } else if (imageBytes.length != tempBitmap.getWidth() * tempBitmap.getHeight() * 4) {
                throw new RuntimeException("detect buffer is illegal !");
            }

            ColorConvertUtil.getBGRFromBitmap(tempBitmap, imageBytes);
            // The stride is width*3 because the buffer now holds packed BGR888 with no row
            // padding.
            return attribute(imageBytes,
                CvPixelFormat.BGR888,
                tempBitmap.getWidth(),
                tempBitmap.getHeight(),
                tempBitmap.getWidth() * 3,
                faceInfo);
        }
        Log.w(TAG, "image is null or Recycled");
        return null;
    }

    /**
     * 使用默认配置的初始化函数
     *
     * @param modelPath 模型路径
     */
    public void init(String modelPath) {
        // With no config given, the handle is created with the RESIZE_320W setting.
        init(modelPath, FaceConfig.FaceImageResize.RESIZE_320W.getValue());
    }

    /**
     * 带Config的初始化函数
     *
     * @param modelPath 模型路径
     * @param config 配置值
     */
    public void init(String modelPath, int config) {
        mCvFaceHandle = FaceLibrary.cvFaceCreateAttribute(modelPath, config);
    }

    /**
     * 带Config的构造函数
     *
     * @param modelPath 模型路径
     * @param config 图像缩放配置
     */
    public FaceAttribute(String modelPath, FaceConfig.FaceImageResize config) {
        init(modelPath, config.getValue());
    }

    /**
     * 通过IntArray进行人脸属性检测
     *
     * @param imageRawRes 原始图像数据
     * @param pixelFormat 像素格式
     * @param imageWidth  图像宽度
     * @param imageHeight 图像高度
     * @param stride      图像步长
     * @param faceInfo    FaceInfo对象,目前图像方向需要通过FaceInfo进行传递
     * @return 人脸属性结果
     */
    public FaceAttrInfo attribute(int[] imageRawRes,
                                  CvPixelFormat pixelFormat,
                                  int imageWidth,
                                  int imageHeight,
                                  int stride,
                                  FaceInfo faceInfo) {
        FaceAttrInfo attrInfo =
                FaceLibrary.cvFaceAttributeInts(
                        mCvFaceHandle,
                        imageRawRes,
                        pixelFormat.getValue(),
                        imageWidth,
                        imageHeight,
                        stride,
                        faceInfo,
                        mResultCode);
        // The native call writes its status into mResultCode[0]; it is checked before the result
        // is returned.
        checkResultCode(mResultCode[0]);
        return attrInfo;
    }

    /**
     * 通过ByteArray进行人脸属性检测
     *
     * @param imageRawRes 原始图像数据
     * @param pixelFormat 像素格式
     * @param imageWidth  图像宽度
     * @param imageHeight 图像高度
     * @param stride      图像步长
     * @param faceInfo    FaceInfo对象，目前图像方向需要通过FaceInfo进行传递
     * @return 人脸属性结果
     */
    public FaceAttrInfo attribute(byte[] imageRawRes,
                                  CvPixelFormat pixelFormat,
                                  int imageWidth,
                                  int imageHeight,
                                  int stride,
                                  FaceInfo faceInfo) {
        FaceAttrInfo attrInfo =
                FaceLibrary.cvFaceAttributeBytes(
                        mCvFaceHandle,
                        imageRawRes,
                        pixelFormat.getValue(),
                        imageWidth,
                        imageHeight,
                        stride,
                        faceInfo,
                        mResultCode);
        checkResultCode(mResultCode[0]);
        return attrInfo;
    }

    @Override
    public void releaseHandle() {
        // Only the native handle is destroyed here; mCvFaceHandle itself is not cleared.
        FaceLibrary.cvFaceDestroyAttribute(mCvFaceHandle);
    }
}
