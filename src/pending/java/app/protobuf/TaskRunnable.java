/*
 * Builds request information for an event and hands the event to its owner's dispatcher, or, in
 * the menu form, closes a menu and opens a submenu item; the integer kind picks the path in run
 * and decides how the four Object fields are cast. Kinds 0, 1 and 2 follow one order: write the
 * aggregation or event type into the event's attributes, derive a version string with an NA
 * fallback, copy version fields from the owner, fill a locale list cached per owner class, set the
 * remaining fields, attach the builder and dispatch. Kind 3 repeats that order with the
 * mlkit_vision_internal_vkp builder types and turns every field into a built info object before
 * logging the wrapper. Any other kind runs the menu path, which the four-argument constructor
 * always selects. The locale caches are static; each is built while it is null under its class
 * lock and reused once set.
 */
package app.protobuf;

import app.api.EventType;
import app.api.LoaderComponent;
import app.loader.LoaderLocaleFactory;
import app.loader.Metadata;
import app.loader.MetadataConstants;

import app.logging.Logger;
import app.menu.MenuHost;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import app.menu.MenuState;
import app.model.LocaleFactory;
import app.model.ModelAggregation;
import app.model.ModelComponent;
import app.model.ModelInfo;
import app.modules.EventRecord;
import android.os.LocaleList;
import app.props.ChainedPropertyRef;
import app.util.FieldHolder;
import app.util.LocaleUtils;
import app.util.RequestInfoBuilder;

import android.content.res.Resources;

import com.google.android.gms.internal.mlkit_vision_internal_vkp.F0_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.W_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.Y1_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.a8;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.ea;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.f8;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.fa;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.q0_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.r2_2;
import com.google.android.gms.internal.mlkit_vision_internal_vkp.t0_2;

import mlkit.runtime.RuntimeDefaults;

import java.util.Arrays;
import java.util.Locale;

