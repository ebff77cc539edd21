/*
 * Mixes a key's hashCode by multiply, rotate left 15, multiply; a null key hashes as 0 first.
 */
package app.util;

public abstract class Hashing2 {

    public static int smearedHash(Object key) {
        int n = key == null ? 0 : key.hashCode();
        return Integer.rotateLeft(n * 0xcc9e2d51, 15) * 0x1b873593;
    }
}
