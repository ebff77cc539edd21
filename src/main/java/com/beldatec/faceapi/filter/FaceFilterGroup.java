/*
 * Combines several IFaceFilter instances into one filter. Faces pass through the filters in the
 * order they were added, and a face is accepted only if every filter accepts it. Checking stops at
 * the first rejection. An empty group accepts every face.
 */
package com.beldatec.faceapi.filter;

import android.util.Log;

import com.beldatec.faceapi.model.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸数据过滤组
 * <p>
 */

public class FaceFilterGroup implements IFaceFilter {
    private static final String TAG = "FaceFilterGroup";
    //基础信息过滤器集合
    private List<IFaceFilter> mFaceFilters;
    private final static boolean DEBUG = true;
    public FaceFilterGroup(){
        mFaceFilters = new ArrayList<>();
    }

    /**
     * Null filters are ignored with a warning. Adding the same filter twice stores it twice, so it
     * runs twice.
     */
    public void addFilter(IFaceFilter faceFilter) {
        if(faceFilter == null) {
            Log.w(TAG,"addFilter filter is null !");
            return;
        }
        mFaceFilters.add(faceFilter);
    }

    @Override
    public boolean onFliter(FaceInfo faceInfo, int imgWidth, int imgHeight) {
        if(mFaceFilters == null || mFaceFilters.size() == 0){
            Log.w(TAG,"onFilter mFaceFilters is empty !");
            return true;
        }
        for(IFaceFilter filter:mFaceFilters){
            // Returns on the first rejection, so later filters are not called for that face.
            if(!filter.onFliter(faceInfo,imgWidth,imgHeight)){
                return false;
            }
        }
        return true;
    }
    public void removeFilter(IFaceFilter faceFilter) {
        if(faceFilter == null ) {
            Log.w(TAG,"removeFilter filter is null !");
            return;
        }
        // List.remove(Object) removes only the first equal entry.
        mFaceFilters.remove(faceFilter);
    }
}
