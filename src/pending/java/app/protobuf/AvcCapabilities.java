/*
 * Rates the device's AVC decoding against 1280x720 at 60 fps. A CodecQuery is built for the
 * video/avc type, CodecSelector lists the matching decoders, and their Android performance points
 * are checked. Only the first decoder that reports a non-empty point list decides the result;
 * later decoders are not examined. A DecoderQueryException thrown anywhere in the try yields 0.
 */
package app.protobuf;

import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;

import app.codec.CodecInfo;
import app.codec.CodecSelector;
import app.codec.CodecSelectorType;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException;
import app.format.CodecQuery;
import app.format.CodecQueryBuilder;
import app.mime.MimeTypes;
import app.list.CodecInfoList;

import java.util.List;

public abstract class AvcCapabilities {
    // 2: a decoder covers 1280x720 at 60 fps, 1: performance points are known but none covers it, 0: otherwise
    public static int getAvcPerformanceLevel(boolean isConstantFrameRate) {
        try {
            CodecQueryBuilder codecBuilder = new CodecQueryBuilder();
            codecBuilder.mimeType = MimeTypes.lookup("video/avc");
            CodecQuery codecQuery = new CodecQuery(codecBuilder);
            if (codecQuery.codecs != null) {
                CodecInfoList avcCodecInfoList = CodecSelector.select(CodecSelectorType.DEFAULT, codecQuery, isConstantFrameRate, false);
                for (int i = 0; i < avcCodecInfoList.size; i++) {
                    // Decoders without a MediaCodecInfo or without video capabilities are passed
                    // over.
                    if (!(((CodecInfo) avcCodecInfoList.get(i)).mediaCodecInfo == null || ((CodecInfo) avcCodecInfoList.get(i)).mediaCodecInfo.getVideoCapabilities() == null)) {
                        List<PerformancePoint> performancePointList = ((CodecInfo) avcCodecInfoList.get(i)).mediaCodecInfo.getVideoCapabilities().getSupportedPerformancePoints();
                        if (!(performancePointList == null || performancePointList.isEmpty())) {
                            // PerformancePoint.covers is true when a point handles at least this
                            // size and frame rate; for example, 1920x1080 at 60 covers it while
                            // 1920x1080 at 30 does not.
                            PerformancePoint targetPerformPoint = new PerformancePoint(1280, 720, 60);
                            for (int j = 0; j < performancePointList.size(); j++) {
                                if (performancePointList.get(j).covers(targetPerformPoint)) {
                                    return 2;
                                }
                            }
                            // This decoder reports points but none covers the target, and the
                            // method stops here without trying later decoders.
                            return 1;
                        }
                    }
                }
            }
        } catch (DecoderQueryException e) {
        }
        return 0;
    }
}
