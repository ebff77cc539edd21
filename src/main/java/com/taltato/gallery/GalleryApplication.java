/*
 * Acts as the process-wide hub that components and receivers reach through the static instance
 * field. onCreate runs initialize, which resets pools, turns debug logging off, reads the
 * orientation and first locale, sets the pre-installed flag and registers the activity tracker and
 * a time-zone receiver. It then creates the permission, media, thumbnail, analysis, location and
 * search components before handing itself to AppInstanceHelper. getComponent maps a type to one of
 * those fields, building several others lazily on first request. Property values and observers
 * live in a PropertyStore, while one-shot events go through eventBus; the locale value alone is
 * kept in a plain field.
 */
package com.taltato.gallery;

import app.util.AppInstanceHelper;
import app.util.FaceManagerFactory;
import app.util.FileExportManagerFactory;
import app.util.MediaManagerFactory;
import app.util.MediaSetPool;
import app.util.PermissionManagerFactory;
import app.util.PowerManagerFactory;
import app.util.RequestFactory;
import app.util.SystemSettingsFactory;
import app.util.ThumbnailManagerFactory;

import app.naming.NameGenerator;

import app.protobuf.ObjectPools;

import app.core.ActivityTracker;
import app.task.ScheduledRunnable;
import app.core.AudioSettingsHolder;
import app.core.BaseComponent;
import app.core.DeviceStateSource;
import app.core.PermissionFlagsSource;
import app.core.SystemEventReceiver;
import app.core.TripleDispatcher;

import app.event.AppPrefs;
import app.event.EventDispatcher;
import app.event.MediaSetListSource;
import app.event.Subscription;

import app.location.LocationManager;

import app.media2.AnalysisStateHolder;
import app.media2.FaceManager;
import app.media2.MediaAnalysisFactory;
import app.media2.MediaEvents;
import app.media2.MediaInfoHelper;
import app.media2.MediaSetState;
import app.media2.SceneEventsRegistry;

import app.property.PropertyKey;
import app.property.PropertyOwner;
import app.property.PropertyStore;

import com.taltato.gallery.activity.BaseActivity;

import com.taltato.gallery.location.LocationManagerImpl;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSearchDataProvider;
import com.taltato.gallery.media.SceneManagerImpl;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.taltato.gallery.net.NetworkManagerImpl;

import app.core.ApplicationJob;
import app.task.Condition;
import app.task.HandlerProvider;
import app.task.TraceFlag;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import mlkit.runtime.ModuleHelper;

import app.util.StringFormatter;

import app.network.NetworkManager;

import app.collection.CalendarDate;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import app.protobuf.Preconditions;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.icu.util.TimeZone;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;

import java.io.Closeable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

