/*
 * Each encrypt call derives the key from the pass, draws a fresh 16-byte IV and returns IV plus
 * cipher text as one Base64 string. Decrypt splits that string back at byte 16, so the two methods
 * only read each other's output.
 */
package com.galvitia.function;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with a key made from the SHA-256 of the pass; the random IV goes in front of the
 * cipher text, and both travel as Base64 text.
 */
public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private SecretKeySpec key(String pass) throws Exception {
        // SHA-256 always gives 32 bytes, so any pass of any length becomes a 256-bit key, and the
        // same pass always gives the same key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8")), "AES");
    }

    public String encrypt(String data, String pass) throws Exception {
        byte[] iv = new byte[16];
        // A new random IV per call means encrypting the same text twice gives different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(pass), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        // PKCS5 pads the text to whole 16-byte blocks. For example, "error code E1" is 13 bytes,
        // so it gives 16 bytes of cipher text; with the 16-byte IV that makes 32 bytes, or 44
        // Base64 characters.
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    public String decrypt(String data, String pass) throws Exception {
        byte[] all = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(pass), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
    }
}
