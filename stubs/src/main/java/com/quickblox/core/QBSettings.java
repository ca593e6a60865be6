// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.core;

/** The QuickBlox application's credentials. */
public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;

    public static QBSettings getInstance() {
        return instance;
    }

    public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
