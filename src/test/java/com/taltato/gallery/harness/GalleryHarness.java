package com.taltato.gallery.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import app.protobuf.Preconditions;
import app.task.ScheduledRunnable;
import app.task.Task;
import com.taltato.gallery.view.FooterBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.mediaproxy.MediaProxyProvider;
import stubs.mediastore.MediaStoreProvider;

/**
 * What the tests and the run command (RunMain) share, inside a Robolectric test: the stand-ins over
 * a copy of a folder of pictures and videos, the app's activities started as the system starts
 * them, and steps like a user's on the window on top (see perform).
 */
public final class GalleryHarness {
    /** Where the media directly in the folder go; each subfolder's go to Pictures/(its name). */
    public static final String CAMERA_PATH = "DCIM/Camera";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activities started, with the top of the deque as the current one. It is pushed in start
     * and popped in finishTop.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final List<String> notes = new ArrayList<>();
    /**
     * Decor views of finished activities, compared by identity, so windows() leaves them out even
     * if WindowManagerGlobal still lists their roots.
     */
    private final Set<View> retired = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The last intent-sender request already granted. getLastIntentSenderRequest keeps answering
     * the same object, so the identity check grants each one only once.
     */
    private ShadowActivity.IntentSenderRequest lastSenderRequest;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * -1 when the activity was not started for a result.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private GalleryHarness() {
    }

    /**
     * Makes volumeRoot the external storage and fills it with copies of mediaFolder's pictures and
     * videos (none if null), registers the media-store stand-in on it (and the proxy app's, if
     * withProxy), grants the permissions the manifest asks for, and keeps osmdroid off the network.
     */
    public static GalleryHarness setUp(File mediaFolder, File volumeRoot, boolean withProxy) throws IOException {
        // mkdirs answers false both on failure and when the directory appeared meanwhile, so the
        // directory is checked first.
        if (!volumeRoot.isDirectory() && !volumeRoot.mkdirs()) {
            throw new IOException("Cannot create " + volumeRoot);
        }
        // Robolectric empties the main looper after each test, but the app's (static) dispatcher of
        // task continuations to the main handler may still count on the post it dropped: post again
        Task.sharedLock.lock();
        try {
            ScheduledRunnable.postNow(Task.Companion.getHandlerDispatchers().get(Preconditions.m()));
        } finally {
            Task.sharedLock.unlock();
        }
        ShadowEnvironment.setExternalStorageDirectory(volumeRoot.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(volumeRoot.toPath());
        if (mediaFolder != null) {
            MediaStoreProvider.copyMediaInto(mediaFolder, volumeRoot, CAMERA_PATH);
            File[] folders = mediaFolder.listFiles(File::isDirectory);
            // listFiles answers null on an I/O error, which is taken as no subfolders. Only direct
            // subfolders are copied, each to its own album.
            for (File folder : folders != null ? folders : new File[0]) {
                MediaStoreProvider.copyMediaInto(folder, volumeRoot, "Pictures/" + folder.getName());
            }
        }
        MediaStoreProvider.setVolumeRoot(volumeRoot);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        GalleryHarness harness = new GalleryHarness();
        Application app = harness.app;
        if (withProxy) {
            shadowOf(app.getPackageManager()).installPackage(MediaProxyProvider.packageInfo());
            Robolectric.buildContentProvider(MediaProxyProvider.class).create(MediaProxyProvider.providerInfo());
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for none.
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed here, so this can only mean the
            // environment is broken.
            throw new IllegalStateException(e);
        }
        Configuration.getInstance().setUserAgentValue(app.getPackageName());
        // The tile cache goes under the app's cache directory.
        Configuration.getInstance().setOsmdroidBasePath(new File(app.getCacheDir(), "osmdroid"));
        return harness;
    }

    /**
     * The tests' pictures, drawn in folder (returned): red.png and blue.png for the camera and
     * Trip/green.png for an album, 64x48, modified an hour apart in that order (green the newest).
     */
    public static File pictures(File folder) throws IOException {
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        String[] names = {"red.png", "blue.png", "Trip/green.png"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Three files give ages of 3, 2 and 1 hours: red is now - 3h, blue now - 2h and green
            // now - 1h.
            file.setLastModified(now - 3_600_000L * (names.length - i));
        }
        return folder;
    }

    /** Runs a client's call on another thread (as a binder thread would) while the main looper runs. */

    public static <T> T fromClient(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The main looper keeps running while the client's call waits on work posted to it. The
        // loop runs at most 500 rounds of 20 ms looper time and 5 ms sleep, that is 10 s on the
        // looper clock and about 2.5 s of real time.
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        if (!task.isDone()) {
            throw new AssertionError("the provider did not answer");
        }
        // Rethrows the call's own exception, wrapped in ExecutionException.
        return task.get();
    }

    /**
     * Starts the manifest's launcher activity (intent null) or the intent's activity, as the system
     * does, and lets it settle as after a step (see perform). Returns what else happened, or "".
     */
    public String launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        ComponentName component = componentOf(intent);
        if (component == null) {
            throw new IllegalArgumentException("No activity of the app answers " + intent);
        }
        // The intent is copied so the caller's stays unchanged. -1 means no result is expected.
        start(new Intent(intent).setComponent(component), -1);
        return afterStep();
    }

