/*
 * Runs the gallery app once inside Robolectric and records what it shows after each step. main
 * hands the nested Run class to JUnit, because only a test runner can set up the Android
 * environment. Run clears the output folder, sets up GalleryHarness, launches the intent built by
 * intent(), then performs the comma-separated steps in order. After the launch and after each
 * step, save draws the open windows and lists their views through describe. The loop stops early
 * once the app has no activity left.
 */
package com.taltato.gallery.harness;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (the README's run command): inside Robolectric, the stand-ins over a copy of
 * the folder -Dgallery.media, the manifest's launcher activity or the intent of -Dgallery.activity,
 * .action, .data, .type and .extras, then the steps of -Dgallery.taps (see GalleryHarness.perform).
 * After the start and after each step it writes step-NN.png (screenshot) and step-NN.txt (the views
 * shown, one a line) under -Dgallery.out (target/run) and prints one line.
 */
public class RunMain {
    public static void main(String[] args) {
        // JUnit collects any exception thrown by Run into the Result instead of letting it escape,
        // so its stack trace is printed here and the exit code becomes 1.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            File out = new File(System.getProperty("gallery.out", "target/run"));
            if (out.exists()) {
                // Sorting the walked paths in reverse puts each child before its parent, so a
                // folder is already empty when its own delete runs; for example out/volume/a.jpg
                // goes before out/volume, which goes before out.
                try (Stream<java.nio.file.Path> paths = Files.walk(out.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
            String media = System.getProperty("gallery.media", "");
            // An empty media property passes null to setUp. The volume sits inside out, so the
            // cleanup above wipes it on the next run. The proxy is on unless the property is
            // exactly "false"; leaving it unset also turns it on.
            GalleryHarness harness = GalleryHarness.setUp(media.isEmpty() ? null : new File(media), new File(out, "volume"),
                    !"false".equals(System.getProperty("gallery.proxy")));
            save(harness, out, 0, "start", harness.launch(intent()));
            String taps = System.getProperty("gallery.taps", "");
            // An empty string would split into one empty step, so it is mapped to no steps
            // instead.
            List<String> steps = taps.isEmpty() ? List.of() : Arrays.asList(taps.split(","));
            // Once harness.current() is null, the remaining steps are skipped.
            for (int i = 0; i < steps.size() && harness.current() != null; i++) {
                String notes;
                try {
                    notes = harness.perform(steps.get(i));
                } catch (RuntimeException e) {
                    System.out.printf("step %02d %s: failed: %s%n", i + 1, steps.get(i), e.getMessage());
                    throw e;
                }
                save(harness, out, i + 1, steps.get(i), notes);
            }
        }
    }

    /** The intent of the gallery.* properties, or null for the launcher. Extras: key[:type]=value,... (type string, boolean, int, long, strings: an ArrayList, array: a String[]; a list is a|b) */
    static Intent intent() {
        String activity = System.getProperty("gallery.activity", "");
        String action = System.getProperty("gallery.action", "");
        String data = System.getProperty("gallery.data", "");
        String type = System.getProperty("gallery.type", "");
        String extras = System.getProperty("gallery.extras", "");
        if ((activity + action + data + type + extras).isEmpty()) {
            return null;
        }
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // An empty action becomes a null action rather than an empty one.
        Intent intent = new Intent(action.isEmpty() ? null : action);
        if (!activity.isEmpty()) {
            // A name with a leading dot is resolved against the app's package, so ".ViewActivity"
            // in package p becomes "p.ViewActivity".
            intent.setClassName(packageName, activity.startsWith(".") ? packageName + activity : activity);
        }
        intent.setDataAndType(data.isEmpty() ? null : Uri.parse(data), type.isEmpty() ? null : type);
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            // Each entry must contain '='. Only the first '=' splits, so a value may contain '=',
            // but it cannot contain ','. For example, "ids:strings=a|b" gives key "ids:strings"
            // and value "a|b", then kind "strings" and key "ids", and puts the list [a, b].
            int eq = extra.indexOf('=');
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 1);
            int colon = key.indexOf(':');
            String kind = colon < 0 ? "string" : key.substring(colon + 1);
            key = colon < 0 ? key : key.substring(0, colon);
            switch (kind) {
                case "string": intent.putExtra(key, value); break;
                // parseBoolean gives false for anything but "true" in any case, while the int and
                // long parsers throw on bad numbers.
                case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "long": intent.putExtra(key, Long.parseLong(value)); break;
                case "strings": intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split("\\|")))); break;
                case "array": intent.putExtra(key, value.split("\\|")); break;
                default: throw new IllegalArgumentException("Unknown extra type " + kind + " in " + extra);
            }
        }
        return intent;
    }

    /** Draws the windows shown into step-NN.png, lists their views in step-NN.txt, prints one line. */
    static void save(GalleryHarness harness, File out, int number, String step, String notes) throws IOException {
        // The number is padded to two digits, so 3 gives step-03.
        String name = String.format("step-%02d", number);
        // With no activity open, only the line is printed and no files are written.
        if (harness.current() == null) {
            System.out.printf("%s %s: the app has no activity open (%s)%n", name, step, notes);
            return;
        }
        List<View> windows = harness.windows();
        // The bitmap takes its size from the first window. The other windows are drawn at their
        // own screen offsets, and any part falling outside the bitmap is clipped.
        Bitmap bitmap = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder tree = new StringBuilder();
        int views = 0;
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            // save and restore keep each window's translate from adding to the next one's.
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
            tree.append("window ").append(window.getClass().getSimpleName()).append('\n');
            for (View view : GalleryHarness.shownViews(window)) {
                tree.append(describe(view)).append('\n');
                views++;
            }
        }
        // The folder may not exist yet, because run deleted it at the start.
        out.mkdirs();
        File png = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Files.write(new File(out, name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.printf("%s %s: %s, %d window(s), %d views shown%s -> %s%n", name, step,
                harness.current().getClass().getSimpleName(), windows.size(), views,
                notes.isEmpty() ? "" : " (" + notes + ")", png.getPath());
    }

    /** Class, id name, text, content description, place and size on screen, selected/checked. */
    static String describe(View view) {
        StringBuilder line = new StringBuilder();
        // Two spaces of indent are added for each ancestor that is a View. The loop stops at the
        // first parent that is not a View, so a window's root view gets no indent.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            line.append("  ");
        }
        String className = view.getClass().getName();
        line.append(className.substring(className.lastIndexOf('.') + 1));
        if (view.getId() != View.NO_ID) {
            String id;
            try {
                // An id that is not a resource entry, such as one set in code, throws
                // NotFoundException and is shown in hex instead; for example, id 42 becomes
                // "0x2a".
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "0x" + Integer.toHexString(view.getId());
            }
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(oneLine(((TextView) view).getText())).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" desc=\"").append(oneLine(view.getContentDescription())).append('"');
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.isSelected()) {
            line.append(" selected");
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" checked");
        }
        return line.toString();
    }

    /**
     * Newlines become spaces and text is cut to 80 characters plus "...", so each view stays on
     * one line of the .txt. A 100-character label keeps its first 80 characters.
     */
    private static String oneLine(CharSequence text) {
        String line = text.toString().replace('\n', ' ');
        return line.length() > 80 ? line.substring(0, 80) + "..." : line;
    }
}
