/*
 * Builds, when the class loads, a table indexed by SceneType ordinal that gives six ordinals their
 * switch labels; for example, ordinal 5 gives 1 and ordinal 0 gives 5, and any other slot stays 0.
 * Each assignment is guarded on its own, so a NoSuchFieldError skips only that one entry.
 */
package app.media2;

// Maps SceneType ordinals to switch case labels.
public abstract class SceneTypeSwitchMap {
    public static final int[] $SwitchMap$app$media2$SceneType;

    static {
        // The table is sized to the current count of SceneType constants.
        int[] map = new int[SceneType.values().length];
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[0] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            MediaInfoHelper helper = SceneType.HELPER;
            map[3] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$media2$SceneType = map;
    }
}
