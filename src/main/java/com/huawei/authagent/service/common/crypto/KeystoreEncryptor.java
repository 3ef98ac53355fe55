package com.huawei.authagent.service.common.crypto;

import com.huawei.authagent.callback.AuthCallbackMethods;
import com.huawei.authagent.service.common.AuthCallbackAdapter;
import com.huawei.authagent.service.utils.CommonUtil;
import com.huawei.authagent.service.utils.LogUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES-256/GCM (128-bit tag), using a fresh random 12-byte IV for every call.
 * No key store is available here, so the key is kept in the callback's secure file "deviceKey":
 * it is generated once, read back by later processes and shared with KeystoreDecryptor through
 * key().
 */
public class KeystoreEncryptor {
    private static final String TAG = "KeystoreEncryptor ";

    static final String TRANSFORMATION = "AES/GCM/NoPadding";

    static final int GCM_TAG_LENGTH = 128;

    private static final String KEY_ALGORITHM = "AES";

    private static final int KEY_SIZE = 256;

    private static final int IV_LENGTH = 12;

    private static final String KEY_FILE = "deviceKey";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static KeystoreEncryptor sInstance;

    private static SecretKey sKey;

    private byte[] mIv;

    public synchronized static KeystoreEncryptor getInstance() {
        if (sInstance == null) {
            sInstance = new KeystoreEncryptor();
        }
        return sInstance;
    }

    /**
     * Returns the stored key, generating and storing it when there is none. Returns null if
     * generation fails.
     */
    synchronized static SecretKey key() {
        if (sKey == null) {
            AuthCallbackMethods storage = AuthCallbackAdapter.getInstance().getAuthCallbackMethods();
            byte[] stored = (storage == null) ? null : storage.readSecureFile(KEY_FILE);
            if (stored != null && stored.length == KEY_SIZE / 8) {
                sKey = new SecretKeySpec(stored, KEY_ALGORITHM);
                return sKey;
            }
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
                keyGenerator.init(KEY_SIZE, RANDOM);
                sKey = keyGenerator.generateKey();
                boolean isSaved = storage != null && storage.writeSecureFile(KEY_FILE, sKey.getEncoded());
                LogUtils.i(TAG, "key generated, save res = " + isSaved);
            } catch (GeneralSecurityException e) {
                LogUtils.e(TAG, "generate key exception.");
                return null;
            }
        }
        return sKey;
    }

    /**
     * Returns the ciphertext (with the GCM tag appended), or null on failure. The IV used is
     * available from getIv until the next call.
     */
    public synchronized byte[] encrypt(String text) {
        if (text == null) {
            LogUtils.w(TAG, "encrypt text is null.");
            return null;
        }
        SecretKey secretKey = key();
        if (secretKey == null) {
            LogUtils.w(TAG, "encrypt key is null.");
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(CommonUtil.stringToBytes(text));
            mIv = iv;
            return encrypted;
        } catch (GeneralSecurityException | RuntimeException e) {
            LogUtils.e(TAG, "encrypt exception.");
            return null;
        }
    }

    /**
     * Returns a copy of the IV of the last successful encrypt call, or null before any.
     */
    public synchronized byte[] getIv() {
        return (mIv == null) ? null : mIv.clone();
    }
}
