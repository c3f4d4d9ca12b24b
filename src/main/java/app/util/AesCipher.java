/*
 * Decrypts AES data with a key and IV that are fixed when the object is built. The constructor
 * wraps the raw bytes into key and IV specs once. decrypt and decryptString both go through
 * doCipher, which builds a fresh CBC/PKCS5 Cipher on every call, so no cipher state is carried
 * between calls. decryptString adds Base64 decoding and UTF-8 conversion, and gives back its input
 * unchanged when either step fails.
 */
package app.util;

import android.util.Base64;

import com.syneren.android.mdm.exception.CryptException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private SecretKeySpec keySpec = null;
    private IvParameterSpec ivSpec = null;
    private String algorithm = "AES";
    private String transformation = "AES/CBC/PKCS5Padding";
    /**
     * Zero equals Base64.DEFAULT: the standard alphabet with padding.
     */
    private int base64Flags = 0;
    private Charset charset = StandardCharsets.UTF_8;

    /**
     * Bad sizes are not rejected here. A key of the wrong length for AES fails later in doCipher
     * as "Invalid Key", and an IV that is not 16 bytes fails as "Invalid Algorithm"; both are
     * raised as CryptException.
     */
    public AesCipher(byte[] cipherKey, byte[] cipherIv) {
        this.keySpec = this.createKey(cipherKey);
        this.ivSpec = this.createIv(cipherIv);
    }

    /**
     * Each checked JCE exception becomes a CryptException. Only the doFinal failures are tagged
     * Severity.ERROR: an input length that is not a multiple of the 16-byte block, or padding that
     * does not verify.
     */
    private byte[] doCipher(int cipherMode, byte[] data) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(this.transformation);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptException("No Such Algorithm for Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new CryptException("No Such Padding for Cipher", e);
        }

        try {
            if (this.ivSpec != null) {
                cipher.init(cipherMode, this.keySpec, this.ivSpec);
            } else {
                cipher.init(cipherMode, this.keySpec);
            }
        } catch (InvalidKeyException e) {
            throw new CryptException("Invalid Key for Cipher", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptException("Invalid Algorithm for Cipher", e);
        }

        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new CryptException("Illegal Block Size for Cipher", e, CryptException.Severity.ERROR);
        } catch (BadPaddingException e) {
            throw new CryptException("Bad Padding for Cipher", e, CryptException.Severity.ERROR);
        }
    }

    /**
     * Failures in decoding or decrypting are logged as warnings, not thrown, and the original
     * string is returned. A string that was never encrypted therefore comes back unchanged. A null
     * argument throws at getBytes.
     */
    public String decryptString(String data) {
        byte[] decoded = null;
        byte[] decrypted = null;

        try {
            decoded = Base64.decode(data.getBytes(this.charset), this.base64Flags);
        } catch (IllegalArgumentException e) {
            Logger.warnWithCause("BASE64 decode error.", e);
        }

        if (decoded != null) {
            try {
                decrypted = this.decrypt(decoded);
            } catch (CryptException e) {
                Logger.warnWithCause("decrypt error.", e);
            }
        }

        return decrypted != null ? new String(decrypted, this.charset) : data;
    }

    private IvParameterSpec createIv(byte[] cipherIv) {
        return new IvParameterSpec(cipherIv);
    }

    private SecretKeySpec createKey(byte[] cipherKey) {
        return new SecretKeySpec(cipherKey, this.algorithm);
    }

    /**
     * Expects raw ciphertext bytes without Base64, and throws CryptException on failure.
     */
    public byte[] decrypt(byte[] encrypted) {
        return this.doCipher(Cipher.DECRYPT_MODE, encrypted);
    }


}
