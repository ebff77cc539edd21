package com.beldatec.faceapi;

import com.beldatec.faceapi.model.IFaceFeatureInfo;

import java.util.List;

public class FaceCluster {

    private FaceClusterProxy mFaceClusterProxy = null;

	// 构造函数
    public FaceCluster(String fileName) {
        super();
        // All calls are passed to the instance that FaceClusterProxy.getInstance returns for this
        // file name.
        mFaceClusterProxy = FaceClusterProxy.getInstance(fileName);
    }

	/**
	 * 设置聚类加载的model参数类型
	 */
	public void setFaceClusterParameter(int type, int ver, int subver) {
		mFaceClusterProxy.setFaceClusterParameter(type, ver, subver);
	}

	/**
     * 更新人脸ID
     *
     * @param idInfos 人脸特征信息列表
     * @param bestCoverIdIndexs 代表人序列
     * @return 执行结果
     */
	public int faceCluste(List<IFaceFeatureInfo> idInfos, int[] bestCoverIdIndexs) {
		return mFaceClusterProxy.faceCluste(idInfos, bestCoverIdIndexs);
	}
	
	
    /**
     * 更新人脸ID（扩展接口）
     * @param pIDInfos
     *			人脸特征信息列表
     * @param bestCoverIdIndexs
     *			传出的代表人序列
     * @return
     *		执行结果
     */
	public int faceClusterEx(List<IFaceFeatureInfo> pIDInfos,  int[] bestCoverIdIndexs) {
		return mFaceClusterProxy.faceClusterEx(pIDInfos, bestCoverIdIndexs);
	}
	/**
	 * 获取ID的代表人
	 * @param clusterId
	 *			输入，index
	 * @return
	 *			代表人
	 */
	public int getBestCover(int clusterId) {
		return mFaceClusterProxy.getBestCover(clusterId);
	}
	
	/**
	 * 获取ID的多个代表人
	 * @param clusterId 聚类id
	 * @param num 需要获取的数目
	 * @return 代表人序列
	 */
	public int[] getBestCover(int clusterId, int num) {
		return mFaceClusterProxy.getBestCover(clusterId, num);
	}

	/**
	 * 通过特征数组更新人员库
	 * @param IDInfos 特征数组
	 * @param ideTerminalID 结果序列
	 * @return 执行结果
	 */
	public int faceCluste(byte[][] IDInfos,  int[] ideTerminalID) {
		return mFaceClusterProxy.faceCluste(IDInfos, ideTerminalID);
	}

	/**
	 * 取聚类后的坏图序列
	 * @param idIndex
	 *			id
	 * @param num
	 *			需要获取的坏图数目
	 * @return
	 *			坏图的id序列
	 */
	public int[] getNoneRepresentative(int idIndex, int num) {
		return mFaceClusterProxy.getNoneRepresentative(idIndex, num);
	}
	
	/**
	 * 释放
	 */
	public void release() {
		// After release the proxy field is null, so any later call on this object throws
		// NullPointerException.
		mFaceClusterProxy.release();
		mFaceClusterProxy = null;
	}

	/**
	 * 打散ID，重新分配clusterID组
	 */
	public void  breakCluster() {
		mFaceClusterProxy.breakCluster();
	}
	/**
	 * 动态修改阈值参数
	 */
	public void setClusterQualityThreshold(float qualityThreShold) {
		mFaceClusterProxy.setClusterQualityThreshold(qualityThreShold);
	}
	public void setClusterPasserByThreshold(int passerbyThreShold) {
		mFaceClusterProxy.setClusterPasserByThreshold(passerbyThreShold);
	}
	public void setClusterAffinityThreshold(float affinityThreShold) {
		mFaceClusterProxy.setClusterAffinityThreshold(affinityThreShold);
	}
	public void setCompareThreshold(float threshOld) {
		mFaceClusterProxy.setCompareThreshold(threshOld);
	}
	public void setClusterGoodPicThreshold(float goodpicThreShold) {
		mFaceClusterProxy.setClusterGoodPicThreshold(goodpicThreShold);
	}
	
	/**
	 * 获取聚类的质量分
	 * @param quality_score 输出的质量分数组
	 */
	public void  getClusterQualityScore(float[] quality_score) {
		mFaceClusterProxy.getClusterQualityScore(quality_score);
	} 

	/**
	 * 载入聚类质量阈值
	 * @param IDthreshold 质量阈值数组
	 */
	public void  loadQualityThreshold(float[] IDthreshold) {
		mFaceClusterProxy.loadQualityThreshold(IDthreshold);
	}

	/**
	 * These are age thresholds and are passed to loadFaceAgesThreshold.
	 */
	public void  loadAgesThreshold(int[] IDAges) {
		mFaceClusterProxy.loadFaceAgesThreshold(IDAges);
	}

    /**
     * 设置用于比对的FaceVerify实例
     */
    public void setVerifyInstance(FaceVerify faceHandler) {
        mFaceClusterProxy.setVerifyInstance(faceHandler);
    }

}
