package com.huawei.authagent.service.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Small helpers shared by the agent. String and byte conversions always use UTF-8 and map null to
 * an empty value, never to null.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static byte[] stringToBytes(String str) {
        if (str == null) {
            return new byte[0];
        }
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
     * Returns a new array holding a followed by the first lenOfB bytes of b. A null a counts as
     * empty; lenOfB must not exceed b.length.
     */
    public static byte[] byteMerger(byte[] a, byte[] b, int lenOfB) {
        byte[] head = (a == null) ? new byte[0] : a;
        byte[] merged = new byte[head.length + lenOfB];
        System.arraycopy(head, 0, merged, 0, head.length);
        System.arraycopy(b, 0, merged, head.length, lenOfB);
        return merged;
    }
}
