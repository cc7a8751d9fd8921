package com.huawei.filemanager.desktopinstruction.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.huawei.utils.PcUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * logic of encrypt: AES/GCM/NoPadding with the AndroidKeyStore key of the alias, which is created
 * when the store does not hold it yet. DeCryptor reads the same key back.
 */
public class AesGcmEncryptor {
    private static final String TAG = "AesGcmEncryptor";

    private static final String KEY_STORE = "AndroidKeyStore";

    /**
     * encrypt message
     *
     * @param keyAlias key alias
     * @param plainText message
     * @return cipher text and iv, empty when there is no key store or encryption fails
     */
    public Optional<EncryptedData> encrypt(String keyAlias, String plainText) {
        if (plainText == null) {
            return Optional.empty();
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key store picks a fresh IV for each encryption; it is stored next to the text.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(keyAlias));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Optional.of(new EncryptedData(cipherText, cipher.getIV()));
        } catch (GeneralSecurityException | IOException | ProviderException exp) {
            PcUtils.logWarning(TAG, "encrypt() failed: " + exp.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    private SecretKey getOrCreateKey(String keyAlias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /**
     * cipher text with the iv needed to decrypt it
     */
    public static class EncryptedData {
        private final byte[] cipherText;

        private final byte[] iv;

        EncryptedData(byte[] cipherText, byte[] iv) {
            this.cipherText = cipherText;
            this.iv = iv;
        }

        public byte[] getCipherText() {
            return cipherText;
        }

        public byte[] getIv() {
            return iv;
        }
    }
}
