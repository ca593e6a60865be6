package com.peldelix.sdk.plugins;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a set of convenience helper methods for {@link AuthPlugin} implementers.
 *
 */
public final class AuthPluginUtils {

    public static String KEY_ACCESS_TOKEN = "token";
    public static String KEY_TOKEN_EXPIRATION_DATE = "token_expiration_date";

    /**
     * Create a Map that represents an access token, with all the necessary key values set.
     *
     * @param accessToken the value for the access token
     * @param accessTokenExpiredDate the value for the expired date
     * @return the map that represents the access token
     */
    public static Map<String, String> createMap(final String accessToken, final long accessTokenExpiredDate) {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put(KEY_ACCESS_TOKEN, accessToken);
        map.put(KEY_TOKEN_EXPIRATION_DATE, String.valueOf(accessTokenExpiredDate));
        return map;
    }

}
