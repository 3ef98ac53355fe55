package com.huawei.authagent.service.common.crypto;

import com.huawei.authagent.service.utils.CommonUtil;
import com.huawei.authagent.service.utils.LogUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Decrypts what KeystoreEncryptor produced, with the same stored AES-256/GCM key
 * (KeystoreEncryptor.key()).
 */
public class KeystoreDecryptor {
    private static final String TAG = "KeystoreDecryptor ";

    private static KeystoreDecryptor sInstance;

    public synchronized static KeystoreDecryptor getInstance() {
        if (sInstance == null) {
            sInstance = new KeystoreDecryptor();
        }
        return sInstance;
    }

    /**
     * Returns the plain text, or "" on any failure: null or empty input, bad IV, wrong key or
     * tampered data.
     */
    public String decryptData(byte[] data, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(KeystoreEncryptor.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KeystoreEncryptor.key(),
                    new GCMParameterSpec(KeystoreEncryptor.GCM_TAG_LENGTH, iv));
            return CommonUtil.bytesToString(cipher.doFinal(data));
        } catch (GeneralSecurityException | RuntimeException e) {
            // Missing input, a bad IV length or data shorter than the tag surface as runtime
            // exceptions.
            LogUtils.e(TAG, "decrypt exception.");
            return "";
        }
    }
}
