/*
 * Static helpers for images held in ClassifierParam.STMImage. The convert, crop, resize and rotate
 * wrappers check their arguments in Java, pass plain ints to native routines that fill a
 * caller-created output image, and map the native int status back to ResultCode. Other helpers
 * move pixels between Bitmap and byte arrays. cropNv21ToBitmap chains an NV21 to RGBA8888
 * conversion, a crop and a Bitmap wrap. getBGRFromBitmap chains Bitmap to an RGBA8888 STMImage and
 * then to BGR888.
 */
package com.beldatec.classifier.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.beldatec.classifier.model.ClassifierParam;
import com.beldatec.classifier.model.ResultCode;

import java.nio.ByteBuffer;

/**
 * @description: 图像处理接口
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * 图像转换
     *
     * @param inputImage  待转换图像对象
     * @param pixelFormat 待转换图像格式
     * @param outputImage 转换结果图像对象
     * @return 执行结果
     */
    public static ResultCode convertImage(ClassifierParam.STMImage inputImage,
                                          ClassifierParam.PixelFormat pixelFormat,
                                          ClassifierParam.STMImage outputImage) {
        // Only inputImage and pixelFormat are checked here; outputImage is passed on to native
        // code unchecked.
        if (inputImage == null || pixelFormat == null) {
            Log.e(TAG, "convertImage parameter invalid");
            return ResultCode.STM_E_INVALIDARG;
        }
        // The enum is passed as its int value because the native side takes plain ints, and the
        // int status it returns is mapped back through ResultCode.getResultCode.
        return ResultCode.getResultCode(convertImage(inputImage, pixelFormat.getValue(), outputImage));
    }

    /**
     * Native counterpart that returns a raw status and writes the converted pixels into
     * outputImage, whose data cropNv21ToBitmap and getBGRFromBitmap later read.
     */
    private static native int convertImage(ClassifierParam.STMImage inputImage,
                                           int pixelFormat,
                                           ClassifierParam.STMImage outputImage);

    /**
     * 裁剪图像
     *
     * @param inputImage 待裁剪图像对象
     * @param cropRect   裁剪区域
     * @param outputImage 裁剪结果图像对象
     * @return 执行结果
     */
    public static ResultCode cropImage(ClassifierParam.STMImage inputImage,
                                       Rect cropRect,
                                       ClassifierParam.STMImage outputImage) {
        if (inputImage == null || cropRect == null) {
            Log.e(TAG, "rotateImage parameter invalid");
            return ResultCode.STM_E_INVALIDARG;
        }
        // Rect fields map straight to the native coordinates: left and top are the start point,
        // right and bottom the end point. For example, Rect(10,20,100,50) crops from (10,20) to
        // (100,50).
        return ResultCode.getResultCode(cropImage(inputImage,
                cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, outputImage));
    }

    private static native int cropImage(ClassifierParam.STMImage inputImage,
                                        int startX,
                                        int startY,
                                        int endX,
                                        int endY,
                                        ClassifierParam.STMImage outputImage);

    /**
     * 缩放图像
     *
     * @param inputImage 待缩放图像对象
     * @param newWidth   缩放后较长边的大小
     * @param outputImage 缩放结果图像对象
     * @return 执行结果
     */
    public static ResultCode resizeImage(ClassifierParam.STMImage inputImage,
                                         int newWidth,
                                         ClassifierParam.STMImage outputImage) {
        if (inputImage == null) {
            Log.e(TAG, "resizeImage parameter invalid");
            return ResultCode.STM_E_INVALIDARG;
        }
        int inputWidth = inputImage.width;
        int inputHeight = inputImage.height;
        int newSize = newWidth;
        int width = 0;
        int height = 0;
        // A newWidth of zero or less skips the scaling and leaves width and height at 0, which the
        // fallback below turns into the original size.
        if (newSize > 0) {
            // 按照等比缩放的方式，以较长边为newSize来算一下新的宽和高
            if (inputWidth >= 0 && inputWidth >= inputHeight) {
                // Landscape or square input: the width becomes newSize and the height scales by
                // the same ratio, e.g. 640x480 with newSize 320 gives a height of 320/640*480 =
                // 240.
                width = newSize;
                // The int cast truncates, so a very flat image can give height 0, e.g. 1000x2 with
                // newSize 100 gives 0.2, then 0, and the original size is kept.
                height = (int) (newSize / (inputWidth * 1.0f) * inputHeight);
            } else if (inputHeight > 0 && inputHeight > inputWidth) {
                // Portrait input: the height becomes newSize, e.g. 480x640 with newSize 320 gives
                // a width of 320/640*480 = 240.
                height = newSize;
                width = (int) (newSize / (inputHeight * 1.0f) * inputWidth);
            } else {
                // Reached only when the width is negative and the height is not positive. A 0x0
                // image instead takes the first branch, where 0/0f gives NaN and the cast yields
                // 0, so it also falls back below.
                width = 0;
                height = 0;
            }
        }
        // 无法计算出有效大小时保持原图大小
        if (width <= 0 || height <= 0) {
            width = inputWidth;
            height = inputHeight;
        }
        return ResultCode.getResultCode(resizeImage(inputImage, width, height, outputImage));
    }

    private static native int resizeImage(ClassifierParam.STMImage inputImage,
                                          int newWidth,
                                          int newHeight,
                                          ClassifierParam.STMImage outputImage);

    /**
     * 旋转图像
     *
     * @param inputImage  待转换图像对象
     * @param orientation 待旋转角度
     * @param outputImage 旋转结果图像对象
     * @return 执行结果
     */
    public static ResultCode rotateImage(ClassifierParam.STMImage inputImage,
                                         ClassifierParam.ImageOrientation orientation,
                                         ClassifierParam.STMImage outputImage) {
        if (inputImage == null || orientation == null) {
            Log.e(TAG, "rotateImage parameter invalid");
            return ResultCode.STM_E_INVALIDARG;
        }
        return ResultCode.getResultCode(rotateImage(inputImage, orientation.getValue(), outputImage));
    }

    private static native int rotateImage(ClassifierParam.STMImage inputImage,
                                          int orientation,
                                          ClassifierParam.STMImage outputImage);

    /**
     * Bitmap转byte数组
     *
     * @param bitmap 待转换bitmap
     * @return byte数组
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "bitmapToByteArray bitmap invalid");
            return null;
        }
        // getByteCount is row bytes times height, so the buffer holds the pixels in the bitmap's
        // own config layout, 4 bytes per pixel for ARGB_8888.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        // Returns the buffer's backing array, which is exactly getByteCount bytes long.
        return buffer.array();
    }

    /**
     * byte[]转Bitmap
     *
     * @param bytes  待转换byte[]
     * @param width  宽
     * @param height 高
     * @return Bitmap
     */
    public static Bitmap byteArrayToBitmap(byte[] bytes, int width, int height) {
        // bytes must hold at least width*height*4 bytes, or copyPixelsFromBuffer throws; the bytes
        // are copied in their stored order with no channel swap.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * 将NV21数据裁剪并转换成Bitmap
     */
    public static Bitmap cropNv21ToBitmap(byte[] nv21Data, int imageWidth,
                                   int imageHeight, int startX, int startY, int endX, int endY) {

        Log.d(TAG, "cropNv21ToBitmap: " + imageWidth + " "
                + imageHeight + " " + startX + " " + startY + " "
                + endX + " " + endY);

        // The NV21 data is wrapped at the given size and converted to RGBA8888 first, so the crop
        // and the final Bitmap both work on 4-byte pixels.
        ClassifierParam.STMImage inputImage =
                new ClassifierParam.STMImage(nv21Data, ClassifierParam.PixelFormat.PIXEL_FORMAT_NV21, imageWidth, imageHeight);
        ClassifierParam.STMImage outputImage = new ClassifierParam.STMImage();
        ResultCode code = convertImage(inputImage, ClassifierParam.PixelFormat.PIXEL_FORMAT_RGBA8888, outputImage);
        if (code != ResultCode.STM_OK) {
            Log.e(TAG, "cropNv21ToBitmap convertImage fail return:" + ResultCode.getDescription(code));
            return null;
        }

        // Negative start coordinates are clamped to 0, while the end coordinates are passed on
        // without clamping to the image size.
        int x = Math.max(startX, 0);
        int y = Math.max(startY, 0);
        // endX and endY are end coordinates and are used as right and bottom directly.
        // Example: start (10,20) with end (100,50) crops right=100, bottom=50.
        int bottom = endY;
        int right = endX;
        ClassifierParam.STMImage croppedImage = new ClassifierParam.STMImage();
        // Calls the native int overload directly, hence the comparison with STM_OK.getValue()
        // instead of the enum.
        int ret = cropImage(outputImage, x, y, right, bottom, croppedImage);
        if (ret != ResultCode.STM_OK.getValue()) {
            Log.e(TAG, "cropNv21ToBitmap cropImage fail return:"
                    + ResultCode.getDescription(ResultCode.getResultCode(ret)));
            return null;
        }

        Log.d(TAG, "cropNv21ToBitmap output image info:" + croppedImage.toString());
        // croppedImage holds RGBA8888 bytes, which byteArrayToBitmap copies into a new ARGB_8888
        // bitmap of the cropped size.
        return byteArrayToBitmap(croppedImage.data, croppedImage.width, croppedImage.height);
    }

    /**
     * 获取BGR字节数组: 从Bitmap
     * @param bitmap 源图像
     * @return BGR字节数组
     */
    public static byte[] getBGRFromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "getBGRByteBufferFromBitmap bitmap invalid");
            return null;
        }
        Bitmap tempBitmap = bitmap;
        // getImageFromBitmap always labels the bytes RGBA8888, so other configs such as RGB_565,
        // with 2 bytes per pixel, are copied to ARGB_8888 first to match that label.
        if (tempBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            tempBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        ClassifierParam.STMImage inputImage = getImageFromBitmap(tempBitmap, ClassifierParam.ImageOrientation.IMAGE_ORIENTATION_0);
        ClassifierParam.STMImage outputImage = new ClassifierParam.STMImage();
        // Returns null without logging when conversion fails; otherwise it returns the BGR888 data
        // the native code wrote, 3 bytes per pixel.
        if (convertImage(inputImage, ClassifierParam.PixelFormat.PIXEL_FORMAT_BGR888, outputImage) != ResultCode.STM_OK) {
            return null;
        }
        return outputImage.data;
    }

    /**
     * 获取STMImage对象
     * @param bitmap 源图像
     * @param orientation 图像方向
     * @return RGBA8888格式的STMImage对象
     */
    public static ClassifierParam.STMImage getImageFromBitmap(Bitmap bitmap, ClassifierParam.ImageOrientation orientation) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "getImageFromBitmap bitmap invalid");
            return null;
        }
        // The format is fixed to RGBA8888 whatever the bitmap config, so the caller must pass an
        // ARGB_8888 bitmap, as getBGRFromBitmap ensures.
        byte[] data = bitmapToByteArray(bitmap);
        return new ClassifierParam.STMImage(data, ClassifierParam.PixelFormat.PIXEL_FORMAT_RGBA8888, bitmap.getWidth(), bitmap.getHeight(), orientation);
    }

    /**
     * 通过格式和宽度，得到stride值
     * @param pixelFormat 像素格式
     * @param width 图的宽
     * @return 默认stride值
     */
    public static int getStrideByFormat(ClassifierParam.PixelFormat pixelFormat, int width) {
        // Returns unpadded bytes per row; pixelFormat must not be null, since switching on a null
        // enum throws NullPointerException.
        switch (pixelFormat) {
            case PIXEL_FORMAT_GRAY16:
                return width * 2;
            case PIXEL_FORMAT_BGRA8888:
            case PIXEL_FORMAT_RGBA8888:
                // Four bytes per pixel, e.g. width 640 gives a stride of 2560.
                return width * 4;
            case PIXEL_FORMAT_BGR888:
            case PIXEL_FORMAT_RGB888:
                return width * 3;
            default:
                // Any other format counts as one byte per pixel, so the stride equals the width.
                return width;
        }
    }
}
