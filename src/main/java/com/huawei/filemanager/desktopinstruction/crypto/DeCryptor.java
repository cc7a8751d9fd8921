/*
 * Decrypts byte arrays with AES/GCM, using a secret key looked up by alias in the Android
 * keystore, and returns the plain text decoded as UTF-8. The keystore is loaded once in the
 * constructor and reused by every call. A missing key, and each exception caught in decrypt,
 * yields an empty string instead of an exception, so callers treat an empty result as failure.
 */
package com.huawei.filemanager.desktopinstruction.crypto;

import com.huawei.utils.PcUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * logic of decrypt
 */
public class DeCryptor {
    private static final String TAG = "DeCryptor";

    /**
     * Stays null if loading fails, in which case getSecretKey finds no key and decrypt returns an
     * empty string.
     */
    private KeyStore keyStore;

    /**
     * Package-private. load(null) opens the AndroidKeyStore, which needs no input stream or
     * password.
     */
    DeCryptor() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException exp) {
            PcUtils.logWarning(TAG, "initKeyStore() failed:" + exp.getLocalizedMessage());
        }
    }

    /**
     * Returns a key only when the alias exists and holds a secret key entry. Other entry types, a
     * null alias, a null keystore or a lookup exception all give empty.
     */
    private Optional<SecretKey> getSecretKey(String keyAlias) {
        try {
            if (keyStore != null && keyAlias != null) {
                KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);
                if (entry instanceof KeyStore.SecretKeyEntry) {
                    return Optional.ofNullable(((KeyStore.SecretKeyEntry) entry).getSecretKey());
                }
                return Optional.empty();
            }
        } catch (NoSuchAlgorithmException exp) {
            PcUtils.logWarning(TAG, "getSecretKey() failed has NoSuchAlgorithmException");
        } catch (KeyStoreException exp) {
            PcUtils.logWarning(TAG, "getSecretKey() failed has KeyStoreException");
        } catch (UnrecoverableEntryException exp) {
            PcUtils.logWarning(TAG, "getSecretKey() failed has UnrecoverableEntryException");
        }
        return Optional.empty();
    }

    /**
     * decrypt message
     *
     * @param keyAlias key alias
     * @param data data bytes
     * @param iv iv of message
     * @return decrypt message
     */
    public String decrypt(String keyAlias, byte[] data, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length and the IV must match the ones used when the data was
            // encrypted; the IV is the one stored next to the ciphertext.
            AlgorithmParameterSpec spec = new GCMParameterSpec(128, iv);
            Optional<SecretKey> secretKey = getSecretKey(keyAlias);
            if (!secretKey.isPresent()) {
                return "";
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKey.get(), spec);
            // doFinal also checks the GCM tag. A wrong key or IV, or altered data, throws a
            // BadPaddingException subclass and ends in the empty result.
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (IllegalBlockSizeException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has IllegalBlockSizeException ");
        } catch (NoSuchAlgorithmException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has NoSuchAlgorithmException ");
        } catch (BadPaddingException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has BadPaddingException ");
        } catch (UnsupportedEncodingException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has NoSuchAlgorithmException");
        } catch (InvalidKeyException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has InvalidKeyException");
        } catch (InvalidAlgorithmParameterException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has InvalidAlgorithmParameterException");
        } catch (NoSuchPaddingException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has NoSuchPaddingException");
        } catch (ProviderException exp) {
            PcUtils.logWarning(TAG, "decryptData() failed has KeyStoreConnectException");
        }
        return "";
    }
}
