/*
 * Returns one AES/ECB/PKCS5Padding Cipher per thread from DataCrypto.cipherThreadLocal, creating
 * it on that thread's first call. Later calls on the same thread return that object in whatever
 * init state it was left.
 */
package app.util;

import com.taltato.gallery.media.DataCrypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public abstract class CipherProvider {
    public static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        ThreadLocal cipherThreadLocal = DataCrypto.cipherThreadLocal;
        Cipher cipher = (Cipher) cipherThreadLocal.get();
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipherThreadLocal.set(cipher);
        }
        return cipher;
    }
}