// 应用入口与全局单例
//
//   - 按类型提供应用级组件 (getComponent)
//   - 维护全局属性值 (方向、日期、语言、时区、Activity 数量等)
//   - 分发应用级事件，持有主线程 Handler
//
public final class GalleryApplication extends Application
        implements MediaSetListSource, HandlerProvider, PropertyOwner, Condition {

    /**
     * Both broadcast receivers read this and return early while it is null; volatile makes a write
     * from any thread visible to them.
     */
    public static volatile GalleryApplication instance;
    /**
     * Event keys are built once in the static block from this class and a name;
     * ChooserBroadcastReceiver raises this one with a ComponentKey.
     */
    public static final AppPrefs componentSelectedInChooserEvent;
    public static final AppPrefs focusGotEvent;
    public static final PropertyKey configurationOrientationProperty;
    public static final PropertyKey dateOfTodayProperty;
    public static final PropertyKey localeProperty;
    public static final PropertyKey timeZoneProperty;
    public static final PropertyKey resumedActivityCountProperty;
    public static final PropertyKey startedActivityCountProperty;
    public static final Object instanceLock;
    public static final AtomicInteger nextId;
    public static final AtomicInteger nextRequestCode;

    /**
     * Set to true in initialize when MANAGE_MEDIA is granted; otherwise it stays false.
     */
    public boolean isPreInstalled;
    /**
     * ExternalCommandReceiver reads this and acts only when it holds an EntryActivity.
     */
    public BaseActivity currentActivity;
    /**
     * Backs FaceManager requests; getComponent fills it on first use from FaceManagerFactory, or
     * from RequestFactory when the device is not supported.
     */
    public BaseComponent primaryComponent;
    /**
     * File export, network, power, scene and system-settings managers are created lazily by
     * getComponent; location, media analysis, media, search, permission and thumbnail managers are
     * assigned in onCreate.
     */
    public FileExportManagerImpl fileExportManager;
    public LocationManagerImpl locationManager;
    public MediaAnalysisManagerImpl mediaAnalysisManager;
    public MediaManagerImpl mediaManager;
    public MediaSearchDataProvider mediaSearchDataProvider;
    public NetworkManagerImpl networkManager;
    public PermissionManagerImpl permissionManager;
    public PowerManagerImpl powerManager;
    public SceneManagerImpl sceneManager;
    public SystemSettingsManagerImpl systemSettingsManager;
    public ThumbnailManagerImpl thumbnailManager;
    public ScheduledRunnable appLifecycle;
    /**
     * Carries one-shot events such as focusGotEvent; subscribe and the chooser receiver both go
     * through it.
     */
    public final EventDispatcher eventBus = new EventDispatcher(this);
    /**
     * Starts from the system default and is replaced, in initialize and onConfigurationChanged, by
     * the first configured locale, or by ENGLISH when the list is empty.
     */
    public Locale locale = Locale.getDefault();
    /**
     * getProperty reads every key from this store except localeProperty.
     */
    public final PropertyStore propertyStore = new PropertyStore(this, new TripleDispatcher(1, this));
    public final PlainList observers = new PlainList();
    public final PlainList configurationObservers = new PlainList();
    /**
     * The started activities, oldest first: ActivityTracker adds and removes them, and the date
     * check runs while the list is not empty.
     */
    public final PlainList callbacks = new PlainList();
    /**
     * The main-thread Handler, assigned in the constructor so getHandler works as soon as the
     * instance exists.
     */
    public final Handler handler;

    static {
        componentSelectedInChooserEvent = new AppPrefs(GalleryApplication.class, "ComponentSelectedInChooser");
        focusGotEvent = new AppPrefs(GalleryApplication.class, "FocusGot");
        // One boxed zero serves as the default of the orientation key and of both activity-count
        // keys.
        Integer zero = 0;
        configurationOrientationProperty = new PropertyKey(GalleryApplication.class, "ConfigurationOrientation", zero, 48);
        // The date and time-zone defaults are taken once, when the class loads.
        dateOfTodayProperty = new PropertyKey(GalleryApplication.class, "DateOfToday", CalendarDate.getTodayDate(), 48);
        // The Locale key's default is ENGLISH, but getProperty answers this key from the locale
        // field, not from the store.
        localeProperty = new PropertyKey(GalleryApplication.class, "Locale", Locale.ENGLISH, 48);
        timeZoneProperty = new PropertyKey(GalleryApplication.class, "TimeZone", TimeZone.getDefault(), 48);
        resumedActivityCountProperty = new PropertyKey(GalleryApplication.class, "ResumedActivityCount", zero, 48);
        startedActivityCountProperty = new PropertyKey(GalleryApplication.class, "StartedActivityCount", zero, 48);
        instanceLock = new Object();
        // nextId starts at 1 and nextRequestCode at 1000; AtomicInteger lets callers on any thread
        // draw distinct values.
        nextId = new AtomicInteger(1);
        nextRequestCode = new AtomicInteger(1000);
    }

    // The statics above under the names other classes read.
    /** {@link #componentSelectedInChooserEvent}; its readers only make sure the statics are set up. */
    public static final AppPrefs prefs = componentSelectedInChooserEvent;
    public static final AppPrefs appPrefs = componentSelectedInChooserEvent;
    public static final AtomicInteger requestCodeCounter = nextRequestCode;
    public static final PropertyKey todayProperty = dateOfTodayProperty;
    public static final PropertyKey configurationState = dateOfTodayProperty;
    public static final PropertyKey uiState = timeZoneProperty;
    /** Whether the application is in the foreground: the number of started activities. */
    public static final PropertyKey STATE = startedActivityCountProperty;
    /**
     * STATE and ACTIVE_COUNT are the same key object as startedActivityCountProperty, so observing
     * either one sees the same changes.
     */
    public static final PropertyKey ACTIVE_COUNT = startedActivityCountProperty;

    public GalleryApplication() {
        this.handler = Preconditions.createMainHandler();
        AppInstanceHelper.ensureStatusInitialized();
        Trace.beginSection("Application.Start");
        AppInstanceHelper.ensureStatusInitialized();
        Log.println(5, TaskUtils.galleryTag("Application"), "Start");
    }

    /** The started activities ({@link #callbacks}), as the activities read them. */
    public PlainList getStartedActivities() {
        return this.callbacks;
    }

    /** The activity that last got the window focus ({@link #currentActivity}). */
    public BaseActivity getFocusedActivity() {
        return this.currentActivity;
    }

    /**
     * Replaces the activity that ExternalCommandReceiver reads; passing null makes both HDR
     * commands fail with "Entry activity not found".
     */
    public void setFocusedActivity(BaseActivity activity) {
        this.currentActivity = activity;
    }

    /** 获取应用的 Handler */
    @Override
    public Handler getHandler() {
        return this.handler;
    }

    /** 判断是否在主线程 */
    @Override
    public boolean test() {
        // True only when called on the main looper's thread.
        return Looper.getMainLooper().isCurrentThread();
    }

    /** 根据组件类型获取对应的组件实例（部分组件懒加载） */
    public <T> T getComponent(Class<T> componentType) {
        // Types are matched with equals, not isAssignableFrom, so only the exact listed Class
        // objects resolve.
        Preconditions.requireNonNull(componentType, "componentType");
        Preconditions.checkInitialized(this);

        BaseComponent component = null;
        // Whichever FaceManager implementation is built first is cached; later calls return it
        // without checking support again.
        if (componentType.equals(FaceManager.class)) {
            if (primaryComponent == null) {
                // 设备支持时使用 FaceManagerFactory，否则使用 RequestFactory
                if (FaceManagerFactory.isSupported(this)) {
                    primaryComponent = FaceManagerFactory.create(this);
                } else {
                    primaryComponent = RequestFactory.buildRequest(this);
                }
            }
            component = primaryComponent;
        } else if (componentType.equals(FileExportManagerImpl.class)) {
            // Lazy pattern: read into a local, build on null, then store, so a second request
            // returns the same instance.
            FileExportManagerImpl fileExportManagerInst = fileExportManager;
            if (fileExportManagerInst == null) {
                fileExportManagerInst = FileExportManagerFactory.create(this);
                fileExportManager = fileExportManagerInst;
            }
            component = fileExportManagerInst;
        } else if (componentType.equals(LocationManager.class)) {
            // Fields assigned in onCreate are returned as they are; if requested before that, they
            // are null and the lookup throws below.
            component = locationManager;
        } else if (componentType.equals(AnalysisStateHolder.class)) {
            component = mediaAnalysisManager;
        } else if (componentType.equals(MediaEvents.class)) {
            component = mediaManager;
        } else if (componentType.equals(MediaSearchDataProvider.class)) {
            component = mediaSearchDataProvider;
        } else if (componentType.equals(NetworkManager.class)) {
            NetworkManagerImpl networkManagerInst = networkManager;
            if (networkManagerInst == null) {
                networkManagerInst = NameGenerator.createNetworkManager(this);
                networkManager = networkManagerInst;
            }
            component = networkManagerInst;
        } else if (componentType.equals(PermissionFlagsSource.class)) {
            component = permissionManager;
        } else if (componentType.equals(DeviceStateSource.class)) {
            PowerManagerImpl powerManagerInst = powerManager;
            if (powerManagerInst == null) {
                powerManagerInst = PowerManagerFactory.create(this);
                powerManager = powerManagerInst;
            }
            component = powerManagerInst;
        } else if (componentType.equals(SceneEventsRegistry.class)) {
            SceneManagerImpl sceneManagerInst = sceneManager;
            if (sceneManagerInst == null) {
                sceneManagerInst = MediaInfoHelper.createSceneManager(this);
                sceneManager = sceneManagerInst;
            }
            component = sceneManagerInst;
        } else if (componentType.equals(AudioSettingsHolder.class)) {
            SystemSettingsManagerImpl systemSettingsManagerInst = systemSettingsManager;
            if (systemSettingsManagerInst == null) {
                systemSettingsManagerInst = SystemSettingsFactory.create(this);
                systemSettingsManager = systemSettingsManagerInst;
            }
            component = systemSettingsManagerInst;
        } else if (componentType.equals(MediaSetState.class)) {
            component = thumbnailManager;
        }

        // Example: getComponent(LocationManager.class) before onCreate assigns locationManager
        // throws RuntimeException "Application-level component LocationManager not found."; an
        // unlisted type gives the same message with its own simple name.
        if (component == null) {
            throw new RuntimeException(StringFormatter.concat(
                "Application-level component ",
                componentType.getSimpleName(),
                " not found."
            ));
        }
        // Unchecked cast: the result is typed by the caller's Class argument and is not verified
        // here.
        return (T) component;
    }

    /**
     * Runs at the start of onCreate, before any component is created.
     */
    public void initialize() {
        // 重置计数
        ObjectPools.resetListCounter();
        ObjectPools.resetMapCounter();
        ObjectPools.resetSetCounter();
        MediaSetPool.warmUpPool();
        // 关闭调试日志
        LogConfig.setLogging(false, false);
        // Debug logging is forced off, so LogConfig.debugEnabled branches, such as the verbose
        // chooser log and the pre-installed log below, stay silent.
        LogConfig.debugEnabled = false;
        ModuleHelper.initThreadMonitor(this);
        ModuleHelper.enableThreadMonitor();
        ModuleHelper.startMonitoring();

        // 初始化配置等信息
        Integer orientation = getResources().getConfiguration().orientation;
        setProperty(configurationOrientationProperty, orientation);
        LocaleList locales = getResources().getConfiguration().getLocales();
        // Only the first locale in the list counts; an empty list falls back to ENGLISH.
        locale = locales.size() > 0 ? locales.get(0) : Locale.ENGLISH;

        appLifecycle = new ScheduledRunnable(this, new ApplicationJob(this, 0));

        // 拥有媒体管理权限时视为预装应用
        if (checkSelfPermission("android.permission.MANAGE_MEDIA") == PackageManager.PERMISSION_GRANTED) {
            isPreInstalled = true;
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag("Application"), "This is a pre-installed application");
            }
        } else {
            Log.println(5, TaskUtils.galleryTag("Application"), "This is not a pre-installed application");
        }

        // 调用系统初始化
        super.onCreate();
        // 注册生命周期回调
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        // 监听时区变化广播
        registerReceiver(new SystemEventReceiver(0, this), new IntentFilter("android.intent.action.TIMEZONE_CHANGED"));
    }

    /** 设置属性值 */
    public void setProperty(PropertyKey property, Object value) {
        // Writes through putValue, whereas setPropertyValue uses setValue; both reject a null key.
        Preconditions.requireNonNull(property, "property");
        propertyStore.putValue(property, value);
    }

    /** 获取属性值 */
    @Override
    public Object getProperty(PropertyKey property) {
        Preconditions.requireNonNull(property, "property");
        // Because the locale comes from the field, a value stored under localeProperty through
        // setProperty is never returned here.
        if (property.equals(localeProperty)) {
            return this.locale;
        }
        return this.propertyStore.getValue(property);
    }

    /** 设置属性值 */
    @Override
    public void setPropertyValue(PropertyKey property, Object value) {
        Preconditions.requireNonNull(property, "property");
        this.propertyStore.setValue(property, value);
    }

    /** {@link #bindProperty} under the name the media manager calls. */
    public Subscription addPropertyChangedHandler(PropertyKey property, Function4 callback) {
        return bindProperty(property, callback);
    }

    /** 订阅事件 */
    @Override
    public Closeable subscribe(AppPrefs event, Function2 callback) {
        Preconditions.requireNonNull(event, "event");
        // PermissionManagerImpl keeps the returned Closeable and closes it on detach.
        return eventBus.subscribe(event, callback);
    }

    /** 绑定属性变化 */
    @Override
    public Subscription bindProperty(PropertyKey property, Function4 callback) {
        Preconditions.requireNonNull(property, "property");
        // Observers of localeProperty are reached through dispatchAccess in
        // onConfigurationChanged, since the locale value itself is never written to the store.
        return this.propertyStore.addObserver(property, callback);
    }

    /** 配置变更回调：更新方向属性，语言变化时通知 locale 属性 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Preconditions.requireNonNull(newConfig, "newConfig");
        // 更新配置 property
        Integer configOrientation = newConfig.orientation;
        // The orientation is written before super.onConfigurationChanged runs.
        setProperty(configurationOrientationProperty, configOrientation);
        super.onConfigurationChanged(newConfig);

        // 同时校验语言选项
        Locale oldLocale = this.locale;
        // The new locale is read from the resources' configuration rather than from newConfig.
        LocaleList locales = this.getResources().getConfiguration().getLocales();
        Locale newLocale = locales.size() > 0 ? locales.get(0) : Locale.ENGLISH;
        this.locale = newLocale;
        // Example: switching the first system language from en_US to fr_FR hands observers the
        // pair (en_US, fr_FR); a change that keeps the same first locale dispatches nothing.
        if (!Preconditions.equal(oldLocale, newLocale)) {
            // 通知到对应的 property 上
            Trace.beginSection("APP PROP_LOCALE changed");
            try {
                PropertyKey localeKey = localeProperty;
                Locale currentLocale = this.locale;
                Preconditions.requireNonNull(localeKey, "property");
                // The store only dispatches the old and new values; the value itself stays in the
                // locale field.
                this.propertyStore.dispatchAccess(localeKey, oldLocale, currentLocale);
            } finally {
                Trace.endSection();
            }
        }
    }

    /** 创建回调 */
    @Override
    public void onCreate() {
        AppInstanceHelper.ensureStatusInitialized();
        Trace.beginSection("Application.onCreate");
        try {
            AppInstanceHelper.ensureStatusInitialized();
            Log.println(5, TaskUtils.galleryTag("Application"), "onCreate");
            TraceFlag.enable();

            // 初始化
            initialize();

            // 创建各应用级组件
            permissionManager = PermissionManagerFactory.create(this);
            mediaManager = MediaManagerFactory.create(this);
            thumbnailManager = ThumbnailManagerFactory.create(this);
            mediaAnalysisManager = MediaAnalysisFactory.create(this);
            locationManager = ModuleHelper.createLocationManager(this);
            mediaSearchDataProvider = MediaInfoHelper.createSearchDataProvider(this);

            // 记录 app 到 AppInstanceHelper
            AppInstanceHelper.setApplication(this);
        } finally {
            Trace.endSection();
        }
    }
}