    /** Taps the Albums tab's card of that title, scrolling the list down to it. */
    public void openAlbum(String title) {
        View list = view("view_media_set_item_card");
        // view() throws unless a card is shown. The loop climbs from the card to the list that
        // scrolls it.
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            // The i-th shown title is taken to belong to the i-th shown card. The pass ends at the
            // first index view() cannot find.
            for (int i = 0; ; i++) {
                try {
                    if (title.contentEquals(((TextView) view("title#" + i)).getText())) {
                        perform("id:view_media_set_item_card#" + i);
                        return;
                    }
                } catch (IllegalStateException notShown) {
                    break;
                }
            }
            // Up to 10 half-screen scrolls, with a settle after each so the new rows are laid out
            // before the next pass.
            list.scrollBy(0, list.getHeight() / 2);
            settle();
        }
        throw new AssertionError("No album " + title);
    }

    /** The activity on top, or null once the last one has finished. */
    public Activity current() {
        Screen top = screens.peek();
        return top != null ? top.controller.get() : null;
    }

    /**
     * Does one step like a user's on the window on top, then lets the app settle, grants the media
     * store confirmations it asked for, follows the activity it started and goes back from the
     * ones that finished. Steps: id:NAME[#N] (tap the N-th shown view with that id), long:NAME[#N],
     * desc:TEXT (tap the view so described, looking under a footer bar's overflow too), menu:NAME
 (menu item of a shown toolbar, action mode or navigation bar, else the options
     * menu), text:NAME=TEXT (type into that field or the field inside it, then IME action search),
     * type:NAME=TEXT (type only, as before picking a suggestion), swipe:NAME=left|right|up|down (a
     * finger's fling across that view), pinch:NAME=in|out (two fingers closing or spreading on it),
     * double:NAME (double tap), back. Returns what else happened, or "".
     */
    public String perform(String step) {
        if (current() == null) {
            throw new IllegalStateException("No activity of the app is open");
        }
        int colon = step.indexOf(':');
        // A step without a colon, such as "back", is all kind and no argument.
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (kind) {
            case "id":
                tap(view(arg), false);
                break;
            case "long":
                tap(view(arg), true);
                break;
            case "desc":
                openFooterOverflowFor(arg);
                tap(described(arg), false);
                break;
            case "menu":
                clickMenuItem(id(arg));
                break;
            case "text":
            case "type":
                // The argument must hold '=': with indexOf at -1, substring throws.
                int eq = arg.indexOf('=');
                type(view(arg.substring(0, eq)), arg.substring(eq + 1), kind.equals("text"));
                break;
            case "swipe":
                int to = arg.indexOf('=');
                swipe(view(arg.substring(0, to)), arg.substring(to + 1));
                break;
            case "pinch":
                int way = arg.indexOf('=');
                boolean in = arg.substring(way + 1).equals("in");
                if (!in && !arg.substring(way + 1).equals("out")) {
                    throw new IllegalArgumentException("Unknown pinch " + step);
                }
                // Half the finger distance, so "in" brings the fingers from 300 px apart to 80 px,
                // and "out" spreads them from 200 px to 440 px.
                pinch(view(arg.substring(0, way)), in ? 150 : 100, in ? 40 : 220);
                break;
            case "double":
                doubleTap(view(arg));
                break;
            case "back":
                List<View> windows = windows();
                // The top-most window, so a dialog or popup gets back before the activity under
                // it. Down and up are both sent because the framework acts on back at key up.
                View top = windows.get(windows.size() - 1);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
        return afterStep();
    }

    /**
     * Runs the main looper with the clock moving on for about a second, so the app's work comes back;
     * the windows shown draw what was invalidated, as a device's frames do (Robolectric's never draw).
     */
    public static void settle() {
        // 20 rounds of 50 ms give 1 s on the looper clock. The 50 ms real sleeps let the app's
        // background threads progress meanwhile.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View root = WindowManagerGlobal.getInstance().getRootView(name);
                // createBitmap rejects a zero width or height, so roots that are not laid out are
                // skipped.
                if (root.isShown() && root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and stops settling.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Gives the user's consent to the media-store confirmations the current activity asked for
     * (MediaStore.createWriteRequest and the like, sent with startIntentSenderForResult or started
     * with startActivityForResult): the stand-in carries each out and the activity gets RESULT_OK.
     * Returns how many were granted.
     */
    public int grantMediaRequests() {
        Activity activity = current();
        ShadowActivity shadow = shadowOf(activity);
        int granted = 0;
        ShadowActivity.IntentSenderRequest sent = shadow.getLastIntentSenderRequest();
        // Only a RoboIntentSender carries a PendingIntent whose saved intent can be read back.
        if (sent != null && sent != lastSenderRequest && sent.intentSender instanceof RoboIntentSender) {
            lastSenderRequest = sent;
            Intent request = shadowOf(((RoboIntentSender) sent.intentSender).getPendingIntent()).getSavedIntent();
            if (isMediaRequest(request)) {
                MediaStoreProvider.applyRequest(activity, request);
                shadow.callOnActivityResult(sent.requestCode, Activity.RESULT_OK, null);
                granted++;
            }
        }
        // Peeked first, so a started activity that is not a media request stays queued. Each call
        // grants at most one request of each kind, and afterStep calls again.
        ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
        if (started != null && isMediaRequest(started.intent)) {
            shadow.getNextStartedActivityForResult();
            MediaStoreProvider.applyRequest(activity, started.intent);
            shadow.callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
            granted++;
        }
        return granted;
    }

    /** The windows of the current activity, bottom to top: its own, then the dialogs and popups over it. */
    public List<View> windows() {
        View decor = current().getWindow().getDecorView();
        WindowManagerGlobal manager = WindowManagerGlobal.getInstance();
        List<View> windows = new ArrayList<>();
        boolean above = false;
        // Roots come in the order they were added. Once the current decor is met, every later root
        // counts as above it, and activities below are left out.
        for (String name : manager.getViewRootNames()) {
            View root = manager.getRootView(name);
            above |= root == decor;
            // A root of width 0 has not been laid out yet.
            if (above && !retired.contains(root) && root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                windows.add(root);
            }
        }
        // Callers always get at least one window, even when the decor itself is filtered out.
        if (windows.isEmpty()) {
            windows.add(decor);
        }
        return windows;
    }

    /** The views of root that are on screen, depth first (a view off screen is left out with its children). */
    public static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    /** The N-th shown view with the id named NAME in "NAME[#N]", in the top-most window that has one. */
    public View view(String name) {
        int hash = name.indexOf('#');
        // Without "#N" the index is 0. N counts matches within a single window, not across
        // windows.
        int index = hash < 0 ? 0 : Integer.parseInt(name.substring(hash + 1));
        int id = id(hash < 0 ? name : name.substring(0, hash));
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> matches = new ArrayList<>();
            for (View view : shownViews(windows.get(w))) {
                if (view.getId() == id) {
                    matches.add(view);
                }
            }
            if (matches.size() > index) {
                return matches.get(index);
            }
        }
        throw new IllegalStateException("No view with id " + name + " is shown");
    }

    /**
     * A footer bar shows the items it has room for and keeps the others under its overflow, where a
     * user looks next: when no shown view is described as desc, opens the overflow of the shown one.
     */
    private void openFooterOverflowFor(String desc) {
        View overflow = null;
        for (View window : windows()) {
            for (View view : shownViews(window)) {
                // String.valueOf turns a missing description into "null", so views with no
                // description never match anything else.
                if (desc.contentEquals(String.valueOf(view.getContentDescription()))) {
                    return;
                }
                // When several footer bars show an overflow, the last one in window order wins.
                if (view instanceof FooterBar && ((FooterBar) view).overflowView != null && ((FooterBar) view).overflowView.isShown()) {
                    overflow = ((FooterBar) view).overflowView;
                }
            }
        }
        if (overflow != null) {
            tap(overflow, false);
            // Settling lets the overflow's popup window appear before described() looks in it.
            settle();
        }
    }

    /** The first shown view described as desc (a footer bar's items have no id), in the top-most window that has one. */

    public View described(String desc) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (View view : shownViews(windows.get(w))) {
                if (desc.contentEquals(String.valueOf(view.getContentDescription()))) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("No view described as " + desc + " is shown");
    }

    /** The id resource named name, the app's (libraries' included) or else the framework's. */
    public int id(String name) {
        // getIdentifier answers 0 when nothing has that name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("No id named " + name);
        }
        return id;
    }

    /**
     * Media-store confirmations are granted by grantMediaRequests and are never followed as
     * activities.
     */
    public static boolean isMediaRequest(Intent intent) {
        return intent != null && MediaStoreProvider.ACTION_CONFIRM_REQUEST.equals(intent.getAction());
    }

    private String afterStep() {
        // Each round grants a request, follows a started activity or goes back from a finished
        // one. The loop stops at the first round that does none, and after 10 rounds at most.
        for (int round = 0; round < 10; round++) {
            settle();
            // current() is null once the last activity has finished, and then there is no one to
            // grant for.
            if (current() != null && grantMediaRequests() > 0) {
                notes.add("granted a media store request");
            } else if (!followStartedActivity() && !finishTop()) {
                break;
            }
        }
        String text = String.join("; ", notes);
        notes.clear();
        return text;
    }

    /** Goes back from the activity on top if it finished, handing its result to the one below. */
    private boolean finishTop() {
        if (current() == null || !current().isFinishing()) {
            return false;
        }
        Screen done = screens.pop();
        Activity finished = done.controller.get();
        // Retired before destroy, so windows() no longer offers its decor even if the root stays
        // listed.
        retired.add(finished.getWindow().getDecorView());
        done.controller.pause().stop().destroy();
        notes.add(finished.getClass().getSimpleName() + " finished");
        Screen below = screens.peek();
        if (below != null) {
            // The activity below restarts, then gets the result, then resumes, since on a device
            // onActivityResult comes before onResume.
            below.controller.restart();
            if (done.requestCode >= 0) {
                shadowOf(below.controller.get()).callOnActivityResult(done.requestCode,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            below.controller.resume();
        }
        return true;
    }

    private boolean followStartedActivity() {
        // Keyed by identity: an intent started for a result is found again as the same object in
        // the started-activities queue.
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(r.intent, r.requestCode);
        }
        Intent next = null;
        ComponentName nextComponent = null;
        // Both queues are drained on every call. Only the first in-app activity is followed and
        // any further ones are dropped. Out-of-app ones are noted, and media requests are skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = isMediaRequest(intent) ? null : componentOf(intent);
            if (next == null && component != null) {
                next = intent;
                nextComponent = component;
            } else if (!isMediaRequest(intent) && component == null) {
                notes.add("started outside the app: " + intent);
            }
        }
        if (next != null) {
            Integer requestCode = requestCodes.get(next);
            start(new Intent(next).setComponent(nextComponent), requestCode != null ? requestCode : -1);
        }
        return next != null;
    }

    private ComponentName componentOf(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // resolveActivity answers null when no activity answers the intent.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info != null ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name) : null;
        }
        // Activities of other packages answer null, and callers treat them as outside the app.
        return component != null && component.getPackageName().equals(app.getPackageName()) ? component : null;
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            // The activity class is loaded by name, so it must be built into the test classpath.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The activity " + intent.getComponent().getClassName() + " is not built", e);
        }
        // The one below pauses first, the new one is created and resumed, and only then does the
        // one below stop, in the order the system uses.
        Screen below = screens.peek();
        if (below != null) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.push(new Screen(controller, requestCode));
        View decor = controller.get().getWindow().getDecorView();
        // Called on every layout of the decor, so a MapView added later, such as by a fragment, is
        // still kept off the data connection.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> keepMapsOffline(decor));
        controller.setup();
        if (below != null) {
            below.controller.stop();
        }
        notes.add("started " + type.getSimpleName());
    }

    private static void keepMapsOffline(View root) {
        if (root instanceof MapView) {
            ((MapView) root).setUseDataConnection(false);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                keepMapsOffline(group.getChildAt(i));
            }
        }
    }

    private static void collect(View view, List<View> out) {
        // getGlobalVisibleRect answers false for a view clipped entirely off screen. Such a view
        // is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** performClick / performLongClick where a listener waits for it, else a touch at the view's centre. */
    private static void tap(View view, boolean longPress) {
        View target = view;
        // Climbs to the nearest ancestor that takes the click, as a touch would reach it. It stops
        // at the root, whose parent is not a View.
        while (!(longPress ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // A click handled only by touch code, such as a list's item touch listener, has no
        // listener for performClick. That case falls through to a real touch.
        if (longPress ? target.isLongClickable() && target.performLongClick() : target.hasOnClickListeners() && target.performClick()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A long press holds the finger 100 ms past the long-press timeout, and a tap holds it for
        // 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger's fling across view towards direction (left, right, up or down): down at 75% of the
     * view's extent, five moves 10 ms apart to 25%, up there.
     */
    public static void swipe(View view, String direction) {
        int dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
        int dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        // An unknown direction leaves both dx and dy at 0. A known one sets exactly one of them.
        if (dx == dy) {
            throw new IllegalArgumentException("Unknown direction " + direction);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a 200 px wide view swiped left, dx = -1 and x starts at 150 (75%). stepX is -20, so
        // after five moves x is 50 (25%).
        float x = at[0] + view.getWidth() * (0.5f - dx * 0.25f), y = at[1] + view.getHeight() * (0.5f - dy * 0.25f);
        float stepX = view.getWidth() * dx * 0.1f, stepY = view.getHeight() * dy * 0.1f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + i * stepX, y + i * stepY, 0));
        }
    }

    /** Two fingers on view's centre, one above the other, their distance going from 2 x from to 2 x to in ten moves. */
    public static void pinch(View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, x, y, from, 1));
        // The second finger goes down as pointer index 1, carried in the action's pointer-index
        // bits.
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from, 2));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The half distance moves linearly: for "in" it goes 150, 139, 128, and so on down to
            // 40 at step 10.
            root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10, 2));
        }
        // Pointer index 1 lifts first, then finger 0 ends the gesture alone.
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to, 2));
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, x, y, to, 1));
    }

    private static MotionEvent fingers(long down, int action, float x, float y, float half, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            // Finger 0 sits half the distance above the centre and finger 1 the same distance
            // below it.
            coords[i].y = i == 0 ? y - half : y + half;
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two taps at view's centre, 60 ms apart. */
    public static void doubleTap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The down is held 30 ms. The 60 ms before the next down stays well inside the
            // framework's double-tap timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    private void clickMenuItem(int id) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (View view : shownViews(windows.get(w))) {
                Menu menu = menuOf(view);
                if (menu != null && menu.findItem(id) != null) {
                    menu.performIdentifierAction(id, 0);
                    return;
                }
            }
        }
        // With no shown view's menu holding the item, ShadowActivity tries the options menu, and
        // it answers false when that has no such item either.
        if (!shadowOf(current()).clickMenuItem(id)) {
            throw new IllegalStateException("No menu item " + app.getResources().getResourceEntryName(id) + " answers");
        }
    }

    private static Menu menuOf(View view) {
        try {
            // getMethod finds only public methods. Any view with a public getMenu answering a Menu
            // counts, such as a toolbar or a navigation bar.
            Method getMenu = view.getClass().getMethod("getMenu");
            return Menu.class.isAssignableFrom(getMenu.getReturnType()) ? (Menu) getMenu.invoke(view) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void type(View view, String text, boolean search) {
        // A TextView is typed into directly. Otherwise the first shown EditText inside the view is
        // used.
        TextView field = view instanceof TextView ? (TextView) view : null;
        if (field == null && view instanceof ViewGroup) {
            for (View child : shownViews(view)) {
                if (child instanceof EditText) {
                    field = (TextView) child;
                    break;
                }
            }
        }
        if (field == null) {
            throw new IllegalStateException("No text field in " + view);
        }
        // As a user's tap on it: the field's window is the one in front (window focus) and the field takes the focus.
        if (!field.hasWindowFocus()) {
            field.getViewRootImpl().windowFocusChanged(true);
            // Idling delivers the focus change the window posts before the field asks for focus.
            shadowOf(Looper.getMainLooper()).idle();
        }
        field.requestFocus();
        // setText notifies the field's text watchers, which is what starts filtering and
        // suggestions.
        field.setText(text);
        if (search) {
            // Sent as the IME's search key would be, after the text is in place.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }
}
