/*
 * Wraps a native face-clustering handle from FaceLibrary as a lazily created singleton, and adds a
 * batched mode for feature lists larger than a configured batch size. faceClusterEx picks the
 * path: small lists go straight to the native cluster call and leave their results in the handle.
 * Large lists run faceClusterSample, which clusters one batch, keeps a per-group sample of the
 * clustered faces, and clusters that sample together with the next batch until the list is used
 * up. The batched path records each face's group id and quality score in mGroupResults, and
 * getBestCover, getNoneRepresentative and getClusterQualityScore read that map whenever it is
 * non-empty instead of asking the handle. When a sample would leave no room for new faces, the
 * faces still unassigned are placed by pairwise comparison, which needs a FaceVerify instance set
 * beforehand.
 */
package com.beldatec.faceapi;

import android.util.Log;

import com.beldatec.faceapi.model.IFaceFeatureInfo;
import com.beldatec.faceapi.model.ResultCode;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class FaceClusterProxy extends FaceHandleBase {
    private final static String TAG = "FaceClusterProxy";
    private static final boolean DEBUG = false;

    /**
     * Batch size for the large-data path: lists of at most this many faces are clustered in one
     * native call, and for larger lists it also caps each batch's input, sample plus new faces.
     */
    private int mDefalutMaxClusterFaceSize = 10000;
    private int mMinSampleCount = 20;
    private int mMaxSampleCount = 100;

    /**
     * Shared instance returned by getInstance; releaseHandle resets it to null so the next
     * getInstance builds a new native handle.
     */
    private static FaceClusterProxy sFaceClusterProxy;
    private FaceVerify mFaceVerify;
    /**
     * Batched-mode results keyed by face index in the full input list, each value a one-entry map
     * from that face's group id to its quality score. Null or empty means the last clustering went
     * through the native handle alone, which switches the query methods to their native path.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Float>> mGroupResults = null;
    /**
     * Minimum FaceVerify similarity for runCompareFeatureMode to join an unassigned face to its
     * best match.
     */
    private float verifyThreshold = 0.9f;

    /**
     * 停止聚类
     */
    public void breakCluster() {
        FaceLibrary.breakCluster(mCvFaceHandle);
    }

    /**
     * 人脸聚类方法（当有新的人脸数据需要加入已经聚类分组中，使用该方法，否则需要清空groupId 使用另一个聚类方法）
     *
     * @param featureInfoList 人脸特征数据（由特征提取方法获取）
     * @param group           输入groupId int类型,该数组与传入的组脸特征点数据需要保持一致,初始 groupId为0, 聚类结束后输出当前group id 该 数组保存的是聚类的结果(每张人脸所属分组id)
     */
    public int faceCluste(List<IFaceFeatureInfo> featureInfoList, int[] group) {
        // The group array is both input and output and must pair one-to-one with the features; on
        // null or a length mismatch nothing reaches the native call and -1 is returned.
        if (group == null || featureInfoList == null || group.length != featureInfoList.size()) {
            Log.e(TAG, "group  Illegal param !!!");
            return -1;
        }
        final int dimension = featureInfoList.size();
        byte[][] feature = new byte[dimension][];
        // Only the raw feature bytes are passed on, in list order, so group[i] stays matched to
        // featureInfoList.get(i).
        for (int i = 0; i < dimension; i++) {
            feature[i] = featureInfoList.get(i).getFeature();
        }
        // The native call writes the group ids into group and its status into mResultCode[0],
        // which is returned unchanged.
        FaceLibrary.cvFaceCluster(mCvFaceHandle, feature, group, mResultCode);
        return mResultCode[0];
    }

    /**
     * 人脸聚类方法
     *
     * @param feature_bytes 人脸特征点数据（由特征提取方法获取）
     * @param group         输入groupId int类型,上一次聚类完成以后返回 group id
     */
    public int faceCluste(byte[][] feature_bytes, int[] group) {
        // Same contract as the list overload, but the feature bytes are passed as given.
        if (group == null || feature_bytes == null || group.length != feature_bytes.length) {
            Log.e(TAG, "group  Illegal param !!!");
            return -1;
        }
        FaceLibrary.cvFaceCluster(mCvFaceHandle, feature_bytes, group, mResultCode);
        return mResultCode[0];
    }

    /**
     * 获取最佳人脸
     *
     * @param clusterId 分组id，输入 int类型
     * @return 人脸在聚类中的index
     */
    public int getBestCover(int clusterId) {
        // Asks for one face and returns the first slot, which stays -1 when the batched lookup
        // finds nothing.
        int[] indexs = getBestCover(clusterId, 1);
        return indexs[0];
    }

    /**
     * 获取分组中质量最高的人脸
     *
     * @param clusterId  分组id，输入 int类型
     * @param bestNumber 最多返回几个人脸，输入 int类型
     * @return 人脸在聚类中的index
     */
    public int[] getBestCover(int clusterId, int bestNumber) {
        // Cluster ids must be positive and the count at least one; otherwise null is returned
        // instead of an array.
        if (bestNumber <= 0 || clusterId <= 0) {
            Log.e(TAG, "getBestCover  Illegal param !!!");
            return null;
        }
        // Slots default to -1 so any position the lookup cannot fill reads as no face.
        int[] indexs = new int[bestNumber];
        for (int i = 0; i < bestNumber; i++) {
            indexs[i] = -1;
        }
        // The source depends on the last clustering: without batched results the native
        // representative query fills indexs, otherwise the answer is built from mGroupResults.
        if (mGroupResults == null || mGroupResults.size() <= 0) {
            FaceLibrary.getRepresentative(mCvFaceHandle, clusterId, bestNumber, indexs, mResultCode);
            if (mResultCode[0] != 0) {
                Log.e(TAG, "getBestCover result code : " + mResultCode[0]);
            }
        } else {
            //拼接所有的数据
            ConcurrentHashMap<Integer, List<ConcurrentHashMap<Integer, Float>>> newResult = resetGroupInfo();
            if (newResult.containsKey(clusterId)) {
                List<ConcurrentHashMap<Integer, Float>> result = newResult.get(clusterId);
                // A cluster smaller than the request shrinks the output; for example asking for 5
                // from a 3-face cluster returns exactly 3 indices rather than padding with -1.
                if (result.size() < bestNumber) {
                    Log.w(TAG, "getBestCover The top parm is error,actually the max size is:" + result.size() + ",reset size");
                    bestNumber = result.size();
                    indexs = new int[bestNumber];
                    for (int i = 0; i < bestNumber; i++) {
                        indexs[i] = -1;
                    }
                }
                // Sorting in place by descending score puts the highest-quality faces in the first
                // bestNumber entries.
                sortResult(result);
                for (int i = 0; i < result.size(); i++) {
                    if (i < bestNumber) {
                        // Each entry has exactly one key, the face index in the full input list,
                        // so this inner loop assigns once.
                        for (Integer key : result.get(i).keySet()) {
                            indexs[i] = key;
                            if (DEBUG) {
                                Log.d(TAG, "FaceCluserProxy getBestCover cluster id:" + clusterId + " index:" + indexs[i] + " score:" + result.get(i).get(key));
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // An unknown cluster id leaves every slot at -1.
                Log.e(TAG, "FaceCluserProxy getBestCover clusterId:" + clusterId + " is not exist");
            }
        }
        return indexs;
    }

    /**
     * 释放资源
     */
    @Override
    public void releaseHandle() {
        // Destroys the native cluster and drops the batched results and the shared reference, so
        // the next getInstance creates a new instance with a new handle.
        FaceLibrary.cvFaceDestroyCluster(mCvFaceHandle);
        if (mGroupResults != null) {
            mGroupResults.clear();
            mGroupResults = null;
        }
        sFaceClusterProxy = null;
    }

    /**
     * 根据集群个数大小，调整cdt等参数大小接口
     *
     * @param value 集群个数阈值大小
     */
    public void setClusterPasserByThreshold(int value) {
        // Each native setter reports through mResultCode, which checkResultCode inspects right
        // after the call.
        FaceLibrary.setClusterPasserByThreshold(mCvFaceHandle, value, mResultCode);
        checkResultCode();
    }

    /**
     * 根据组内质量分调整cdt等参数大小接口，组的质量分越大，比较的cdt等参数越大
     *
     * @param value 聚类跟踪锁定过程中，组内平均质量分大于该阈值,该组中的人脸，
     *              很可能来自同一个人，可输出这些人脸到更新聚类库。值的范围为[1,0]，质量分的计算方法：质量=清晰度*姿态
     */
    public void setClusterGoodPicThreshold(float value) {
        FaceLibrary.setClusterGoodPicThreshold(mCvFaceHandle, value, mResultCode);
        checkResultCode();
    }

    public void setClusterAffinityThreshold(float value) {
        FaceLibrary.setClusterAffinityThreshold(mCvFaceHandle, value, mResultCode);
        checkResultCode();
    }

    /**
     * 设置质量分阈值
     *
     * @param value 聚类分组中人脸正常通过阈值，人脸质量分低于该值后将被排除到聚类中，否则未分类用户组id=1
     */
    public void setClusterQualityThreshold(float value) {
        FaceLibrary.setClusterQualityThreshold(mCvFaceHandle, value, mResultCode);
        checkResultCode();
    }

    /**
     * 加载年龄段阈值
     *
     * @param age [20 30 45 100] 分组为小于20岁，大于20小于30，大于30小于45，大于45小于100,共计有四个年龄段
     */
    public void loadFaceAgesThreshold(int[] age) {
        FaceLibrary.loadFaceAgeThreshold(mCvFaceHandle, age, mResultCode);
        checkResultCode();
    }

    /**
     * 设置人脸质量阈值，（不同的质量阈值进行排除训练分组里的人脸）
     *
     * @param qualityFaceThreshold 5001 - 10000 ，共序列进行设置配比, 接口不需要再进行转换
     */
    public void loadQualityThreshold(float[] qualityFaceThreshold) {
        FaceLibrary.loadQualityThreshold(mCvFaceHandle, qualityFaceThreshold, mResultCode);
        checkResultCode();
    }

    /**
     * 获取聚类质量
     *
     * @param quality_scores 质量分数组
     */
    public void getBaseClusterQualityScore(float[] quality_scores) {
        FaceLibrary.getClusterQualityScore(mCvFaceHandle, quality_scores, mResultCode);
        checkResultCode();
    }

    /**
     * 大数据人脸聚类操作
     *
     * @param featureInfoList group分组的所有人脸的特征信息
     * @param group           分组信息的索引，与featureInfoList 长度必须保持一致，初始 groupId为0
     */
    public int faceClusterEx(List<IFaceFeatureInfo> featureInfoList, int[] group) {
        if (group == null || featureInfoList == null || group.length != featureInfoList.size()) {
            Log.e(TAG, "group  Illegal param !!!");
            return -1;
        }
        // At or below the batch size one native call is enough; clearing mGroupResults first makes
        // the query methods read the handle again rather than an earlier batched run.
        if (featureInfoList.size() <= mDefalutMaxClusterFaceSize) {
            if (mGroupResults != null) {
                mGroupResults.clear();
                mGroupResults = null;
            }
            return faceCluste(featureInfoList, group);
        } else {
            Log.d(TAG, "run faceClusterSample count:" + featureInfoList.size());
            // Above the threshold the list is clustered in batches, and faceClusterSample rebuilds
            // mGroupResults.
            return faceClusterSample(featureInfoList, group);
        }
    }

    /**
     * 获取聚类质量
     *
     * @param quality_scores 质量分数组
     */
    //大数据人脸聚类获取聚类质量方法
    public void getClusterQualityScore(float[] quality_scores) {
        if (quality_scores == null || quality_scores.length == 0) {
            Log.e(TAG, "FaceCluster getClusterQualityScore quality_scores array is invail");
            return;
        }
        // With no batched results the native handle fills the array; otherwise quality_scores[i]
        // receives face i's stored score, so the array needs at least as many slots as
        // mGroupResults has entries.
        if (mGroupResults == null || mGroupResults.size() <= 0) {
            FaceLibrary.getClusterQualityScore(mCvFaceHandle, quality_scores, mResultCode);
            checkResultCode();
        } else {
            // Looks up keys 0..size-1, relying on the batched run having stored faces under
            // consecutive indices from 0.
            for (int i = 0; i < mGroupResults.size(); i++) {
                if (mGroupResults.get(i) != null && mGroupResults.size() > 0) {
                    for (Integer key : mGroupResults.get(i).keySet()) {
                        quality_scores[i] = mGroupResults.get(i).get(key);
                    }
                }
            }
        }
    }

    /**
     * 根据聚类结果获取最差人脸接口，可供用户针对性排除最差的人脸
     *
     * @param clusterId  分组id，输入 int
     * @param bestNumber 最多返回几个人脸，用户可根据分组中的最好质量，排除其中最低质量的人脸
     */
    public int[] getNoneRepresentative(int clusterId, int bestNumber) {
        if (bestNumber <= 0 || clusterId <= 0) {
            Log.e(TAG, "getBestCover  Illegal param !!! clusterId:" + clusterId + " top:" + bestNumber);
            return null;
        }
        int[] indexs = new int[bestNumber];
        for (int i = 0; i < bestNumber; i++) {
            indexs[i] = -1;
        }
        // Mirrors getBestCover but returns the lowest-quality faces: the native path asks for
        // non-representatives, and the batched path sorts ascending, with the same shrinking when
        // the cluster is smaller than the request.
        if (mGroupResults == null || mGroupResults.size() <= 0) {
            FaceLibrary.getNoneRepresentative(mCvFaceHandle, clusterId, bestNumber, indexs, mResultCode);
            if (mResultCode[0] != 0) {
                Log.e(TAG, "getBestCover result code : " + mResultCode[0]);
            }
        } else {
            //拼接所有的数据
            ConcurrentHashMap<Integer, List<ConcurrentHashMap<Integer, Float>>> newResult = resetGroupInfo();
            if (newResult.containsKey(clusterId)) {
                List<ConcurrentHashMap<Integer, Float>> result = newResult.get(clusterId);
                if (result.size() < bestNumber) {
                    Log.w(TAG, "getBestCover The top parm is error,actually the max size is:" + result.size() + ",reset size");
                    bestNumber = result.size();
                    indexs = new int[bestNumber];
                    for (int i = 0; i < bestNumber; i++) {
                        indexs[i] = -1;
                    }
                }
                // Ascending order puts the weakest faces first, so slot 0 is the lowest-scoring
                // face.
                sortResultByDown(result);
                for (int i = 0; i < result.size(); i++) {
                    if (i < bestNumber) {
                        for (Integer key : result.get(i).keySet()) {
                            indexs[i] = key;
                            if (DEBUG) {
                                Log.d(TAG, "FaceCluserProxy getBestCover cluster id:" + clusterId + " id:" + indexs[i] + " score:" + result.get(i).get(key));
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                Log.e(TAG, "FaceCluserProxy getBestCover clusterId:" + clusterId + " is not exist");
            }
        }
        return indexs;
    }

    private FaceClusterProxy(String dirPath) {
        init(dirPath);
    }

    /**
     * @param dirPath 模型文件路径
     * @return FaceClusterProxy 实例
     */
    public static FaceClusterProxy getInstance(String dirPath) {
        // The directory is only used when no instance exists yet; later calls return the existing
        // instance whatever path they pass.
        if (sFaceClusterProxy == null) {
            sFaceClusterProxy = new FaceClusterProxy(dirPath);
        }
        return sFaceClusterProxy;
    }

    private void init(String dirPath) {
        // Every other native call on this object uses the handle created here.
        mCvFaceHandle = FaceLibrary.cvFaceCreateCluster(dirPath);
        Log.v(TAG, "FaceCreateCluster handle:" + mCvFaceHandle);
    }

    /**
     * 设置大数据人脸聚类使用的基础人脸数量，该值决定一次协处理分批聚类人脸的数量
     *
     * @param defalutMaxClusterFaceSize 设置一次协处理分批聚类人脸的数量
     * @param minSampleCount            聚类均匀抽样后，用于辅助二次精细聚类的最少抽样数，用于二次精细聚类精度保证，建议设置20-50
     * @param maxSampleCount            聚类均匀抽样后，用于辅助二次精细聚类的最大抽样数，用于二次精细聚类效率保证，建议设置50-100
     */
    public void setFaceClusterParameter(int defalutMaxClusterFaceSize, int minSampleCount, int maxSampleCount) {
        // Takes effect on the next faceClusterEx call, where the batch size is read for routing
        // and again at the start of faceClusterSample.
        mDefalutMaxClusterFaceSize = defalutMaxClusterFaceSize;
        mMinSampleCount = minSampleCount;
        mMaxSampleCount = maxSampleCount;
        Log.d(TAG, "mDefalutMaxClusterFace:" + mDefalutMaxClusterFaceSize + " mMinSampleCount:" + mMinSampleCount + " mMaxSampleCount:" + mMaxSampleCount);
    }

    //用以判断是否需要执行聚类操作
    private boolean isNeedToCluster(int[] group) {
        // Returns true as soon as any face still has group id 0, the initial unassigned value; an
        // empty array gives false.
        for (int i = 0; i < group.length; i++) {
            if (group[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置人脸比较相似度阈值
     *
     * @param threshold 人脸比较相似度阈值
     */
    public void setCompareThreshold(float threshold) {
        verifyThreshold = threshold;
    }

    /**
     * 设置人脸比对实例
     *
     * @param faceVerify 人脸比对实例
     */
    public void setVerifyInstance(FaceVerify faceVerify) {
        mFaceVerify = faceVerify;
    }

    private List<ConcurrentHashMap<Integer, Float>> sortResult(List<ConcurrentHashMap<Integer, Float>> resultList) {
        // Sorts in place by descending score: a lower score compares as greater and so moves
        // later. Each map is expected to hold one entry; the loops keep the last value seen, and
        // an empty map scores 0.
        Collections.sort(resultList, new Comparator<ConcurrentHashMap<Integer, Float>>() {
            @Override
            public int compare(ConcurrentHashMap<Integer, Float> o1, ConcurrentHashMap<Integer, Float> o2) {
                float score1 = 0;
                float score2 = 0;
                for (int key : o1.keySet()) {
                    score1 = o1.get(key);
                }
                for (int key : o2.keySet()) {
                    score2 = o2.get(key);
                }
                if (score1 == score2) {
                    return 0;
                } else if (score1 < score2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return resultList;
    }

    //根据分值进行最低 到最高 排序
    private List<ConcurrentHashMap<Integer, Float>> sortResultByDown(List<ConcurrentHashMap<Integer, Float>> resultList) {
        // Same single-entry score extraction as sortResult, but a higher score compares as
        // greater, which gives ascending order.
        Collections.sort(resultList, new Comparator<ConcurrentHashMap<Integer, Float>>() {
            @Override
            public int compare(ConcurrentHashMap<Integer, Float> o1, ConcurrentHashMap<Integer, Float> o2) {
                float score1 = 0;
                float score2 = 0;
                for (int key : o1.keySet()) {
                    score1 = o1.get(key);
                }
                for (int key : o2.keySet()) {
                    score2 = o2.get(key);
                }
                if (score1 == score2) {
                    return 0;
                } else if (score1 > score2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return resultList;
    }

    /**
     * Inverts mGroupResults from face index -> {group: score} into group -> list of {face index:
     * score}; for example 0->{3:0.9}, 1->{3:0.4}, 2->{5:0.7} become 3->[{0:0.9},{1:0.4}] and
     * 5->[{2:0.7}].
     */
    private ConcurrentHashMap<Integer, List<ConcurrentHashMap<Integer, Float>>> resetGroupInfo() {
        ConcurrentHashMap<Integer, List<ConcurrentHashMap<Integer, Float>>> newGroupInfo = new ConcurrentHashMap<>();
        // Keys are visited as 0..size-1, so an index at or beyond the map size is never reached;
        // absent or empty entries are skipped.
        for (int i = 0; i < mGroupResults.size(); i++) {
            ConcurrentHashMap<Integer, Float> groupThreshold = mGroupResults.get(i);
            if (mGroupResults.get(i) != null && mGroupResults.get(i).size() > 0) {
                for (int key : groupThreshold.keySet()) {
                    ConcurrentHashMap<Integer, Float> result = new ConcurrentHashMap<>();
                    result.put(i, groupThreshold.get(key));
                    if (newGroupInfo.containsKey(key)) {
                        newGroupInfo.get(key).add(result);
                    } else {
                        List<ConcurrentHashMap<Integer, Float>> results = new ArrayList<>();
                        results.add(result);
                        newGroupInfo.put(key, results);
                    }
                }
            }
        }
        return newGroupInfo;
    }

    private void printInfo(ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Float>> groupInfo) {
        for (int key : groupInfo.keySet()) {
            for (int key2 : groupInfo.get(key).keySet()) {
                Log.d(TAG, "printInfo groupInfo.get(key:" + key + "+).get(key2:" + key2 + ")" + groupInfo.get(key).get(key2));
            }
        }
    }

    /**
     * Used when the next sample would fill a whole batch: every face still in group 0 is placed by
     * comparison with faces that already have a group, instead of by native batch clustering.
     */
    private int runCompareFeatureMode(List<IFaceFeatureInfo> featureInfoList, int[] group) {
        if (mFaceVerify == null) {
            Log.e(TAG, "FaceClusterProxy FaceVerify is null");
            return -1;
        }
        // groupIdCount starts at the highest id already present, so the ids created below do not
        // collide with existing ones.
        int groupIdCount = -1;
        for (int i = 0; i < group.length; i++) {
            if (groupIdCount <= group[i]) {
                groupIdCount = group[i];
            }
        }
        float quality_scores[] = null;
        // quality_scores carries over between faces and holds the scores of the most recent pair
        // clustering.
        for (int i = 0; i < group.length; i++) {
            if (group[i] == 0) {
                float maxScore = 0;
                int index = -1;
                int newGroup = 0;
                for (int j = 0; j < group.length; j++) {
                    // Candidates need a real group: 0 is still unassigned and 2 marks a face
                    // already set aside as low quality.
                    if (i != j && group[j] != 0 && group[j] != 2) {
                        int[] gp = new int[2];
                        quality_scores = new float[2];
                        List<IFaceFeatureInfo> list = new ArrayList<>();
                        IFaceFeatureInfo iFaceFeatureInfo1 = featureInfoList.get(i);
                        IFaceFeatureInfo iFaceFeatureInfo2 = featureInfoList.get(j);
                        list.add(iFaceFeatureInfo1);
                        list.add(iFaceFeatureInfo2);
                        // Each pair is clustered natively only to get face i's quality score at
                        // position 0; this replaces the handle's cluster state, which is why
                        // results are kept in mGroupResults.
                        faceCluste(list, gp);
                        getBaseClusterQualityScore(quality_scores);
                        // A quality below 0.2 puts face i in group 2, records it, and ends the
                        // search for this face.
                        if (quality_scores[0] < 0.2f) {
                            group[i] = 2;
                            ConcurrentHashMap<Integer, Float> clusterResult = new ConcurrentHashMap<>();
                            clusterResult.put(group[i], quality_scores[0]);
                            mGroupResults.put(i, clusterResult);
                            Log.i(TAG, "runCompareFeatureMode low quality face，index:" + i + "," + "group id set 2");
                            break;
                        }
                        if (mFaceVerify != null) {
                            // With >= the last of equal maxima wins, and newGroup keeps that
                            // candidate's group.
                            float score = mFaceVerify.compareFeature(iFaceFeatureInfo1.getFeature(), iFaceFeatureInfo2.getFeature());
                            if (score >= maxScore) {
                                maxScore = score;
                                index = j;
                                newGroup = group[index];
                            }
                        } else {
                            Log.e(TAG, "runCompareFeatureMode mFaceVerify == null");
                            return -1;
                        }
                    }
                }
                if (group[i] == 2) {
                    continue;
                }
                // A match at or above verifyThreshold joins the candidate's group, except that a
                // candidate in group 1 and face i together get a new id; for example with highest
                // id 7 both become 8. Without a strong match the face goes to group 1.
                if (maxScore >= verifyThreshold) {
                    if (group[index] == 1) {
                        groupIdCount++;
                        group[i] = groupIdCount;
                        group[index] = groupIdCount;
                    } else {
                        group[i] = newGroup;
                    }
                } else {
                    group[i] = 1;
                }
                // quality_scores is still null only if no pair has been clustered yet, and the run
                // then stops with -1; otherwise the recorded score is element 0 of the last pair
                // clustered.
                if (quality_scores != null) {
                    ConcurrentHashMap<Integer, Float> clusterResult = new ConcurrentHashMap<>();
                    clusterResult.put(group[i], quality_scores[0]);
                    mGroupResults.put(i, clusterResult);
                } else {
                    return -1;
                }
            }
        }
        return 0;
    }

    //精细化大数据聚类，分批聚类，每批把已聚类结果的抽样与新一批人脸一起聚类
    private int faceClusterSample(List<IFaceFeatureInfo> featureInfoList, int[] group) {
        // clusterFaceCout is the exclusive end index of the current batch and
        // hadClusterFeatureGroup its start; the first batch covers 0 up to the batch size.
        int clusterFaceCout = mDefalutMaxClusterFaceSize;
        int featureSize = featureInfoList.size();
        Log.d(TAG, "FaceCluster featureSize:" + featureSize);
        //分组采样的结果
        ConcurrentHashMap<Integer, List<Integer>> sampleResult = new ConcurrentHashMap<>();
        //聚类的结果
        ConcurrentHashMap<Integer, List<Integer>> groupIndex = new ConcurrentHashMap<>();
        // Rebuilt from scratch, so results of any earlier run are dropped.
        mGroupResults = new ConcurrentHashMap<>();
        //本批新人脸的起始位置
        int hadClusterFeatureGroup = 0;
        //已聚类的人脸总数
        int hadClusterFeatureCount = 0;
        // Each pass builds one native input, with the sample of grouped faces first and the new
        // batch after it, clusters it, copies the ids back, and sizes the next batch.
        while (true) {
            List<IFaceFeatureInfo> inputFeatureList = new ArrayList<>();
            ConcurrentHashMap<Integer, Integer> group0Index = null;
            // The first pass has no sample. Later passes prepend the sampled faces, and for those
            // under key 0 (unassigned or formerly group 1) remember their input position so their
            // new ids can be copied back.
            if (hadClusterFeatureGroup != 0) {
                group0Index = new ConcurrentHashMap<>();
                for (Integer key : sampleResult.keySet()) {
                    for (int i = 0; i < sampleResult.get(key).size(); i++) {
                        inputFeatureList.add(featureInfoList.get(sampleResult.get(key).get(i)));
                        if (key == 0) {
                            group0Index.put(sampleResult.get(key).get(i), inputFeatureList.size() - 1);
                        }
                    }
                }
            }
            for (int i = hadClusterFeatureGroup; i < clusterFaceCout; i++) {
                inputFeatureList.add(featureInfoList.get(i));
            }

            /******************分组结果确保inputFeatureList other的和底库的不错位有重复保证****起始*******/
            int[] groupInfo = new int[inputFeatureList.size()];
            // groupInfo walks sampleResult in the same key order as inputFeatureList did, so each
            // sampled face carries its previous group id and both arrays stay aligned; this needs
            // the sample map unchanged between the two walks.
            int index = 0;
            for (Integer key : sampleResult.keySet()) {
                for (int i = 0; i < sampleResult.get(key).size(); i++) {
                    groupInfo[index] = key;
                    index++;
                }
            }

            // New faces take whatever id the caller left in group, normally 0.
            for (int i = hadClusterFeatureGroup; i < clusterFaceCout; i++) {
                groupInfo[index] = group[i];
                index++;
            }
            /******************分组结果确保inputFeatureList other的和底库的不错位有重复保证****结束*******/

            long start = System.currentTimeMillis();
            // A native failure ends the whole run with its code; group may already hold ids from
            // earlier batches.
            int resultCode = faceCluste(inputFeatureList, groupInfo);
            if (resultCode != ResultCode.OK.getValue()) {
                Log.e(TAG, "faceClusterSample process fail code :" + resultCode);
                return resultCode;
            }
            // One score per input position, sample included.
            float quality_scores[] = new float[groupInfo.length];
            getBaseClusterQualityScore(quality_scores);
            if (DEBUG) {
                Log.d(TAG, "FaceCluster quality_scores:" + quality_scores.length);
                Log.d(TAG, "FaceCluster groupInfo:" + groupInfo.length);
                Log.d(TAG, "FaceCluster feature:" + inputFeatureList.size());
            }
            if (DEBUG) {
                for (int i = 0; i < quality_scores.length; i++) {
                    if (quality_scores[i] < 0.2f) {
                        Log.d(TAG, "FaceCluter quality_scores index:" + i + " score:" + quality_scores[i]);
                    }
                }
            }

            // Faces re-clustered from key 0 get their new ids written back and indexed. The old
            // group-1 list is dropped first, since its faces were merged into key 0 of the sample
            // and are re-added here under their new ids.
            if (group0Index != null && group0Index.size() > 0) {
                if (groupIndex.containsKey(1)) {
                    groupIndex.remove(1);
                }
                for (Integer gIndex : group0Index.keySet()) {
                    group[gIndex] = groupInfo[group0Index.get(gIndex)];
                    if (groupIndex.containsKey(groupInfo[group0Index.get(gIndex)])) {
                        groupIndex.get(groupInfo[group0Index.get(gIndex)]).add(gIndex);
                    } else {
                        List<Integer> had = new ArrayList<>();
                        had.add(gIndex);
                        groupIndex.put(groupInfo[group0Index.get(gIndex)], had);
                    }
                }
                group0Index.clear();
                group0Index = null;
            }
            // offset starts at the sample size, the first new-face position in groupInfo; with a
            // 7700-face sample, face 10000 reads groupInfo[7700].
            int offset = getHashMapDataSize(sampleResult);
            for (int i = hadClusterFeatureGroup; i < clusterFaceCout; i++) {
                group[i] = groupInfo[offset];
                ConcurrentHashMap<Integer, Float> clusterResult = new ConcurrentHashMap<>();
                clusterResult.put(group[i], quality_scores[offset]);
                // Each new face records its group and quality under its index in the full list.
                mGroupResults.put(i, clusterResult);
                offset++;
                List<Integer> had = new ArrayList<>();
                if (groupIndex.containsKey(group[i])) {
                    groupIndex.get(group[i]).add(i);
                } else {
                    had.add(i);
                    groupIndex.put(group[i], had);
                }
            }

            if (DEBUG)
                Log.d(TAG, "FaceCluster cluster used time:" + (System.currentTimeMillis() - start) / 1000 + " total count:" + inputFeatureList.size());
            // The run ends once the batch end reaches the list size.
            if (featureSize == clusterFaceCout) {
                sampleResult.clear();
                groupIndex.clear();
                Log.d(TAG, "FaceCluster end");
                return resultCode;
            }
            // hadClusterFeatureCount counts the faces placed so far, so unClusterCount is what
            // remains after this batch.
            hadClusterFeatureCount += clusterFaceCout - hadClusterFeatureGroup;
            int unClusterCount = featureSize - hadClusterFeatureCount;
            //获取最高score的抽样方法
            sampleResult = getClusterSampleMethod(groupIndex, unClusterCount);
            int incre = getIncreClusterLength(sampleResult);
            if (DEBUG)
                Log.d(TAG, "FaceCluster incre:" + incre + " ");
            // If the sample alone fills the batch, batching cannot move on and the remaining
            // group-0 faces are placed by comparison.
            if (incre <= 0) {
                Log.d(TAG, "runCompareFeatureMode");
                resultCode = runCompareFeatureMode(featureInfoList, group);
                sampleResult.clear();
                groupIndex.clear();
                return resultCode;
            }
            // The next batch starts where this one ended and takes incre new faces, or only the
            // rest when fewer remain; 25000 faces with size 10000 and a 7700-face sample give a
            // second batch from 10000 to 12300.
            hadClusterFeatureGroup = clusterFaceCout;
            clusterFaceCout = incre >= unClusterCount ? unClusterCount + clusterFaceCout : incre + clusterFaceCout;
        }
    }


    //克隆HashMap数据
    private ConcurrentHashMap<Integer, List<Integer>> cloneHashMapData(ConcurrentHashMap<Integer, List<Integer>> hashMapData) {
        // Each list is copied with ArrayList.clone, so trimming the sample leaves groupIndex
        // intact for the write-back; every list must be an ArrayList for the cast.
        ConcurrentHashMap<Integer, List<Integer>> cloneData = new ConcurrentHashMap<>();
        for (int key : hashMapData.keySet()) {
            cloneData.put(key, (List<Integer>) ((ArrayList<Integer>) hashMapData.get(key)).clone());
        }
        return cloneData;
    }

    /**
     * 删除特征 底库中当前类 多余的特征值，只保留前removeCount个
     */
    private void removeFeatures(Iterator<Integer> integer, int removeCount) {
        // Keeps the first removeCount elements the iterator yields and removes each later one
        // through the iterator; a removeCount of 0 or less empties the list.
        int count = 0;
        while (integer.hasNext()) {
            integer.next();
            if (count < removeCount) {
            } else {
                integer.remove();
            }
            count++;
        }
    }

    /**
     * 根据采样总数和采样率，去采样最接近值的采样集
     */
    private ConcurrentHashMap<Integer, List<Integer>> getClusterSampleMethod(ConcurrentHashMap<Integer, List<Integer>> groupIndex, int hadClusterFeatureCount) {
        // Works on a copy so the full group index stays intact for later write-back.
        ConcurrentHashMap<Integer, List<Integer>> clusterSample = cloneHashMapData(groupIndex);
        //合并组ID为 组 ID 1 的到组ID 0
        resetGroupId(clusterSample);
        //根据采样率，去计算到组1 的难例（每次采样多少个）
        float rate = getBestSampleRate(clusterSample, hadClusterFeatureCount);
        //采样率等于0参数提供（rate = 0）
        if (rate != 0) {
            // A non-zero rate keeps that share of each group; 0 means even the lowest rate
            // overflows the batch, so at most 2 faces per group are kept.
            useCommonClusterSample(clusterSample, rate);
        } else {
            //根据极限值设置难例
            useExtremeClusterSample(clusterSample, 2);
        }
        return clusterSample;
    }

    /**
     * 重置key=1的数据到key=0上，为了后续采样
     */
    private ConcurrentHashMap<Integer, List<Integer>> resetGroupId(ConcurrentHashMap<Integer, List<Integer>> groupIndex) {
        // Group 1 is moved under key 0 so those faces are clustered again with the next batch;
        // ConcurrentHashMap allows removal through the key-set iterator during the loop.
        for (Iterator<Integer> key = groupIndex.keySet().iterator(); key.hasNext(); ) {
            Integer k = key.next();
            List<Integer> resultList = groupIndex.get(k);
            if (k == 1) {
                Log.d(TAG, "resetGroupId key=1 size:" + resultList.size());
                // An existing key-0 list absorbs group 1; otherwise group 1's list object itself
                // moves to key 0.
                if (groupIndex.containsKey(0)) {
                    groupIndex.get(0).addAll(resultList);
                } else {
                    groupIndex.put(0, resultList);
                }
                key.remove();
            }
        }
        return groupIndex;
    }


    /**
     * 获取hash map 的总大小
     */
    private int getHashMapDataSize(ConcurrentHashMap<Integer, List<Integer>> groupIndex) {
        int hasClusterSize = 0;
        for (int key : groupIndex.keySet()) {
            hasClusterSize += groupIndex.get(key).size();
        }
        return hasClusterSize;
    }

    /**
     * 获取增量大数据的大小体量
     */
    private int getIncreClusterLength(ConcurrentHashMap<Integer, List<Integer>> groupIndex) {
        int size = getHashMapDataSize(groupIndex);
        // Room left in the next batch after the sample; zero or less means no new face fits.
        int incre = mDefalutMaxClusterFaceSize - size;
        Log.d(TAG, "FaceCluster mDefalutMaxClusterFace:" + mDefalutMaxClusterFaceSize + " size:" + size + " incre size:" + incre);
        return incre;
    }

    /**
     * 小数点转换
     */
    private float getFormatValue(float value) {
        // Rounds to one decimal with US symbols, so the text always uses a dot and parses back
        // with Float.valueOf; this keeps repeated 0.2 steps on one-decimal values such as 0.6 and
        // 0.4.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(decimalFormat.format(value));
    }

    /**
     * 计算最佳采样率
     */
    private float getBestSampleRate(ConcurrentHashMap<Integer, List<Integer>> groupIndex, int unGroupSize) {
        // Starts by keeping 80% of each real group and lowers the rate until the trimmed sample
        // leaves room in the batch.
        int group0Size = 0;
        int group2Size = 0;
        int hadGroupSize = getHashMapDataSize(groupIndex);
        //初测采样的首次阈值  0.8
        float rate = 0.8f;
        int overSampleCount;
        int sampleCdt1;
        while (true) {
            overSampleCount = 0;
            for (Iterator<Integer> key = groupIndex.keySet().iterator(); key.hasNext(); ) {
                int k = key.next();
                List<Integer> resultList = groupIndex.get(k);
                if (k != 0 && k != 2) {
                    // overSampleCount estimates the faces trimming removes, round((1 - rate) *
                    // size) per group, counted as 1 when that equals the whole group; key 0 is
                    // kept whole and key 2 dropped whole, so both are only measured.
                    overSampleCount += Math.round(((1 - rate) * resultList.size())) == resultList.size() ? 1 : Math.round(((1 - rate) * resultList.size()));
                } else {
                    if (k == 2) {
                        group2Size = resultList.size();
                    } else if (k == 0) {
                        group0Size = resultList.size();
                    }
                }
            }
            // sampleCdt1 is the batch room left after the kept sample, with group 2 counted as
            // dropped; for batch 10000, key 0 of 500, key 2 of 500 and 90 groups of 100, rate 0.8
            // drops 20 per group, overSampleCount is 1800 and sampleCdt1 = 10000 - (10000 - 1800 -
            // 500) = 2300, so 0.8 is accepted.
            sampleCdt1 = mDefalutMaxClusterFaceSize - (hadGroupSize - overSampleCount - group2Size);
            if (DEBUG)
                Log.d(TAG, "FaceCluster sampleCdt1:" + sampleCdt1 + " hadGroupSize:" + hadGroupSize + " mDefalutMaxClusterFace:" + mDefalutMaxClusterFaceSize + " overSampleCount:" + overSampleCount + " unGroupSize:" + unGroupSize + " rate:" + rate);

            // Without room the rate steps 0.8, 0.6, 0.4, 0.2, then 0.1; from 0.2 it is set
            // straight to 0.1 because another 0.2 step would reach 0.
            if (sampleCdt1 <= 0 && rate > 0.1f) {
                if (rate - 0.2f == 0) {
                    rate = 0.1f;
                } else {
                    rate = getFormatValue(rate -= 0.2f);
                }
                continue;
            }
            // If even 0.1 leaves no room, 0 is returned to ask for extreme sampling; the
            // comparison is exact since 0.1f was assigned directly.
            if (sampleCdt1 <= 0 && rate == 0.1f) {
                rate = 0;
                break;
            }
            if (sampleCdt1 > 0) {
                break;
            }
        }

        Log.d(TAG, "getBestClusterSampleMothodIndex hadGroupSize:" + hadGroupSize + " overSampleCount:" + overSampleCount + " unGroupSize:" + unGroupSize + " group2Size:" + group2Size + " group0Size:" + group0Size + " rate:" + rate + " sampleCdt1:" + sampleCdt1 + " ");
        return rate;
    }

    /**
     * 通用采样集
     * rate 固定比率
     */
    private void useCommonClusterSample(ConcurrentHashMap<Integer, List<Integer>> initGroupIndex, float rate) {
        // Key 0 is kept whole, key 2 removed, and each other group keeps its first round(rate *
        // size) faces, at least one; rate 0.8 keeps 80 of 100, and rate 0.1 on 3 faces keeps 1.
        for (Iterator<Integer> key = initGroupIndex.keySet().iterator(); key.hasNext(); ) {
            int k = key.next();
            if (k == 0) {
                continue;
            } else if (k == 2) {
                key.remove();
            } else {
                List<Integer> resultList = initGroupIndex.get(k);
                Iterator<Integer> integer = resultList.iterator();
                int num = Math.round(rate * resultList.size());
                if (num == 0) {
                    num = 1;
                }
                removeFeatures(integer, num);
            }
        }
    }

    /**
     * 极限采样集
     * sampleMaxCount 每组保留的最大采样数
     */
    private void useExtremeClusterSample(ConcurrentHashMap<Integer, List<Integer>> initGroupIndex, int sampleMaxCount) {
        // Same handling of keys 0 and 2, but each other group keeps at most sampleMaxCount faces
        // in list order.
        for (Iterator<Integer> key = initGroupIndex.keySet().iterator(); key.hasNext(); ) {
            int k = key.next();
            if (k == 0) {
                continue;
            } else if (k == 2) {
                key.remove();
            } else {
                List<Integer> resultList = initGroupIndex.get(k);
                Iterator<Integer> integer = resultList.iterator();
                if ((resultList.size() > sampleMaxCount)) {
                    removeFeatures(integer, sampleMaxCount);
                } else {
                    continue;
                }
            }
        }
    }
}
