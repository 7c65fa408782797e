/*
 * Derives one AES key from the SHA-256 of the passphrase and uses it for AES/GCM in both
 * directions. encrypt draws a fresh IV for each call and puts it before the ciphertext. decrypt
 * splits the first 12 bytes back off as that IV, so both sides need the same passphrase and this
 * layout.
 */
package storage;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES-GCM under a key made from the given passphrase (its SHA-256). Each result
 * is the random IV followed by the ciphertext, in Base64.
 */
public class Encryption {

    /**
     * IV length in bytes; decrypt relies on the same length to find where the ciphertext begins.
     */
    private static final int IV_LENGTH = 12;
    /**
     * 128-bit tag, so each sealed array is the plaintext length plus 16 bytes; e.g. 5 UTF-8 bytes
     * give 12 + 5 + 16 = 33 bytes before Base64.
     */
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public Encryption(String passphrase) {
        try {
            // The 32-byte digest makes a 256-bit AES key whatever the passphrase length.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV for every call, since GCM loses its guarantees when an IV is reused with the
        // same key.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from bytes 0 to 11 of the decoded input.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        // doFinal checks the tag and throws if the data or key do not match, so altered input
        // fails instead of returning text.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
