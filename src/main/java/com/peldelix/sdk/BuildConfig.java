package com.peldelix.sdk;

/**
 * Automatically generated file. DO NOT EDIT.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.peldelix.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.7.2-gsc1-1";
    public static final String API_PREFIX = "v23";
    public static final String ENVIRONMENT = "master";
}
