/*
 * Runs scene labeling over gallery photos and videos with an on-device image labeler that only
 * works once a separately installed module is present. onFirstInitialize starts the network
 * component and schedules a delayed runnable. shouldAnalyze lazily builds the labeler through
 * initializeLabeler, which also starts a module-availability check, and then picks the thumbnail
 * size and frame count to request. installModule asks for the module when the network is up, and
 * onModuleInstalled records success and can broadcast an invalidation. analyzeAsync screens
 * dimensions and thumbnails, labels one frame through analyzeFrameAsync or several through a
 * MediaProcessingTask, and always chains a BackgroundTask continuation onto the result. The shared
 * flags labeler, moduleInstalled and installingModule decide which of these calls can proceed.
 */
package com.taltato.gallery.media;

import api.ApiFeature;
import argument.ArgumentChecks;
import callbacks.ResultCallback;
import app.task.CancellationSource;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.MutableRef;
import app.core.ResourceFactory;
import app.entry.callbacks.DispatchRunnable;
import app.event.AppPrefs;
import app.event.ListChangeInfo;
import features.FeatureSet;
import helpers.LabelerFactory;
import app.util.MathUtil;
import app.util.MediaUtils;
import helpers.SceneEventsUtils;
import labeleroptions.LabelerOptions;
import labeleroptions.LabelerOptionsBuilder;
import app.vision.SceneLabeler;
import labelingbase.ImageLabelerClient;
import app.lazy.LazyPreferences;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import app.media2.AnalysisMode;
import app.media2.AnalyzerFailureListener;
import app.media2.AnalyzerTaskHandler;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaAnalyzerEvents;
import app.media2.MediaInfo2;
import app.media2.MediaEvents;
import app.media2.Scene;
import app.media2.SceneEventsRegistry;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import moduleclient.ModuleClientProvider;
import moduleinstall.ModuleApiRequest;
import moduleinstall.ModuleClient;
import moduleinstall.ModuleInstallCall;
import app.network.NetworkManager;
import app.gallery.filter.BackgroundTask;
import app.gallery.filter.MediaProcessingTask;
import app.property.PropertyKey;
import remote.RequestBuilder;
import result.ModuleResult;
import androidx.collection.MutableIntIntMap;
import tasks.ServiceTask;
import app.task.TaskExecutor;
import app.tasks.TaskExecutors;
import app.util.StringFormatter;
import visioncontext.VisionContext;

import android.graphics.Bitmap;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Implements MediaAnalyzer on a BaseComponent, which supplies the handler, the event bus,
 * properties and the component name used for every log tag below.
 */
public final class MLKitMediaContentSceneAnalyzer extends BaseComponent implements MediaAnalyzer {
    /**
     * Stays null until initializeLabeler builds a client, and goes back to null when the
     * module-client steps after creation throw. analyzeFrameAsync and installModule both refuse to
     * work while it is null.
     */
    public SceneLabeler labeler;
    /**
     * In the shown code only onModuleInstalled sets this to true. analyzeFrameAsync and
     * shouldAnalyze both refuse to proceed while it is false.
     */
    public boolean moduleInstalled;
    /**
     * Keeps installModule from sending a second install request while one is pending. It is set
     * before the request is built and cleared here only when building or sending the request
     * throws.
     */
    public boolean installingModule;

    /**
     * Lazily supplies the ExecutorService that initializeLabeler hands to the labeler options, so
     * labeling runs on that executor.
     */
    public final LazyPreferences executorProvider;
    public final MutableIntIntMap lock;
    public final SparseArray properties;
    
    public final LazyComponent setupState;
    /**
     * Lazily supplies the NetworkManager whose connectivity property installModule checks.
     * onFirstInitialize initializes it.
     */
    public final LazyComponent networkState;
    /**
     * Lazily supplies the SceneEventsRegistry that shouldAnalyze uses to skip media already
     * recorded as analyzed.
     */
    public final LazyComponent analysisRecord;

    /**
     * Fixed-order table of Scene values, with Scene.NONE filling several of its slots.
     */
    public final Scene[] labelCategories;
    public final ArrayList pendingItems;

    public final HashSet seenLabels;

