/*
 * Scores how bright a face region of an image is. The Bitmap entry point copies pixels into a
 * 4-byte-per-pixel buffer tagged BGRA8888. Every path then shrinks the region to 90% of its size,
 * clamps it to the image and hands the raw buffer to FaceLibrary, which returns an integer
 * brightness. The float overload turns that integer into a 0..1 score that peaks at 155.
 */
package com.beldatec.faceapi.evaluate;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.beldatec.faceapi.FaceLibrary;
import com.beldatec.faceapi.utils.ColorConvertUtil;

/**
 * 亮评 (评估照片的亮度)
 * <p>
 */
public class FaceBrightEvaluation {
    //评估数据格式
    public enum BrightEvaluationFormat {
        /**
         * RGBA
         */
        RGBA8888(0),
        /**
         * BGRA
         */
        BGRA8888(1),
        /**
         * YUV
         */
        YUV(2),
        /**
         * Gray_YUV
         */
        Gray_YUV(3),
        /**
         * Gray_BGRA
         */
        Gray_BGRA(4),
        /**
         * Gray_RGBA
         */
        Gray_RGBA(5),
        /**
         * BGR
         */
        BGR888(6);
        BrightEvaluationFormat(final int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * Returns the integer code that is passed on to FaceLibrary as the format argument.
         */
        public int getValue() {
            return nativeInt;
        }
        private final int nativeInt;
    }
    /**
     * @param bitmap
     * @param clipRect 评估区域
     * @return 评估数值
     */
    public static int faceBrightEvaluate(Bitmap bitmap, Rect clipRect){
        // A null or recycled bitmap yields 0 without touching FaceLibrary.
        if(bitmap == null || bitmap.isRecycled()){
            return 0;
        }
        // The buffer holds four bytes per pixel, which matches the stride of width * 4 passed
        // below.
        byte[] data = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        ColorConvertUtil.getBGRFromBitmap(bitmap, data);
        return faceBrightEvaluate(data,BrightEvaluationFormat.BGRA8888,bitmap.getWidth(),bitmap.getWidth() * 4,
                                  bitmap.getHeight(),bitmap.getHeight(),clipRect);
    }
    /**
     * 亮评 (评估照片的亮度)
     * @param imgData  源数据
     * @param format   源数据格式
     * @param pixWidth 源图像宽度
     * @param pixHeight 源图像高度
     * @param clipRect  评估区域,内部按0.9缩放并限制在图像范围内
     * @return 评估数值
     */
    public static float faceBrightEvaluate(byte[] imgData,BrightEvaluationFormat format,int pixWidth,int pixHeight,Rect clipRect){
        int value = faceBrightEvaluate(imgData,format,pixWidth,pixWidth * 4,pixHeight,pixHeight,clipRect);
        // The score falls off linearly from 1.0 at 155 to 0 at either end of the range: 155 gives
        // 1.0, 120 gives 1 - 35/65 ≈ 0.46, and 90 or 220 give 0. Values outside 90..220 also give
        // 0.
        if(90 <= value && value <= 220){ //认为 90 - 220 区间 (以155为估值)
            return 1.0f - (Math.abs(155 - value) / 65.0f);
        }
        return 0;
    };
    public static int faceBrightEvaluate(byte[] imgData,BrightEvaluationFormat format,int pixWidth,int pixStride, int pixHeight, int imgHeight,Rect clipRect){
        final float RATE = 0.9f;
        // clipRect must be non-null because getScaleRect reads its fields directly.
        clipRect = getScaleRect(clipRect,RATE,RATE,pixWidth,pixHeight);
        return faceBrightEvaluate(imgData, format.getValue(), pixWidth, pixStride,pixHeight, imgHeight,clipRect.left,clipRect.top,clipRect.width(),clipRect.height());
    }
    /**
     * Forwards every argument unchanged to FaceLibrary.faceBrightEvaluate.
     */
    public static int faceBrightEvaluate(byte[] imgData, int format, int pixWidth,int pixStride, int pixHeight, int imgHeight, int startX, int startY, int clipWidth, int clipHeight){
        return FaceLibrary.faceBrightEvaluate(imgData, format, pixWidth,pixStride, pixHeight, imgHeight, startX, startY, clipWidth,  clipHeight);
    }

    private static Rect getScaleRect(Rect rect ,float scaleX,float scaleY,int maxW,int maxH){
        Rect scaleRect = new Rect();
        // With a scale of 0.9, (scale - 1) / 2 is -0.05, so each edge moves inward by 5% of the
        // size. For example, left 100 and right 300 (width 200) become 110 and 290. The int casts
        // truncate toward zero.
        final int left = (int)(rect.left - rect.width() * ( scaleX - 1) / 2.0f);
        final int right = (int)(rect.right + rect.width() * ( scaleX - 1) / 2.0f);
        final int bottom = (int)(rect.bottom + rect.height() * (scaleY - 1) / 2.0f);
        final int top = (int)(rect.top -  rect.height() * ( scaleY - 1) / 2.0f);
        // Left and top are clamped to at least 0, and right and bottom to at most maxW and maxH,
        // so the region stays inside the image.
        scaleRect.left = left > 0? left : 0;
        scaleRect.right = right <= maxW? right :maxW;
        scaleRect.bottom =  bottom <= maxH? bottom :maxH;
        scaleRect.top = top > 0? top : 0;
        return scaleRect;
    }
}
