package com.beldatec.faceapi.filter;

import com.beldatec.faceapi.model.FaceInfo;

/**
 * 人脸过滤器
 */

public interface IFaceFilter {
    /**
     * 过滤逻辑
     * @param faceInfo 人脸基本信息类
     * @param imgWidth  输入的图像宽
     * @param imgHeight 输入的图像高
     * @return 是否同意处理
     */
    public boolean onFliter(FaceInfo faceInfo, int imgWidth, int imgHeight);
}
