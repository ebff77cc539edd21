/*
 * Plain data holders and int-coded enums handed to the native classifier. Each enum keeps one int
 * that getValue returns. STMImage stores those ints in its fields, not enum references, and
 * HandleInputParam keeps its model-type config as a long. HandleInputParam carries model paths or
 * model buffers plus that config. STMImage carries a single image, and STMVideo carries a video
 * path or file descriptor.
 */
package com.beldatec.classifier.model;

import com.beldatec.classifier.utils.ImageUtil;

public class ClassifierParam {

    /**
     * Paths and buffers are separate model sources, and either may be null. config holds a
     * ModelType value or whatever flag a caller supplies.
     */
    public static class HandleInputParam {
        public String[] modelPaths;
        public byte[][] modelBuffers;
        public long config;

        public HandleInputParam() {
            modelPaths = null;
            modelBuffers = null;
        }

        public HandleInputParam(String[] modelPaths, byte[][] modelBuffers, long config) {
            this.modelPaths = modelPaths;
            this.modelBuffers = modelBuffers;
            this.config = config;
        }

        public HandleInputParam(String[] model_paths, long config) {
            this.modelBuffers = null;
            this.modelPaths = model_paths;
            this.config = config;
        }

        public HandleInputParam(byte[][] model_buffers, long config) {
            this.modelPaths = null;
            this.modelBuffers = model_buffers;
            this.config = config;
        }

        /**
         * Replaces any earlier buffer array with a new one-element array holding modelBuffer.
         */
        public void setModelBuffer(byte[] modelBuffer) {
            this.modelBuffers = new byte[1][];
            modelBuffers[0] = modelBuffer;
        }

        public void setModelBuffers(byte[][] modelBuffers) {
            this.modelBuffers = modelBuffers;
        }

        /**
         * Replaces any earlier path array with a new one-element array holding modelPath.
         */
        public void setModelPath(String modelPath) {
            this.modelPaths = new String[1];
            modelPaths[0] = modelPath;
        }

        public void setModelPaths(String[] modelPaths) {
            this.modelPaths = modelPaths;
        }
    }

    /**
     * Values 0 to 3 follow the named 0, 90, 180 and 270 steps in order, and 4 is the unknown case.
     */
    public enum ImageOrientation {
        IMAGE_ORIENTATION_0(0),
        IMAGE_ORIENTATION_90(1),
        IMAGE_ORIENTATION_180(2),
        IMAGE_ORIENTATION_270(3),
        IMAGE_ORIENTATION_UNKNOWN(4);

        int orientation;

        ImageOrientation(int orien) {
            this.orientation = orien;
        }

        public int getValue() {
            return orientation;
        }
    }

    /**
     * Only the int value, 0 through 8, reaches native code, through STMImage.pixelFormat.
     */
    public enum PixelFormat {
        /**
         * image data format is 8-bit GRAY
         */
        PIXEL_FORMAT_GRAY8(0),
        /**
         *  image data format is YUV420P, YYYY YYYY UU VV(3 panel)
         */
        PIXEL_FORMAT_YUV420P(1),
        /**
         *  image data format is NV12, YYYY YYYY UVUV(2 panel)
         */
        PIXEL_FORMAT_NV12(2),
        /**
         *  image data format is NV21, YYYY YYYY VUVU(2 panel)
         */
        PIXEL_FORMAT_NV21(3),
        /**
         *  image data format is BGRA8888
         */
        PIXEL_FORMAT_BGRA8888(4),
        /**
         *  image data format is BGR888
         */
        PIXEL_FORMAT_BGR888(5),
        /**
         *  image data format is RGBA8888
         */
        PIXEL_FORMAT_RGBA8888(6),
        /**
         *  image data format is RGB888
         */
        PIXEL_FORMAT_RGB888(7),
        /**
         * image data format is 16-bit GRAY
         */
        PIXEL_FORMAT_GRAY16(8);

        int pixelFormat;

        PixelFormat(int pixFormat) {
            this.pixelFormat = pixFormat;
        }

        public int getValue() {
            return pixelFormat;
        }
    }

    /**
     * No constructor sets timeStamp, so it stays null unless assigned directly. Time's constructor
     * is private, so classes outside ClassifierParam cannot create one.
     */
    public static class STMImage {
        public byte[] data;
        public int pixelFormat;
        public int width;
        public int height;
        public int stride;
        public int orientation;
        public float lum;
        public Time timeStamp;

        public static class Time{
            private Time() {
            }
            public long tvSec;
            public long tvUsec;
        }

