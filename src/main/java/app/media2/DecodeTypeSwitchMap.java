package app.media2;

/**
 * Case numbers by MediaOpenOptions ordinal for a source that opens files by content URI: 1 marks
 * the usages it cannot serve (writing), 0 the ones it can.
 */
public abstract class DecodeTypeSwitchMap {
    public static final int[] usageSwitch;

    static {
        // Unset entries stay 0, so every usage but WRITE maps to the case that can be served.
        int[] usages = new int[MediaOpenOptions.values().length];
        usages[MediaOpenOptions.WRITE.ordinal()] = 1;
        usageSwitch = usages;
    }
}