/**
 * Runnable whose behaviour is chosen by kind: 0 to 3 stamp request info onto an event and dispatch
 * it for different owners, anything else closes a menu and opens a submenu item.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 to 3 for the event paths, anything else for the menu path.
     */
    public final int kind;
    /**
     * Owner for the event kinds (StatsOwner, ModelComponent, LoaderComponent or F0_2) and the
     * MenuHost for the menu path; the event paths call getClass on it, so a null target throws
     * there, while the menu path checks for null.
     */
    public final Object target;
    /**
     * The event being enriched for kinds 0 to 3, or the MenuItemImpl for the menu path.
     */
    public final Object source;
    /**
     * Aggregation type, event type or log event for the event kinds; the MenuBuilder that performs
     * the item action on the menu path.
     */
    public final Object extra;
    /**
     * Event name string for kinds 0 to 3, copied into the builder unchanged; the
     * ChainedPropertyRef holding the MenuState on the menu path.
     */
    public final Object payload;

    /**
     * Stores kind as given with no check, so the caller must pass objects matching that branch's
     * casts; for example kind 0 needs a StatsOwner target, an EventRecord source and an
     * AggregationType extra, and a kind above 3 here reaches the menu path, which casts target to
     * MenuHost.
     */
    public TaskRunnable(Object target, Object source, Enum extra, String payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Menu constructor fixes kind to 4, which falls into the default branch of run.
     */
    public TaskRunnable(ChainedPropertyRef chainedPropertyRef, MenuHost menuHost, MenuItemImpl menuItem, MenuBuilder menuPresenter) {
        kind = 4;
        // Payload holds the ChainedPropertyRef whose menuState is flagged while the host menu
        // closes; extra holds the MenuBuilder that later performs the submenu action.
        this.payload = chainedPropertyRef;
        target = menuHost;
        source = menuItem;
        extra = menuPresenter;
    }

    @Override
    public final void run() {
        // Holds the version put into versionName for kinds 0 to 2; each of those branches assigns
        // it on every path before the builder reads it, including the NA fallback.
        String sdkVersionString;
        // Shared counter for the locale loops; each case runs at most one loop, so starting at
        // zero holds for whichever loop runs.
        int localesSize = 0;
        // Each case ends in return or break, so no branch falls through into the next.
        switch (kind) {
            case 0:
                {
                    StatsOwner owner = (StatsOwner) target;
                    EventRecord event = (EventRecord) source;
                    AggregationType aggregationType = (AggregationType) extra;
                    String eventName = (String) payload;

                    // getClass on owner and attributes fails fast with NullPointerException before
                    // any field is written.
                    owner.getClass();
                    // Attributes must be an AttributeHolder or the cast throws ClassCastException
                    // before anything is written; the aggregation type is set before the request
                    // info is read from the same holder.
                    AttributeHolder attributes = (AttributeHolder) event.attributes;
                    attributes.aggregationType = aggregationType;
                    RequestInfo requestInfo = (RequestInfo) attributes.info;
                    // Only the request info object decides the version; a null info goes straight
                    // to NA.
                    if (requestInfo != null) {
                        int version = BuildConstants.VERSION;
                        sdkVersionString = requestInfo.versionName;
                        // An absent, null or empty version name is reported as NA, never as an
                        // empty string.
                        if (sdkVersionString == null || sdkVersionString.isEmpty()) {
                            sdkVersionString = "NA";
                        }
                    } else {
                        sdkVersionString = "NA";
                    }
                    // A fresh builder per run, so no request info is shared between events, though
                    // the cached locale list inside it is.
                    RequestInfoBuilder requestInfoBuilder = new RequestInfoBuilder();
                    requestInfoBuilder.sdkVersion = owner.sdkVersion;
                    requestInfoBuilder.appVersion = owner.appVersion;
                    // The locale list is built once per class under its class lock so concurrent
                    // runs share a single cached value.
                    synchronized (StatsOwner.class) {
                        if (StatsOwner.cachedLocales == null) {
                            // Reads the system-wide configuration from Resources.getSystem rather
                            // than an application context, so the list follows the device's
                            // locales and needs no Context.
                            LocaleList systemLocales = LocaleUtils.fromConfiguration(Resources.getSystem().getConfiguration());
                            // Starts with room for four tags, so a list of up to four locales
                            // never triggers the growth below.
                            Object[] objects = new Object[4];
                            // Walks the list by index; with five locales, for example, the first
                            // four fill the initial array and the fifth grows it to seven slots.
                            while (localesSize < systemLocales.wrapper.items.size()) {
                                Locale locale = systemLocales.get(localesSize);
                                Logger logger = RuntimeDefaults.DEFAULT_LOGGER;
                                // Stores each locale as its BCP 47 language tag, such as en-US,
                                // rather than as the Locale object.
                                String languageTag = locale.toLanguageTag();
                                languageTag.getClass();
                                int newSize = localesSize + 1;
                                int length = objects.length;
                                if (length < newSize) {
                                    // Grows capacity by half plus one: 4 becomes 7, then 11, 17.
                                    // The fallback doubles the highest bit of the current size
                                    // when that is still short.
                                    int newLength = length + (length >> 1) + 1;
                                    if (newLength < newSize) {
                                        int highestOneBit = Integer.highestOneBit(localesSize);
                                        newLength = highestOneBit + highestOneBit;
                                    }
                                    // A negative length means the int overflowed, so capacity is
                                    // capped at Integer.MAX_VALUE.
                                    if (newLength < 0) {
                                        newLength = Integer.MAX_VALUE;
                                    }
                                    objects = Arrays.copyOf(objects, newLength);
                                }
                                // Only the first localesSize slots hold tags; trailing slots stay
                                // null, which is why the count travels with the array.
                                objects[localesSize] = languageTag;
                                localesSize = newSize;
                            }
                            FilterSetting filterSetting = FilterSettingImpl.DEFAULT;
                            // No system locales yields the shared EMPTY list rather than a new
                            // zero-length one.
                            if (localesSize == 0) {
                                StatsOwner.cachedLocales = FilmstripFragment2.EMPTY;
                            } else {
                                // The count is passed with the array because the array can be
                                // longer than the number of tags, e.g. two tags in a four-slot
                                // array.
                                StatsOwner.cachedLocales = new FilmstripFragment2(localesSize, objects);
                            }
                        }
                    }
                    // The cached list is read after the lock is released; once set, it is the same
                    // object for every StatsOwner run.
                    requestInfoBuilder.locales = StatsOwner.cachedLocales;
                    // Debug mode is always TRUE on this path, whatever the owner or event.
                    requestInfoBuilder.debugMode = Boolean.TRUE;
                    requestInfoBuilder.versionName = sdkVersionString;
                    requestInfoBuilder.eventName = eventName;
                    // A present stored device id wins; otherwise the supplier is called on each
                    // run.
                    requestInfoBuilder.deviceId = owner.deviceId.isPresent() ? (String) owner.deviceId.get() : owner.deviceIdSupplier.get();
                    // Platform is the fixed value 10 on every event path.
                    requestInfoBuilder.platform = 10;
                    requestInfoBuilder.source = owner.sourceKind;
                    event.requestInfo = requestInfoBuilder;
                    // The event is dispatched only after requestInfo is attached, so the
                    // dispatcher receives the complete builder; return ends run here.
                    owner.dispatcher.dispatch(event);
                    return;
                }
            case 1:
                {
                    ModelComponent modelComponent = (ModelComponent) target;
                    EventRecord eventRecord = (EventRecord) source;
                    ModelAggregation modelAggregation = (ModelAggregation) extra;
                    String eventName = (String) payload;

                    modelComponent.getClass();
                    AttributeHolder attributes = (AttributeHolder) eventRecord.attributes;
                    attributes.aggregationType = modelAggregation;
                    // The version name is assigned inside the condition, so when every check
                    // passes sdkVersionString already holds it and the if body is empty; e.g.
                    // versionName "1.2" is kept, while "" becomes NA.
                    ModelInfo modelInfo = (ModelInfo) attributes.info;
                    // Version is used only when model info exists and its name is non-empty; every
                    // other path reports NA.
                    if (modelInfo != null && (sdkVersionString = modelInfo.versionName) != null && !sdkVersionString.isEmpty()) {
                    } else {
                        sdkVersionString = "NA";
                    }
                    RequestInfoBuilder requestInfoBuilder = new RequestInfoBuilder();
                    requestInfoBuilder.sdkVersion = modelComponent.sdkVersion;
                    requestInfoBuilder.appVersion = modelComponent.appVersion;
                    // Same one-time locale caching as case 0, guarded by ModelComponent's class
                    // lock and built through LocaleFactory.
                    synchronized (ModelComponent.class) {
                        // The null check sits inside the lock, so concurrent runs cannot both
                        // build the list while it is still null.
                        if (ModelComponent.cachedLocales == null) {
                            LocaleList systemLocales = LocaleUtils.fromConfiguration(Resources.getSystem().getConfiguration());
                            Object[] objects = new Object[4];
                            while (localesSize < systemLocales.wrapper.items.size()) {
                                Locale locale = systemLocales.get(localesSize);
                                Logger logger = RuntimeDefaults.DEFAULT_LOGGER;
                                String languageTag = locale.toLanguageTag();
                                languageTag.getClass();
                                int newSize = localesSize + 1;
                                int length = objects.length;
                                if (length < newSize) {
                                    int newLength = length + (length >> 1) + 1;
                                    if (newLength < newSize) {
                                        int highestOneBit = Integer.highestOneBit(localesSize);
                                        newLength = highestOneBit + highestOneBit;
                                    }
                                    if (newLength < 0) {
                                        newLength = Integer.MAX_VALUE;
                                    }
                                    objects = Arrays.copyOf(objects, newLength);
                                }
                                objects[localesSize] = languageTag;
                                localesSize = newSize;
                            }
                            // Unlike the StatsOwner path there is no zero-locale special case
                            // here; LocaleFactory.create can receive a count of 0 with the
                            // untouched four-slot array.
                            ModelComponent.cachedLocales = LocaleFactory.create(localesSize, objects);
                        }
                    }
                    requestInfoBuilder.locales = ModelComponent.cachedLocales;
                    requestInfoBuilder.debugMode = Boolean.TRUE;
                    requestInfoBuilder.versionName = sdkVersionString;
                    requestInfoBuilder.eventName = eventName;
                    requestInfoBuilder.deviceId = modelComponent.deviceId.isPresent() ? (String) modelComponent.deviceId.get() : modelComponent.deviceIdSupplier.get();
                    requestInfoBuilder.platform = 10;
                    requestInfoBuilder.source = modelComponent.sourceKind;
                    eventRecord.requestInfo = requestInfoBuilder;
                    // Dispatch follows the requestInfo assignment; break and return behave alike
                    // here because nothing follows the switch.
                    modelComponent.dispatcher.dispatch(eventRecord);
                    break;
                }
            case 2:
                {
                    LoaderComponent loaderComponent = (LoaderComponent) target;
                    EventRecord eventRecord = (EventRecord) source;
                    EventType eventType = (EventType) extra;
                    String eventName = (String) payload;

                    // Here attributes are a FieldHolder: second receives the event type and first
                    // holds the metadata.
                    loaderComponent.getClass();
                    FieldHolder metadataFieldHolder = (FieldHolder) eventRecord.attributes;
                    // The event type is written before the metadata is read, in the same order as
                    // the aggregation write in kinds 0 and 1.
                    metadataFieldHolder.second = eventType;
                    Metadata metadata = (Metadata) metadataFieldHolder.first;
                    if (metadata != null) {
                        int version = MetadataConstants.VERSION;
                        // Same NA rule as kind 0: null metadata, a null name or an empty name all
                        // give NA.
                        sdkVersionString = metadata.versionName;
                        if (sdkVersionString == null || sdkVersionString.isEmpty()) {
                            sdkVersionString = "NA";
                        }
                    } else {
                        sdkVersionString = "NA";
                    }
                    RequestInfoBuilder requestInfoBuilder = new RequestInfoBuilder();
                    requestInfoBuilder.sdkVersion = loaderComponent.sdkVersion;
                    requestInfoBuilder.appVersion = loaderComponent.appVersion;
                    // One-time locale caching under LoaderComponent's class lock, built through
                    // LoaderLocaleFactory.
                    synchronized (LoaderComponent.class) {
                        if (LoaderComponent.cachedLocales == null) {
                            LocaleList systemLocales = LocaleUtils.fromConfiguration(Resources.getSystem().getConfiguration());
                            Object[] objects = new Object[4];
                            while (localesSize < systemLocales.wrapper.items.size()) {
                                Locale locale = systemLocales.get(localesSize);
                                Logger logger = RuntimeDefaults.DEFAULT_LOGGER;
                                String languageTag = locale.toLanguageTag();
                                languageTag.getClass();
                                int newSize = localesSize + 1;
                                int length = objects.length;
                                if (length < newSize) {
                                    int newLength = length + (length >> 1) + 1;
                                    if (newLength < newSize) {
                                        int highestOneBit = Integer.highestOneBit(localesSize);
                                        newLength = highestOneBit + highestOneBit;
                                    }
                                    if (newLength < 0) {
                                        newLength = Integer.MAX_VALUE;
                                    }
                                    objects = Arrays.copyOf(objects, newLength);
                                }
                                objects[localesSize] = languageTag;
                                localesSize = newSize;
                            }
                            // As in kind 1, zero locales still go through the factory, with a
                            // count of 0.
                            LoaderComponent.cachedLocales = LoaderLocaleFactory.create(localesSize, objects);
                        }
                    }
                    requestInfoBuilder.locales = LoaderComponent.cachedLocales;
                    requestInfoBuilder.debugMode = Boolean.TRUE;
                    requestInfoBuilder.versionName = sdkVersionString;
                    requestInfoBuilder.eventName = eventName;
                    // The stored id is preferred; the supplier is called only when deviceId is
                    // absent, so it may run on every dispatch.
                    requestInfoBuilder.deviceId = loaderComponent.deviceId.isPresent() ? (String) loaderComponent.deviceId.get() : loaderComponent.deviceIdSupplier.get();
                    requestInfoBuilder.platform = 10;
                    requestInfoBuilder.source = loaderComponent.sourceKind;
                    eventRecord.requestInfo = requestInfoBuilder;
                    // Dispatch happens after the builder is attached, as in the other kinds.
                    loaderComponent.dispatcher.dispatch(eventRecord);
                    return;
                }
            case 3:
                {
                    F0_2 visionLogger = (F0_2) target;
                    r2_2 eventWrapper = (r2_2) source;
                    q0_2 logEvent = (q0_2) extra;
                    String eventName = (String) payload;
                    // Both null checks come before any write, so a null logger or wrapper throws
                    // before the wrapper's builder is touched.
                    visionLogger.getClass();
                    eventWrapper.getClass();
                    // The event's type value is converted and written into the wrapped builder
                    // before the current info is read back.
                    int convert = MediaTransitionStarter.convert(logEvent.z);
                    Y1_2 builder = (ea) eventWrapper.z;
                    // Every write to a builder's A in this branch is preceded by a call to f on
                    // that builder; a new write should keep that pairing.
                    builder.f();
                    fa.x((fa) builder.A, convert);
                    // Reads the info back through c and u on the wrapper's builder after the
                    // conversion write, so the version check sees that state.
                    W_2 currentInfo = ((fa) ((ea) eventWrapper.z).c()).u();
                    // An empty version string from the built info is reported as NA.
                    String reportedVersion = currentInfo.u().isEmpty() ? "NA" : currentInfo.u();
                    // Values are gathered first in a t0_2 and then copied into a W_2 builder
                    // below.
                    t0_2 builder2 = new t0_2();
                    builder2.a = visionLogger.a;
                    builder2.b = visionLogger.b;
                    // The F0_2 class lock guards the static field i in the same way the other
                    // kinds guard their caches.
                    synchronized (F0_2.class) {
                        if (F0_2.i == null) {
                            LocaleList systemLocales = LocaleUtils.fromConfiguration(Resources.getSystem().getConfiguration());
                            Object[] objects = new Object[4];
                            // The loop runs on i while localesSize tracks the count; both advance
                            // together, so they stay equal.
                            for (int i = 0; i < systemLocales.wrapper.items.size(); i++) {
                                Locale locale = systemLocales.get(i);
                                Logger logger = RuntimeDefaults.DEFAULT_LOGGER;
                                String languageTag = locale.toLanguageTag();
                                languageTag.getClass();
                                int newSize = localesSize + 1;
                                int length = objects.length;
                                if (length < newSize) {
                                    int newLength = length + (length >> 1) + 1;
                                    if (newLength < newSize) {
                                        int highestOneBit = Integer.highestOneBit(localesSize);
                                        newLength = highestOneBit + highestOneBit;
                                    }
                                    if (newLength < 0) {
                                        newLength = Integer.MAX_VALUE;
                                    }
                                    objects = Arrays.copyOf(objects, newLength);
                                }
                                objects[localesSize] = languageTag;
                                localesSize = newSize;
                            }
                            // a8.i receives the count and the array, just like the factories in
                            // the other kinds.
                            F0_2.i = a8.i(localesSize, objects);
                        }
                    }
                    builder2.e = F0_2.i;
                    builder2.g = Boolean.TRUE;
                    builder2.d = reportedVersion;
                    builder2.c = eventName;
                    // Device id comes from visionLogger.f, read with e, when its g check passes;
                    // otherwise it comes from d.a, mirroring the isPresent rule of the other
                    // kinds.
                    builder2.f = visionLogger.f.g() ? (String) visionLogger.f.e() : visionLogger.d.a();
                    // Platform is 10 as on the other paths; the source value comes from
                    // visionLogger.h.
                    builder2.h = 10;
                    builder2.i = visionLogger.h;

                    // The values are copied into locals so the null replacements below change only
                    // the locals, not builder2.
                    String sdkVersion = builder2.a;
                    String appVersion = builder2.b;
                    String name = builder2.c;
                    String modelVersion = builder2.d;
                    f8 locales = builder2.e;
                    String deviceId = builder2.f;
                    Boolean debugMode = builder2.g;
                    Integer platform = builder2.h;
                    Integer sourceKind = builder2.i;
                    // W_2.s supplies a fresh info builder for each run.
                    Y1_2 infoBuilder = W_2.s();
                    // Every null string field is replaced with an empty string before being set,
                    // since the builder receives a value in every case.
                    if (sdkVersion == null) {
                        sdkVersion = "";
                    }
                    infoBuilder.f();
                    W_2.v((W_2) infoBuilder.A, sdkVersion);
                    if (appVersion == null) {
                        appVersion = "";
                    }
                    infoBuilder.f();
                    W_2.G((W_2) infoBuilder.A, appVersion);
                    infoBuilder.f();
                    // H, y and z take only the built object and no value from builder2, so they
                    // run unconditionally between the value writes.
                    W_2.H((W_2) infoBuilder.A);
                    if (name == null) {
                        name = "";
                    }
                    infoBuilder.f();
                    W_2.w((W_2) infoBuilder.A, name);
                    if (modelVersion == null) {
                        modelVersion = "";
                    }
                    infoBuilder.f();
                    W_2.x((W_2) infoBuilder.A, modelVersion);
                    infoBuilder.f();
                    W_2.y((W_2) infoBuilder.A);
                    infoBuilder.f();
                    W_2.z((W_2) infoBuilder.A);
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    infoBuilder.f();
                    W_2.B((W_2) infoBuilder.A, deviceId);
                    // Boolean.TRUE.equals(null) is always false, so this flag is always set to
                    // false.
                    boolean nullEquals = Boolean.TRUE.equals(null);
                    infoBuilder.f();
                    W_2.C((W_2) infoBuilder.A, nullEquals);
                    // Only an exact TRUE counts; debugMode was set to TRUE above, so debugEnabled
                    // is true here.
                    boolean debugEnabled = Boolean.TRUE.equals(debugMode);
                    infoBuilder.f();
                    W_2.D((W_2) infoBuilder.A, debugEnabled);
                    // Missing platform or source values are written as 0.
                    int platformValue = platform == null ? 0 : platform.intValue();
                    infoBuilder.f();
                    W_2.E((W_2) infoBuilder.A, platformValue);
                    int sourceValue = sourceKind != null ? sourceKind.intValue() : 0;
                    infoBuilder.f();
                    W_2.F((W_2) infoBuilder.A, sourceValue);
                    // Locales are set only when present; otherwise the builder leaves that field
                    // unset.
                    if (locales != null) {
                        infoBuilder.f();
                        W_2.A((W_2) infoBuilder.A, locales);
                    }
                    // c builds the info object that is written into the event below.
                    W_2 builtInfo = (W_2) infoBuilder.c();
                    Y1_2 eventBuilder = (ea) eventWrapper.z;
                    eventBuilder.f();
                    // fa.v writes the built info into the same wrapper builder that received the
                    // converted value at the start of this branch.
                    fa.v((fa) eventBuilder.A, builtInfo);
                    // The info must be attached to the wrapper before it is handed to the logger,
                    // or the event goes out without it.
                    visionLogger.c.a(eventWrapper);
                    return;
                }
            default:
                {
                    // A null target is allowed here because the cast passes null through and the
                    // close is skipped; source must not be null, since isEnabled is called on it.
                    MenuHost menuHost = (MenuHost) target;
                    // Menu close is wrapped in isUpdatingMenu true and false so listeners can tell
                    // this close came from an update; a null host skips it.
                    if (menuHost != null) {
                        // The ChainedPropertyRef is only read when a host exists, so a null
                        // payload is tolerated when the host is null.
                        ChainedPropertyRef chainedPropertyRef = (ChainedPropertyRef) payload;
                        ((MenuState) chainedPropertyRef.menuState).isUpdatingMenu = true;
                        menuHost.menu.close(false);
                        ((MenuState) chainedPropertyRef.menuState).isUpdatingMenu = false;
                    }
                    // The item check runs whether or not the host was null and the menu closed.
                    MenuItemImpl menuItem = (MenuItemImpl) source;
                    // The submenu action only runs for an enabled item that has a submenu; the 4
                    // is passed through unchanged as the flag.
                    if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                        ((MenuBuilder) extra).performItemAction(menuItem, null, 4);
                    }
                }
        }
    }
}
