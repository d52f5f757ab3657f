package com.quavatra.base.pay.sign;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the server protocol: DES/ECB/PKCS5Padding, keyed by the first 8 bytes of the key.
 */
public class Desold {

    /** Decrypts data; the program only decrypts and passes flag 0. */
    public byte[] DesEncrypt(byte[] key, byte[] data, int flag) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher.doFinal(data);
    }
}