    /**
     * Only wires up lazy components and empty collections. No labeler or module work starts until
     * onFirstInitialize or shouldAnalyze runs.
     */
    public MLKitMediaContentSceneAnalyzer() {
        this.executorProvider = new LazyPreferences(new ResourceFactory(13));
        this.lock = new MutableIntIntMap();
        this.properties = new SparseArray<>();
        this.setupState = new LazyComponent(this, MediaEvents.class, null);
        this.networkState = new LazyComponent(this, NetworkManager.class, new AnalyzerTaskHandler(this, 1));
        this.analysisRecord = new LazyComponent(this, SceneEventsRegistry.class, null);
        this.labelCategories = new Scene[]{
                Scene.TEAM, Scene.BONFIRE, Scene.CARTOON_AND_COMIC, Scene.HIMALAYAN, Scene.ICEBERG, Scene.BENTO,
                Scene.NONE, Scene.SINK, Scene.TOY, Scene.STATUE, Scene.CHEESEBURGER, Scene.TRACTOR, Scene.SLED, Scene.AQUARIUM, Scene.CIRCUS, Scene.NONE,
                Scene.SITTING, Scene.BEARD, Scene.BRIDGE, Scene.TIGHTS, Scene.BIRD, Scene.RAFTING, Scene.PARK, Scene.NONE, Scene.FACTORY, Scene.GRADUATION, Scene.PORCELAIN, Scene.TWIG,
                Scene.PETAL, Scene.CUSHION, Scene.SUNGLASSES, Scene.INFRASTRUCTURE, Scene.FERRIS_WHEEL, Scene.POMACENTRIDAE, Scene.WETSUIT, Scene.SHETLAND_SHEEPDOG, Scene.BRIG,
                Scene.WATERCOLOR_PAINT, Scene.COMPETITION, Scene.CLIFF, Scene.BADMINTON, Scene.SAFARI, Scene.BICYCLE, Scene.SPORT_PLACE, Scene.NONE, Scene.BOAT, Scene.SMILE, Scene.SURFBOARD,
                Scene.FAST_FOOD, Scene.SUNRISE_OR_SUNSET, Scene.HOT_DOG, Scene.SHORTS, Scene.BUS, Scene.BULLFIGHTING, Scene.SKY, Scene.GERBIL, Scene.ROCK, Scene.INTERACTION, Scene.DRESS,
                Scene.TOE, Scene.NONE, Scene.BEAR, Scene.EATING, Scene.TOWER, Scene.BRICK, Scene.JUNK, Scene.PERSON, Scene.WINDSURFING, Scene.SWIMWEAR, Scene.ROLLER, Scene.CAMPING,
                Scene.PLAYGROUND, Scene.BATHROOM, Scene.LAUGH, Scene.BALLOON, Scene.CONCERT, Scene.PROM, Scene.CONSTRUCTION, Scene.PRODUCT, Scene.REEF, Scene.PICNIC, Scene.WREATH,
                Scene.WHEELBARROW, Scene.BOXER, Scene.NECKLACE, Scene.BRACELET, Scene.CASINO, Scene.WINDSHIELD, Scene.STAIRS, Scene.COMPUTER,  Scene.COOKWARE_AND_BAKEWARE,
                Scene.MONOCHROME, Scene.CHAIR, Scene.POSTER, Scene.BAR, Scene.SHIPWRECK, Scene.PIER, Scene.COMMUNITY, Scene.CAVING, Scene.CAVE, Scene.TIE, Scene.CABINETRY, Scene.UNDERWATER, Scene.CLOWN,
                Scene.NIGHTCLUB, Scene.CYCLING, Scene.COMET, Scene.MORTARBOARD, Scene.TRACK, Scene.CHRISTMAS, Scene.CHURCH, Scene.CLOCK, Scene.DUDE, Scene.CATTLE, Scene.JUNGLE, Scene.DESK,
                Scene.CURLING, Scene.CUISINE, Scene.CAT, Scene.JUICE, Scene.COUSCOUS, Scene.SCREENSHOT, Scene.CREW, Scene.SKYLINE, Scene.NONE, Scene.STUFFED_TOY, Scene.COOKIE, Scene.TILE,
                Scene.HANUKKAH, Scene.CROCHET, Scene.SKATEBOARDER, Scene.CLIPPER, Scene.NAIL, Scene.COLA, Scene.CUTLERY, Scene.MENU, Scene.NONE, Scene.SARI, Scene.PLUSH, Scene.POCKET, Scene.NEON, Scene.ICICLE,
                Scene.PASTELES, Scene.CHAIN, Scene.DANCING, Scene.DUNE, Scene.SANTA_CLAUS, Scene.THANKSGIVING, Scene.TUXEDO, Scene.MOUTH, Scene.DESSERT, Scene.DINOSAUR, Scene.MUFTI,
                Scene.FIRE, Scene.BEDROOM, Scene.GOGGLES, Scene.DRAGON, Scene.COUCH, Scene.SLEDDING, Scene.CAP, Scene.WHITEBOARD, Scene.HAT, Scene.GELATO, Scene.CAVALIER, Scene.BEANIE,
                Scene.JERSEY, Scene.SCARF, Scene.VACATION, Scene.PITCH, Scene.BLACKBOARD, Scene.DEEJAY, Scene.MONUMENT, Scene.BUMPER, Scene.LONGBOARD, Scene.WATERFOWL, Scene.FLESH, Scene.NET,
                Scene.ICING, Scene.DALMATIAN, Scene.SPEEDBOAT, Scene.TRUNK, Scene.COFFEE, Scene.SOCCER, Scene.RAGDOLL, Scene.FOOD, Scene.STANDING, Scene.FICTION, Scene.FRUIT, Scene.PHO,
                Scene.SPARKLER, Scene.PRESENTATION, Scene.SWING, Scene.CARIN_TERRIER, Scene.FOREST, Scene.FLAG, Scene.FRIGATE, Scene.FOOT, Scene.JACKET, Scene.NONE, Scene.PILLOW,
                Scene.NONE, Scene.BATHING, Scene.GLACIER, Scene.GYMNASTICS, Scene.EAR, Scene.FLORA, Scene.SHELL, Scene.GRANDPARENT, Scene.RUINS, Scene.EYELASH, Scene.BUNK_BED,
                Scene.BALANCE, Scene.BACKPACKING, Scene.HORSE, Scene.GLITTER, Scene.SAUCER, Scene.HAIR, Scene.MINIATURE, Scene.CROWD, Scene.CURTAIN, Scene.ICON, Scene.PIXIE_BOB,
                Scene.HERD, Scene.INSECT, Scene.ICE, Scene.BANGLE, Scene.FLAP, Scene.JEWELLERY, Scene.KNITTING, Scene.CENTREPIECE, Scene.OUTERWEAR, Scene.LOVE,
                Scene.MUSCLE, Scene.MOTORCYCLE, Scene.MONEY, Scene.MOSQUE, Scene.TABLEWARE, Scene.BALLROOM, Scene.KAYAK, Scene.LEISURE, Scene.RECEIPT, Scene.LAKE, Scene.LIGHTHOUSE,
                Scene.BRIDLE, Scene.LEATHER, Scene.HORN, Scene.STRAP, Scene.LEGO, Scene.SCUBA_DIVING, Scene.LEGGINGS, Scene.POOL, Scene.MUSICAL_INSTRUMENT, Scene.MUSICAL,
                Scene.METAL, Scene.MOON, Scene.BLAZER, Scene.WEDDING, Scene.PHONE, Scene.MILITIA, Scene.TABLECLOTH, Scene.PARTY, Scene.NEBULA, Scene.NEWS, Scene.NEWSPAPER,
                Scene.NONE, Scene.PIANO, Scene.PLANT, Scene.PASSPORT, Scene.PENGUIN, Scene.SHIKOKU, Scene.PALACE, Scene.DOILY, Scene.POLO, Scene.PAPER, Scene.POP_MUSIC,
                Scene.SKIFF, Scene.PIZZA, Scene.PET, Scene.QUILTING, Scene.CAGE, Scene.SKATEBOARD, Scene.SURFING, Scene.RUGBY, Scene.LIPSTICK, Scene.RIVER, Scene.RACE,
                Scene.ROWING, Scene.ROAD, Scene.RUNNING, Scene.ROOM, Scene.ROOF, Scene.STAR, Scene.SPORT, Scene.SHOES, Scene.TUBING, Scene.SPACE, Scene.SLEEP,
                Scene.SKIN, Scene.SWIMMING, Scene.SCHOOL, Scene.SUSHI, Scene.LOVESEAT, Scene.SUPERMAN, Scene.COOL, Scene.SKIING, Scene.SUBMARINE, Scene.SONG,
                Scene.CLASS, Scene.SKYSCRAPER, Scene.VOLCANO, Scene.TELEVISION, Scene.REIN, Scene.TATTOO, Scene.TRAIN, Scene.HANDRAIL, Scene.CUP,
                Scene.VEHICLE, Scene.HANDBAG, Scene.LAMPSHADE, Scene.EVENT, Scene.WINE, Scene.WING, Scene.WHEEL, Scene.WAKEBOARDING, Scene.WEB_PAGE,
                Scene.NONE, Scene.NONE, Scene.RANCH, Scene.FISHING, Scene.HEART, Scene.COTTON, Scene.CAPPUCCINO, Scene.BREAD, Scene.SAND, Scene.NONE,
                Scene.MUSEUM, Scene.HELICOPTER, Scene.MOUNTAIN, Scene.DUCK, Scene.SOIL, Scene.TURTLE, Scene.CROCODILE, Scene.MUSICIAN, Scene.SNEAKERS, Scene.WOOL,
                Scene.RING, Scene.SINGER, Scene.CARNIVAL, Scene.SNOWBOARDING, Scene.WATERSKIING, Scene.WALL, Scene.ROCKET, Scene.COUNTERTOP, Scene.BEACH,
                Scene.RAINBOW, Scene.BRANCH, Scene.MOUSTACHE, Scene.GARDEN, Scene.GOWN, Scene.FIELD, Scene.DOG, Scene.SUPERHERO, Scene.FLOWER, Scene.PLACEMAT,
                Scene.SUBWOOFER, Scene.CATHEDRAL, Scene.BUILDING, Scene.AIRPLANE, Scene.FUR, Scene.BULL, Scene.BENCH, Scene.TEMPLE, Scene.BUTTERFLY,
                Scene.MODEL, Scene.MARATHON, Scene.NEEDLEWORK, Scene.KITCHEN, Scene.CASTLE, Scene.AURORA, Scene.LARVA, Scene.RACING, Scene.NONE, Scene.AIRLINER, Scene.DAM,
                Scene.TEXTILE, Scene.GROOM, Scene.FUN, Scene.STEAMING, Scene.VEGETABLE, Scene.UNICYCLE, Scene.JEANS, Scene.FLOWERPOT, Scene.DRAWER, Scene.CAKE, Scene.ARMREST,
                Scene.AVIATION, Scene.NONE, Scene.FOG, Scene.FIREWORKS, Scene.FARM, Scene.SEAL, Scene.SHELF, Scene.BANGS, Scene.LIGHTNING, Scene.VAN, Scene.SPHYNX, Scene.TIRE,
                Scene.DENIM, Scene.PRAIRIE, Scene.SNORKELING, Scene.UMBRELLA, Scene.ASPHALT, Scene.SAILBOAT, Scene.BASSET_HOUND, Scene.PATTERN, Scene.SUPPER, Scene.VEIL,
                Scene.WATERFALL, Scene.NONE, Scene.LUNCH, Scene.ODOMETER, Scene.BABY, Scene.GLASSES, Scene.CAR, Scene.AIRPLANE, Scene.HAND, Scene.RODEO, Scene.CANYON,
                Scene.MEAL, Scene.SOFTBALL, Scene.ALCOHOL, Scene.BRIDE, Scene.SWAMP, Scene.PIE, Scene.BAG, Scene.JOKER, Scene.SUPERVILLAIN, Scene.ARMY, Scene.CANOE, Scene.SELFIE,
                Scene.RICKSHAW, Scene.BARN, Scene.ARCHERY, Scene.AEROSPACE_ENGINEERING, Scene.NONE, Scene.STORM, Scene.HELMET};
        this.pendingItems = new ArrayList();
        this.seenLabels = new HashSet();
    }

