/*
 * Loads the data_crypto native library and builds an AES key from the Base64 text its getAESKey
 * returns; if loading fails, class initialization fails.
 */
package com.taltato.gallery.media;

import android.util.Base64;

import javax.crypto.spec.SecretKeySpec;

public abstract class DataCrypto {
    public static final ThreadLocal cipherThreadLocal = new ThreadLocal();
    public static final SecretKeySpec aesKey;

    static {
        System.loadLibrary("data_crypto");
        byte[] keyBytes = Base64.decode(getAESKey(), 0);
        aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
    }

    public static final native String getAESKey();
}
