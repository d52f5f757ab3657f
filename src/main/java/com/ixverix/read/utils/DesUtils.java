package com.ixverix.read.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding; the first 8 key bytes) for the API's long encrypted replies.
 */
public class DesUtils {

    private final Cipher decryptCipher;

    public DesUtils(byte[] key) throws Exception {
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return decryptCipher.doFinal(data);
    }
}
