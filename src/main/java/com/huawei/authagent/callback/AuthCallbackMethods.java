package com.huawei.authagent.callback;

/**
 * Secure file storage supplied by the host app. The auth agent keeps its trusted-device records
 * in these files and never touches the file system itself.
 */
public interface AuthCallbackMethods {
    /**
     * Returns the whole content of the file, or null when it cannot be read.
     */
    byte[] readSecureFile(String fileName);

    /**
     * Replaces the file with data. Returns true only when everything was written.
     */
    boolean writeSecureFile(String fileName, byte[] data);

    /**
     * Returns true when the file was removed.
     */
    boolean removeSecureFile(String fileName);
}
