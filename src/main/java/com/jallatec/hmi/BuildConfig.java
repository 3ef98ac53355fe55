package com.jallatec.hmi;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jallatec.hmi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "e03";
    public static final String VERSION_NAME = "2.19.2.220324L (c01)";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3073;
    public static final Integer flavorType = 1;
}
