package com.meldatia.ireward.tv.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Request values that the server wants encrypted: DES (ECB, PKCS5 padding) of the UTF-8 text,
 * then Base64 without line breaks.
 */
public class DESUtil {
    private static final String KEY = "mlreward";

    public static String encode(String value) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            // PKCS5 pads to the next multiple of 8 bytes: 5 bytes give 8, 8 give 16; 8 bytes
            // become 12 Base64 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