        /**
         * The only constructor where the caller supplies stride and lum directly.
         */
        public STMImage(byte[] imageData, PixelFormat format, int w, int h, int stride,
                        ImageOrientation orientation, float lum) {
            this.data = imageData;
            this.pixelFormat = format.getValue();
            width = w;
            height = h;
            this.stride = stride;
            this.orientation = orientation.getValue();
            this.lum = lum;
        }

        public STMImage(byte[] imageData, PixelFormat format, int w, int h,
                        ImageOrientation orientation) {
            this.data = imageData;
            this.pixelFormat = format.getValue();
            width = w;
            height = h;
            // Stride is computed from format and width, not passed in.
            this.stride = ImageUtil.getStrideByFormat(format,w);
            //default lum is 0.0f
            this.orientation = orientation.getValue();
        }

        /**
         * orientation is left at 0, which equals IMAGE_ORIENTATION_0's value.
         */
        public STMImage(byte[] imageData, PixelFormat format, int w, int h) {
            this.data = imageData;
            this.pixelFormat = format.getValue();
            width = w;
            height = h;
            this.stride = ImageUtil.getStrideByFormat(format,w);
            //default lum is 0.0f
            //default Orientation is 0deg
        }

        /**
         * Leaves every field at its Java default: data and timeStamp null, numbers 0.
         */
        public STMImage() {
        }

        @Override
        public String toString() {
            // data, lum and timeStamp are left out of the text.
            return "STMImage{" +
                    ", pixelFormat=" + pixelFormat +
                    ", width=" + width +
                    ", height=" + height +
                    ", stride=" + stride +
                    ", orientation=" + orientation +
                    '}';
        }
    }

    /**
     * Holds a path or a descriptor; null marks a missing path and -1 a missing descriptor. The
     * fields are package-private, so classes outside this package can set them only through the
     * constructors.
     */
    public static class STMVideo {
        String videoPath;
        int videoFd;

        /**
         * Lets both sources be set at once; the single-argument constructors set one and mark the
         * other missing.
         */
        public STMVideo(String videoPath, int videoFd) {
            this.videoPath = videoPath;
            this.videoFd = videoFd;
        }

        public STMVideo() {
            videoPath = null;
            videoFd = -1;
        }

        public STMVideo(String videoPath) {
            videoFd = -1;
            this.videoPath = videoPath;
        }

        public STMVideo(int videoFd) {
            videoPath = null;
            this.videoFd = videoFd;
        }
        
        @Override
        public String toString() {
            return "STMVideo{" +
                    "video_path='" + videoPath + '\'' +
                    ", void_fd=" + videoFd +
                    '}';
        }
    }

    /**
     * Each value is a distinct single bit: 0x100, 0x200 and 0x400.
     */
    public enum ModelType {
        /**
         * Image mode, used by {@link com.beldatec.classifier.ClassifierDetect#ClassifierDetect(String)}
         */
        IMAGE_CLASSIFIER_MODEL(0x100),
        CAMERA_CLASSIFIER_MODEL(0x200),
        /**
         * Video mode, used by {@link com.beldatec.classifier.ClassifierDetect#ClassifierDetect(String, String)}
         */
        VIDEO_CLASSIFIER_MODEL(0x400);


        int type;

        ModelType(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }
    }

    /**
     * Each non-default value is its own single bit, doubling from 0x01 to 0x80. So no two overlap,
     * and none overlaps the ModelType bits from 0x100 upward.
     */
    public enum ImageResize {
        IMAGE_DEFAULT_CONFIG(0x00),
        IMAGE_RESIZE_IMG_224W(0x01),
        IMAGE_RESIZE_IMG_320W(0x02),
        IMAGE_RESIZE_IMG_480W(0x04),
        IMAGE_RESIZE_IMG_640W(0x08),
        IMAGE_RESIZE_IMG_720W(0x10),
        IMAGE_RESIZE_IMG_960W(0x20),
        IMAGE_RESIZE_IMG_1080W(0x40),
        IMAGE_RESIZE_IMG_1280W(0x80);

        int size;

        ImageResize(int size) {
            this.size = size;
        }

        public int getValue() {
            return size;
        }
    }

    /**
     * Values rise 0 to 4 in the order the names go, from debug through error to STM_CLOSE_LOG.
     */
    public enum LogLevel {
        STM_DEBUG(0),
        STM_INFO(1),
        STM_WARNING(2),
        STM_ERROR(3),
        STM_CLOSE_LOG(4);

        int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getValue() {
            return level;
        }
    }
}
