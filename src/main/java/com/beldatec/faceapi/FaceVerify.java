package com.beldatec.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.beldatec.faceapi.model.CvPixelFormat;
import com.beldatec.faceapi.model.FaceInfo;
import com.beldatec.faceapi.utils.ColorConvertUtil;

/**
 * 人脸1对1比对算法封装类
 */
public class FaceVerify extends FaceHandleBase {
	private static final String TAG = "FaceVerify";

	private final static boolean DEBUG = true;

	/**
	 * 初始化1对1比对句柄
	 *
	 * @param modelPath
	 *            模型路径
	 */
	public FaceVerify(String modelPath) {
		// The native handle is created here; a 0 handle is what getModelVersion and getVersion
		// treat as a failed create.
		init(modelPath);
	}

	/** 初始化 */
	private void init(String modelPath) {
		mCvFaceHandle = FaceLibrary.cvFaceCreateVerify(modelPath);
		if ( DEBUG ) {
			Log.v(TAG, "FaceVerify Create Handle:" + mCvFaceHandle);
		}
	}

	/**
	 * 获取特征信息
	 * @param pixels 像素数据
	 * @param imageFormat 像素格式
	 * @param imageWidth 图像宽
	 * @param imageHeight 图像高
	 * @param imageStep 图像的行跨度(字节为单位)
	 * @param fi 人脸信息
	 */
	public byte[] getFeature(byte[] pixels, CvPixelFormat imageFormat, int imageWidth, int imageHeight, int imageStep, FaceInfo fi){
		// mResultCode is reused by every call on this instance, so concurrent calls on one
		// FaceVerify can overwrite each other's result code before it is checked.
		byte[] feature =FaceLibrary.cvFaceGetFeatureBytes(mCvFaceHandle, pixels, imageFormat.getValue(),
				imageWidth, imageHeight, imageStep, fi, mResultCode);
		checkResultCode(mResultCode[0]);
		return feature;
	}
	/**
	 * 获取特征信息（行跨度=宽*3）
	 * @param pixels 像素数据
	 * @param imageFormat 像素格式
	 * @param imageWidth 图像宽
	 * @param imageHeight 图像高
	 * @param fi 人脸信息
	 */
	public byte[] getFeature(byte[] pixels, CvPixelFormat imageFormat, int imageWidth, int imageHeight, FaceInfo fi){
		// The step is fixed at width*3, which matches only packed 3-byte formats such as BGR888;
		// other formats need the overload that takes imageStep.
		byte[] feature = FaceLibrary.cvFaceGetFeatureBytes(mCvFaceHandle, pixels, imageFormat.getValue(),
				imageWidth, imageHeight, imageWidth * 3, fi, mResultCode);
		checkResultCode(mResultCode[0]);
		return feature;
	}

	/**
	 * @param argbPixels rgb像素数据
	 * @param imageFormat 像素格式
	 * @param imageWidth 图像宽
	 * @param imageHeight 图像高
	 * @param imageStep 行跨度
	 * @param fi 人脸信息
	 */
	public byte[] getFeature(int[] argbPixels, CvPixelFormat imageFormat, int imageWidth, int imageHeight, int imageStep, FaceInfo fi) {
		byte[] feature = FaceLibrary.cvFaceGetFeatureInts(mCvFaceHandle, argbPixels, imageFormat.getValue(),
				imageWidth, imageHeight, imageStep, fi, mResultCode);
		checkResultCode(mResultCode[0]);
		return feature;
	}

	/**
	 * 获取特征信息（图像转为BGR，行跨度=宽*3）
	 *
	 * @param src
	 *            Bitmap图片
	 * @param fi
	 *            人脸信息
	 */
	public byte[] getFeature(Bitmap src, FaceInfo fi) {
		return getFeature(src, fi, null);
	}

	/**
	 * 获取特征信息（图像转为BGR，行跨度=宽*3）
	 *
	 * @param src
	 *            Bitmap图片
	 * @param fi
	 *            人脸信息
	 * @param cache
	 *            用于缓存BGR像素的byte[]数组，为null时自动分配
	 */
	public byte[] getFeature(Bitmap src, FaceInfo fi, byte[] cache) {
		if (null == src || src.isRecycled()) {
			Log.w(TAG, "image is null or Recycled");
			return null;
		}

		// Bitmaps in other configs are copied to ARGB_8888 first; the copy is a new bitmap that
		// this method does not recycle.
		if (src.getConfig() != Bitmap.Config.ARGB_8888) {
			src = src.copy(Bitmap.Config.ARGB_8888, false);
		}

		if (null == cache) {
			// The cache is only allocated when null; a caller-supplied cache must hold at least
			// width*height*3 bytes, e.g. 640x480 needs 921600.
			cache = createBufferIfNeed(src.getWidth(), src.getHeight());
		}

		// 获取bitmap的BGR像素数据
		ColorConvertUtil.getBGRFromBitmap(src, cache);
		// The step is width*3 because the cache holds packed BGR rows with no padding.
		return getFeature(cache, CvPixelFormat.BGR888, src.getWidth(), src.getHeight(), src.getWidth() * 3, fi);
	}

	/**
	 * 获得相似度分数
	 *
	 * @param feature1
	 *            人脸特征信息
	 * @param feature2
	 *            人脸特征信息
	 */
	public float compareFeature(byte[] feature1, byte[] feature2) {
		float score = FaceLibrary.cvFaceCompareFeature(mCvFaceHandle, feature1, feature2, mResultCode);
		checkResultCode(mResultCode[0]);
		return score;
	}

	/**
	 * 获取模型版本信息
	 *
	 * @return 失败返回null
	 */
	public String getModelVersion() {
		// A 0 handle means creation failed, so null is returned instead of calling native code.
		if (mCvFaceHandle == 0) {
			return null;
		}
		return FaceLibrary.cvGetModelVersion(mCvFaceHandle);
	}

	/**
	 * 获得版本信息
	 *
	 * @return 返回版本信息字符串，若失败，返回null
	 */
	public String getVersion() {
		if (mCvFaceHandle == 0) {
			return null;
		}
		return FaceLibrary.cvGetVersion(mCvFaceHandle);
	}

	@Override
	public void releaseHandle() {
		// The handle field is not cleared here, so calling any method afterwards passes the
		// destroyed handle to native code.
		FaceLibrary.cvFaceDestroyVerify(mCvFaceHandle);
	}

}
