/*
 * Holds lookup tables, indexed by enum ordinal, for switches over LayoutMode and ContentKind.
 * Ordinal 2 of LayoutMode and ordinal 4 of ContentKind map to case 1, and every other entry stays
 * 0. Each store sits in its own NoSuchFieldError guard, so a failure skips only that entry.
 */
package app.media2;

public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$app$media2$LayoutMode;
    public static final int[] $SwitchMap$app$media2$ContentKind;

    static {
        int[] layoutModes = new int[LayoutMode.values().length];
        try {
            layoutModes[2] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$media2$LayoutMode = layoutModes;
        int[] contentKinds = new int[ContentKind.values().length];
        try {
            contentKinds[4] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$media2$ContentKind = contentKinds;
        int[] presets = new int[DisplayPreset.values().length];
        try {
            presets[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayPreset preset = DisplayPreset.DEFAULT;
            presets[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
