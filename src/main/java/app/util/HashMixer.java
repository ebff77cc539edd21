package app.util;

public abstract class HashMixer {
    // Murmur3-style smearing of the hash code.
    public static int hashOf(final Object o) {
        final int hashCode = (o == null) ? 0 : o.hashCode();
        // Null maps to 0, and a zero hash code also yields 0.
        return 461845907 * Integer.rotateLeft(-862048943 * hashCode, 15);
    }
}
