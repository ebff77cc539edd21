/*
 * Builds named threads for the app's executors. The index given at construction chooses the thread
 * name and whether the task is first wrapped in a PriorityRunnable. Each newThread call makes a
 * new, unstarted Thread, and a factory shared by a multi-thread pool gives every worker the same
 * name, so threads of one pool differ only by identity. Threads inherit daemon status and priority
 * from the thread that calls newThread, as the plain Thread constructor does.
 */
package app.core;

import app.media2.PriorityRunnable;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Selects the branch in newThread. ResourceFactory passes 0 through 9 and 12 through 16, and
     * any value below 0 or from 25 upward falls to the default branch.
     */
    public final int index;

    public NamedThreadFactory(int index) {
        this.index = index;
    }

    /**
     * An executor calls this each time it needs a worker and starts the returned thread itself;
     * nothing here starts it.
     */
    @Override
    public final Thread newThread(Runnable r) {
        switch (this.index) {
            // Indexes 0 through 7 hand the runnable straight to the thread, so it runs with no
            // wrapper.
            case 0:
                String workerType = "FPProcessWorker";
                Thread thread = new Thread(r);
                thread.setName(workerType);
                return thread;
            case 1:
                String workerType2 = "Animatable Photo Decoder";
                Thread thread2 = new Thread(r);
                thread2.setName(workerType2);
                return thread2;
            case 2:
                String workerType3 = "Original Bitmap Decoder";
                Thread thread3 = new Thread(r);
                thread3.setName(workerType3);
                return thread3;
            case 3:
                String workerType4 = "MediaSearch";
                Thread thread4 = new Thread(r);
                thread4.setName(workerType4);
                return thread4;
            case 4:
                String workerType5 = "Geocoder";
                Thread thread5 = new Thread(r);
                thread5.setName(workerType5);
                return thread5;
            case 5:
                String workerType6 = "RevGeocodingCache";
                Thread thread6 = new Thread(r);
                thread6.setName(workerType6);
                return thread6;
            case 6:
                String workerType7 = "MediaMetaExtractor";
                Thread thread7 = new Thread(r);
                thread7.setName(workerType7);
                return thread7;
            case 7:
                String workerType8 = "MLKitImageSegmentationProcessor";
                Thread thread8 = new Thread(r);
                thread8.setName(workerType8);
                return thread8;
            // Index 8 wraps the task in PriorityRunnable with argument 0 before the thread runs
            // it. The second argument differs per branch and does not follow the index order: 13
            // passes 5 while 14 passes 4.
            case 8:
                String workerType9 = "MLKitClassifier";
                Runnable wrapped8 = new PriorityRunnable(r, 0);
                Thread thread9 = new Thread(wrapped8);
                thread9.setName(workerType9);
                return thread9;
            case 9:
                String workerType10 = "MMMediaMetadataWorker";
                Thread thread10 = new Thread(r);
                thread10.setName(workerType10);
                return thread10;
            // Indexes 10 through 17 all wrap their task, each with its own PriorityRunnable
            // argument, so threads from these factories never run the bare runnable directly.
            case 10:
                String workerType11 = "mm init";
                Runnable wrapped10 = new PriorityRunnable(r, 1);
                Thread thread11 = new Thread(wrapped10);
                thread11.setName(workerType11);
                return thread11;
            case 11:
                String workerType12 = "mscss";
                Runnable wrapped11 = new PriorityRunnable(r, 2);
                Thread thread12 = new Thread(wrapped11);
                thread12.setName(workerType12);
                return thread12;
            case 12:
                String workerType13 = "MSSync";
                Runnable wrapped12 = new PriorityRunnable(r, 3);
                Thread thread13 = new Thread(wrapped12);
                thread13.setName(workerType13);
                return thread13;
            case 13:
                String workerType14 = "MSMediaFileAccess";
                Runnable wrapped13 = new PriorityRunnable(r, 5);
                Thread thread14 = new Thread(wrapped13);
                thread14.setName(workerType14);
                return thread14;
            case 14:
                String workerType15 = "MSPermCheck";
                Runnable wrapped14 = new PriorityRunnable(r, 4);
                Thread thread15 = new Thread(wrapped14);
                thread15.setName(workerType15);
                return thread15;
            case 15:
                String workerType16 = "BeldatecFaceDetection";
                Runnable wrapped15 = new PriorityRunnable(r, 7);
                Thread thread16 = new Thread(wrapped15);
                thread16.setName(workerType16);
                return thread16;
            case 16:
                String workerType17 = "BeldatecFaceGrouping";
                Runnable wrapped16 = new PriorityRunnable(r, 8);
                Thread thread17 = new Thread(wrapped16);
                thread17.setName(workerType17);
                return thread17;
            case 17:
                String workerType18 = "BeldatecClassifier";
                Runnable wrapped17 = new PriorityRunnable(r, 9);
                Thread thread18 = new Thread(wrapped17);
                thread18.setName(workerType18);
                return thread18;
            // Among indexes 18 and up, only 21 and 22 wrap their task; the rest return plain named
            // threads.
            case 18:
                String workerType19 = "ThumbDecodingDispatcher";
                Thread thread19 = new Thread(r);
                thread19.setName(workerType19);
                return thread19;
            case 19:
                String workerType20 = "VideoThumbDecoder";
                Thread thread20 = new Thread(r);
                thread20.setName(workerType20);
                return thread20;
            case 20:
                String workerType21 = "PhotoThumbDecoder";
                Thread thread21 = new Thread(r);
                thread21.setName(workerType21);
                return thread21;
            case 21:
                String workerType22 = "LargePhotoThumbDecoder";
                Runnable wrapped21 = new PriorityRunnable(r, 10);
                Thread thread22 = new Thread(wrapped21);
                thread22.setName(workerType22);
                return thread22;
            case 22:
                String workerType23 = "VideoPlayerRelease";
                Runnable wrapped22 = new PriorityRunnable(r, 11);
                Thread thread23 = new Thread(wrapped22);
                thread23.setName(workerType23);
                return thread23;
            case 23:
                // Index 23 sets the name through the Thread(Runnable, String) constructor instead
                // of setName, giving the same kind of named, unstarted thread.
                return new Thread(r, "ExoPlayer:AudioTrackReleaseThread");
            case 24:
                String workerType24 = "VideoResRelease";
                Thread thread24 = new Thread(r);
                thread24.setName(workerType24);
                return thread24;
            // Catches every index not listed above, including negative values, so newThread never
            // throws for an unknown index and never returns null.
            default:
                String workerType25 = "VideoResCreate";
                Thread thread25 = new Thread(r);
                thread25.setName(workerType25);
                return thread25;
        }
    }
}
