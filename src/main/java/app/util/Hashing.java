/*
 * Scrambles an int by multiplying, rotating left 15 bits and multiplying again, with int overflow
 * wrapping.
 */
package app.util;

public abstract class Hashing {
    public static int mixHash(int hash) {
        return (int) (Integer.rotateLeft((int) (hash * (-862048943)), 15) * 461845907);
    }
}
