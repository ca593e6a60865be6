/*
 * Sets the API prefix, environment name and version name once, when the class loads, and offers a
 * case-insensitive check for the master environment. With the BuildConfig shown, the environment
 * is "master", so the check is true. Without BuildConfig, it falls back to "testing", so the check
 * is false.
 */
package com.peldelix.sdk;

/**
 * Reads build settings from BuildConfig by reflection, falling back to defaults
 * when the class or one of its fields is missing.
 */
public class PeldelixBuildConfig {

    public static final String ENV_MASTER = "master";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_TESTING = "testing";

    public static final String API_PREFIX;
    public static final String ENVIRONMENT;
    public static final String VERSION_NAME;

    static {
        final Class buildConfig = getBuildConfig();
        API_PREFIX = getField(buildConfig, "API_PREFIX", "v23");
        ENVIRONMENT = getField(buildConfig, "ENVIRONMENT", ENV_TESTING);
        VERSION_NAME = getField(buildConfig, "VERSION_NAME", "0.0.0");
    }

    public static boolean isMasterEnvironment() {
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }

    /**
     * Returns null when the class cannot be loaded, and getField takes that null as a reason to
     * return each default.
     */
    private static Class getBuildConfig() {
        Class buildConfig = null;
        try {
            buildConfig = Class.forName("com.peldelix.sdk.BuildConfig");
        } catch (ClassNotFoundException e) {
        }
        return buildConfig;
    }

    private static String getField(final Class buildConfig, final String name, final String defaultValue) {
        String value = defaultValue;

        if (buildConfig != null) {
            try {
                // The field is static, so get takes null as its instance argument.
                value = (String) buildConfig.getField(name).get(null);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }

        return value;
    }
}