	@Override
    public final void onPrepare() {
        AnalysisMode mode = AnalysisMode.BACKGROUND;
    }

    /**
     * Log tag is the component name, the same value each method here passes to
     * TaskUtils.galleryTag.
     */
    public final String getLogTag() {
        return getComponentName();
    }

	@Override
    public final String getName() {
        return "MLKitMediaContentSceneAnalyzer";
    }

	/**
	 * Requires the application context, starts the network component, then posts a
	 * DispatchRunnable to run after 2000 ms plus a random extra below about 1000 ms. For example,
	 * if Math.random() returns 0.4, the runnable fires after about 2400 ms.
	 */
	@Override
    public final void onFirstInitialize() {
        this.requireApplication();
        this.networkState.initialize();
    	this.handler.postDelayed((Runnable) (new DispatchRunnable(16, (Object) this)), (long) (MathUtil.toLong(Math.random() * (double) 1000)) + 2000L);
    }

    /**
     * Labels a single bitmap. The checks run in a fixed order: a missing labeler yields a failed
     * task (logged at error priority 6), a missing module yields a failed task, and an already
     * cancelled token yields a cancelled task (warning priority 5). Only when all three pass is a
     * MediaProcessingTask scheduled under the cancellation token.
     */
    public final Task analyzeFrameAsync(final MediaInfo2 mediaInfo, Bitmap bitmap, final int frameIndex, final CancellationSource cancellationSource) {
        // Reads the field once, so the task below keeps this labeler even if a later failure path
        // sets the field back to null.
        final SceneLabeler currentLabeler = this.labeler;
        if (currentLabeler == null) {
            final String logTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "analyzeFrameAsync, no labeler");
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            return TaskUtils.failedTask(List.class, (Throwable) (new RuntimeException("No labeler.")));
        } else if (!this.moduleInstalled) {
            final String logTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "analyzeFrameAsync, module is not installed yet");
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            return TaskUtils.failedTask(List.class, (Throwable) (new IllegalStateException("Module is not installed yet.")));
        } else if (cancellationSource.cancelled) {
            final String logTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "analyzeFrameAsync, operation has already been cancelled");
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            return TaskUtils.cancelledTask(List.class);
        } else {
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            // The labeler, bitmap and frame index are handed to the processing task, and the token
            // lets the call be cancelled.
            return TaskUtils.callWithToken(List.class, cancellationSource, new MediaProcessingTask(this, currentLabeler, bitmap, frameIndex, mediaInfo, 3));
        }
    }

    /**
     * Idempotent: returns true straight away once a labeler exists. Otherwise it goes through four
     * steps in order: initialize the vision context, build the labeler, get a module client, and
     * register availability listeners. Each failure path sets MediaAnalyzerEvents.IS_READY to TRUE
     * and returns false. Failures after the labeler exists also close it and null the field.
     */
    public final boolean initializeLabeler() {
        if (this.labeler != null) {
            return true;
        }
        try {
            VisionContext.initialize(this.requireApplication());
        } catch (Throwable e) {
            final String logTag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeLabeler, unable to initialize ML Kit context", e);
            // This failure happens before any labeler exists, so there is nothing to close.
            this.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
            return false;
        }

        SceneLabeler newLabeler;
        try {
            // beginSection and endSection sit in try/finally so the trace section is closed on the
            // same thread even when building the labeler throws.
            Trace.beginSection("MKMCSA init labeler");
            try {
                final LabelerOptionsBuilder optionsBuilder = new LabelerOptionsBuilder();
                optionsBuilder.executor = (ExecutorService) this.executorProvider.getValue();
                // The options carry a confidence threshold of 0.85, together with the executor
                // from executorProvider.
                optionsBuilder.setConfidenceThreshold(0.85F);
                newLabeler = LabelerFactory.getClient(new LabelerOptions(optionsBuilder));
            } finally {
                Trace.endSection();
            }
        } catch (Throwable e) {
            final String logTag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeLabeler, unable to initialize image labeler", e);
            this.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
            return false;
        }

        // The field is published before the module client is fetched, because the availability
        // check below reads this.labeler.
        this.labeler = newLabeler;
        String logTag = LogConfig.TAG;
        String componentName = this.getComponentName();
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(componentName), "initializeLabeler, labeler created");
        }

        ModuleClient moduleClient;
        try {
            Trace.beginSection("MKMCSA init module client");
            try {
                moduleClient = ModuleClientProvider.getModuleClient(this.requireApplication());
            } finally {
                Trace.endSection();
            }
        } catch (Throwable e) {
            String errorLogTag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeLabeler, unable to start checking module availability", e);
            // Cleanup for a labeler that exists but cannot be used. Any exception from close is
            // swallowed so the original failure is the one logged, and the field is nulled so the
            // next call rebuilds from scratch.
            SceneLabeler createdLabeler = this.labeler;
            if (createdLabeler != null) {
                try {
                    ((ImageLabelerClient) createdLabeler).close();
                } catch (Throwable ignored) {}
            }

            this.labeler = null;
            this.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
            return false;
        }

        String checkingComponentName = this.getComponentName();
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(checkingComponentName), "initializeLabeler, start checking module availability");
        }

        try {
            // Only starts the check and returns true once the success listener (main executor) and
            // the failure listener are attached. moduleInstalled is not changed in this method, so
            // callers still see false until the result is handled.
            ServiceTask availabilityTask = moduleClient.checkAvailability(this.labeler);
            AnalyzerTaskHandler availabilityHandler = new AnalyzerTaskHandler(this, 2);
            ResultCallback availabilityCallback = new ResultCallback(11, availabilityHandler);
            availabilityTask.addOnSuccessListener(TaskExecutors.MAIN, availabilityCallback);
            availabilityTask.addOnFailureListener(new AnalyzerFailureListener(this, 1));
            return true;
        } catch (Throwable e) {
            String errorLogTag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeLabeler, unable to check module availability", e);
            SceneLabeler createdLabeler = this.labeler;
            if (createdLabeler != null) {
                try {
                    ((ImageLabelerClient) createdLabeler).close();
                } catch (Throwable ignored) {}
            }

            this.labeler = null;
            this.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
            return false;
        }
    }

    /**
     * Does nothing if the module is already installed or an install is in flight. It also returns
     * early, after a warning, when the network property reports disconnected. With no labeler it
     * returns silently without touching installingModule.
     */
    public final void installModule() {
        if (!this.moduleInstalled && !this.installingModule) {
            final NetworkManager network = (NetworkManager) this.networkState.getValue();
            final PropertyKey connectedKey = NetworkManager.PROP_IS_NETWORK_CONNECTED;
            // The property is cast and unboxed as a Boolean, so the network component must have
            // stored a Boolean under this key.
            if (!(Boolean) ((BaseComponent) network).getProperty(connectedKey)) {
                final String logTag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "installModule, network is disconnected");
                return;
            }
            final SceneLabeler currentLabeler = this.labeler;
            if (currentLabeler != null) {
                final String logTag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "installModule, start installing module");
                // Set before any request work, so a reentrant call made while the request is being
                // built already sees an install in progress.
                this.installingModule = true;

                try {
                    ArrayList apis = new ArrayList();
                    apis.add(currentLabeler);
                    // The list always holds the one labeler added just above, so this argument
                    // check passes.
                    ArgumentChecks.checkArgument("APIs must not be empty.", !apis.isEmpty());
                    ModuleClient moduleClient = ModuleClientProvider.getModuleClient(this.requireApplication());
                    ModuleApiRequest request = ModuleApiRequest.create(apis, true);
                    ServiceTask installTask;
                    // When the request carries no APIs, an already-completed ServiceTask holding
                    // ModuleResult(0, false) is used and no service call is made. Otherwise a
                    // request for the LABELING feature, with missing features resolved
                    // automatically, is sent through the module client.
                    if (request.apis.isEmpty()) {
                        ModuleResult result = new ModuleResult(0, false);
                        installTask = new ServiceTask();
                        installTask.setResult(result);
                    } else {
                        RequestBuilder builder = new RequestBuilder();
                        builder.features = new ApiFeature[]{FeatureSet.LABELING};
                        builder.autoResolveMissingFeatures = true;
                        builder.methodKey = 27304;
                        builder.call = new ModuleInstallCall(moduleClient, request, 1);
                        installTask = moduleClient.request(0, builder.build());
                    }

                    AnalyzerTaskHandler installHandler = new AnalyzerTaskHandler(this, 3);
                    ResultCallback installCallback = new ResultCallback(9, installHandler);
                    TaskExecutor mainExecutor = TaskExecutors.MAIN;
                    // Both outcomes are delivered on the main executor, to an AnalyzerTaskHandler
                    // for success and an AnalyzerFailureListener for failure.
                    installTask.addOnSuccessListener(mainExecutor, installCallback);
                    installTask.addOnFailureListener(mainExecutor, new AnalyzerFailureListener(this, 0));
                    return;
                } catch (Throwable e) {
                    String errorLogTag = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag(this.getComponentName()), "installModule, failed to install module", e);
                    // Cleared only on this synchronous failure, so a later installModule call can
                    // try again.
                    this.installingModule = false;
                    return;
                }
            }
        }
    }

    /**
     * Marks the module usable, which unblocks shouldAnalyze and analyzeFrameAsync. When
     * notifyInvalidated is true, it also dispatches MediaAnalyzerEvents.INVALIDATED with
     * ListChangeInfo.EMPTY on the bus.
     */
    public final void onModuleInstalled(final boolean notifyInvalidated) {
        final String logTag = LogConfig.TAG;
        Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "onModuleInstalled");
        this.moduleInstalled = true;
        if (notifyInvalidated) {
            AppPrefs invalidatedEvent = MediaAnalyzerEvents.INVALIDATED;
            ListChangeInfo changeInfo = ListChangeInfo.EMPTY;
            this.bus.dispatch(invalidatedEvent, changeInfo);
        }
    }

	/**
	 * Picks a labeling task by media kind and size, then always chains a BackgroundTask
	 * continuation under the same token. Missing dimensions, or a width or height below 32, give
	 * an already-succeeded task with an empty list, and those still reach the continuation. For
	 * example, a 31x500 image is skipped this way. Missing thumbnails instead return a failed Unit
	 * task directly and bypass the continuation.
	 */
	@Override
    public final Task analyzeAsync(MediaInfo2 mediaInfo, final ThumbnailSource2 thumbnails, final CancellationSource cancellationSource) {
        Size dimensions = MediaUtils.getDimensions(mediaInfo);
        EmptyList emptyList = EmptyList.INSTANCE;
        // Starts as the literal text "null" and is replaced by the formatted message whenever one
        // is produced. Each branch logs it at most once.
        String string = "null";
        Task task;
        if (dimensions == null) {
            final String logTag = LogConfig.TAG;
            final String tag = TaskUtils.galleryTag(this.getComponentName());
            final String formatted = StringFormatter.concat("analyzeMediaAsync, dimension of media ", mediaInfo.getKey(), " is unavailable");
            if (formatted != null) {
                final String text = formatted.toString();
                if (text != null) {
                    string = text;
                }
            }
            Log.println(6, tag, string);
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            task = new Task(List.class, null, TaskState.SUCCEEDED, emptyList, null);
        } else if (dimensions.getWidth() >= 32 && dimensions.getHeight() >= 32) {
            // For ExtendedMediaInfo (called a photo in the log text), only thumbnail frame 0 is
            // labeled, through analyzeFrameAsync.
            if (mediaInfo instanceof ExtendedMediaInfo) {
                Bitmap bitmap;
                if (thumbnails == null || (bitmap = thumbnails.getBitmap(0)) == null) {
                    final String logTag = LogConfig.TAG;
                    final String tag = TaskUtils.galleryTag(this.getComponentName());
                    final String formatted = StringFormatter.concat("analyzeMediaAsync, no thumbnail frame of photo ", mediaInfo.getKey(), " to analyze.");
                    if (formatted != null) {
                        final String text = formatted.toString();
                        if (text != null) {
                            string = text;
                        }
                    }
                    Log.println(6, tag, string);
                    final OwnerTrackingLock sharedLock = Task.sharedLock;
                    return TaskUtils.failedTask(Unit.class, new IllegalArgumentException("No thumbnail frame to analyze."));
                }
                // Frame index 0 is passed on, and the labeler, module and cancellation checks in
                // analyzeFrameAsync still apply.
                task = this.analyzeFrameAsync(mediaInfo, bitmap, 0, cancellationSource);
            } else if (mediaInfo instanceof ExtendedMediaInfo2) {
                if (thumbnails == null) {
                    final String logTag = LogConfig.TAG;
                    final String tag = TaskUtils.galleryTag(this.getComponentName());
                    final String formatted = StringFormatter.concat("analyzeMediaAsync, no thumbnail frames of video ", mediaInfo.getKey(), " to analyze.");
                    if (formatted != null) {
                        final String text = formatted.toString();
                        if (text != null) {
                            string = text;
                        }
                    }
                    Log.println(6, tag, string);
                    final OwnerTrackingLock sharedLock = Task.sharedLock;
                    return TaskUtils.failedTask(Unit.class, new IllegalArgumentException("No thumbnail frame to analyze."));
                }
                int frameCount = thumbnails.getFrameCount();
                Bitmap[] bitmapArray = new Bitmap[frameCount];
                for (int frame = 0; frame < frameCount; frame++) {
                    Bitmap bitmap = thumbnails.getBitmap(frame);
                    if (bitmap == null) {
                        final String logTag = LogConfig.TAG;
                        final String tag = TaskUtils.galleryTag(this.getComponentName());
                        final String formatted = "analyzeMediaAsync, no thumbnail frame [" + frame + "] of video " + mediaInfo.getKey()
                                + " to analyze.";
                        if (formatted != null) {
                            final String text = formatted.toString();
                            if (text != null) {
                                string = text;
                            }
                        }
                        Log.println(6, tag, string);
                        final OwnerTrackingLock sharedLock = Task.sharedLock;
                        return TaskUtils.failedTask(Unit.class, new IllegalArgumentException("No thumbnail frame to analyze."));
                    }
                    bitmapArray[frame] = bitmap;
                }
                final OwnerTrackingLock sharedLock = Task.sharedLock;
                // This bypasses analyzeFrameAsync, so its labeler and module checks do not run on
                // this path. The whole frame array goes to a single processing task.
                task = TaskUtils.callWithToken(List.class, cancellationSource, new MediaProcessingTask(this, bitmapArray, cancellationSource, mediaInfo, frameCount));
            } else {
                // Media of any other type gets the shared cancelled task, which still receives the
                // continuation below.
                task = Task.CANCELLED_TASK;
            }
        } else {
            final String logTag = LogConfig.TAG;
            final String tag = TaskUtils.galleryTag(this.getComponentName());
            final String formatted = "analyzeMediaAsync, skip analyzing media " + mediaInfo.getKey() + " because of small dimension: "
                    + dimensions;
            if (formatted != null) {
                final String text = formatted.toString();
                if (text != null) {
                    string = text;
                }
            }
            Log.println(5, tag, string);
            final OwnerTrackingLock sharedLock = Task.sharedLock;
            task = new Task(List.class, null, TaskState.SUCCEEDED, emptyList, null);
        }

        final BackgroundTask continuation = new BackgroundTask(2, mediaInfo, this);
        final TaskPriority priority = TaskPriority.LOWEST;
        // The continuation gets the media item and this analyzer and produces a Unit result.
        // Because it runs under the same token, cancellation also covers this step.
        return task.continueWithToken(Unit.class, cancellationSource, continuation);
    }

    /**
     * Building the labeler is the first condition, so just asking this question can create the
     * labeler and start the module-availability check. The registry and analyzed-marker lookups
     * run only once the labeler exists and the module is installed. An item passes if either
     * lookup says it is not yet done. On success the method writes its thumbnail requirements into
     * the refs and returns true.
     */
    @Override
    public final boolean shouldAnalyze(MediaInfo2 mediaInfo, MutableRef thumbSizeRef, MutableRef thumbFrameCountRef) {
        if (this.initializeLabeler() && this.moduleInstalled
                && (!SceneEventsUtils.isRecorded((SceneEventsRegistry) this.analysisRecord.getValue(), mediaInfo)
                || !MediaUtils.isAnalyzed(mediaInfo, "mlkmcsa.av", 3))) {
            if (mediaInfo instanceof ExtendedMediaInfo) {
                // Photos ask for one screen-sized thumbnail, and the frame count ref is left
                // unchanged.
                thumbSizeRef.value = ThumbnailSize.SCREEN_INNER;
                return true;
            }
            if (mediaInfo instanceof ExtendedMediaInfo2) {
                final long duration = ((ExtendedMediaInfo2) mediaInfo).getDuration();
                // Videos longer than 300000 are rejected, and the rest ask for embedded
                // thumbnails. For example, a duration of 45000 gives ceil(1.5) = 2, plus one = 3
                // frames. A duration of 300000 gives 11 frames, and a duration of 0 gives 1.
                if (duration <= 300000L) {
                    thumbSizeRef.value = ThumbnailSize.EMBEDDED;
                    // one frame per 30000 units of duration, plus one
                    thumbFrameCountRef.value = MathUtil.toInt((float) Math.ceil((float) duration / 30000L)) + 1;
                    return true;
                }
            }
        }
        // Also reached for media types other than the two handled above, and for videos that are
        // too long.
        return false;
    }
}
