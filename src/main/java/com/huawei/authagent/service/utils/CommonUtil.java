package com.huawei.authagent.service.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Small helpers shared by the agent. String and byte conversions use UTF-8.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static byte[] stringToBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns "" for null, so a missing input reads as empty text.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Returns a new array holding a followed by the first lenOfB bytes of b; lenOfB must not
     * exceed b.length.
     */
    public static byte[] byteMerger(byte[] a, byte[] b, int lenOfB) {
        byte[] merged = new byte[a.length + lenOfB];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, lenOfB);
        return merged;
    }
}
