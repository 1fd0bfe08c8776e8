package com.dranerel.android.moneytracker.trail;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dranerel.android.moneytracker.trail";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.4";
    public static final int VERSION_CODE = 94;
}
