package com.beldatec.faceapi.model;

/**
 * 人脸特征信息接口协议
 *
 */

public interface IFaceFeatureInfo {
    /**
     * 获取人脸ID
     */
    public int getGroupId();
    /**
     * 获取特征数据
     */
    public byte[] getFeature();
    /**
     * 设置人脸特征质量分数值
     * @param value
     */
    public void setFeatureScore(float value);
    /**
     * 设置人脸ID
     * @param groupId
     */
    public void setGroupId(int groupId);
}
