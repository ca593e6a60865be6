/*
 * Fetches any url and keeps the finished communication for the caller to read. Addresses starting
 * with Peldelix.API go through PeldelixCommunication with the path relative to the API. Everything
 * else uses BasicCommunication. Both branches share one observer that stores the communication on
 * success.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class Get extends Operation {

    public String url;
    public String requestBody;
    /**
     * Both cache flags default to true. useCacheRead is forwarded only on the API branch.
     */
    public boolean preferCache = true;
    public boolean useCacheRead = true;

    /**
     * Set only on success. It is then the completed communication, holding the response code and
     * body.
     */
    public Communication communication;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        CommunicationObserver observer = new CommunicationObserver(false) {

            @Override
            protected void onComplete(Communication communication) {
                // a redirect left unfollowed, e.g. to another scheme, is where the address leads
                if (communication.getResponseCode() == 200 || communication.getResponseCode() / 100 == 3) {
                    // The callback parameter shadows this field, so Get.this is needed to assign
                    // the outer one.
                    Get.this.communication = communication;
                    callObserversOnSuccess();
                } else {
                    // Any other status, e.g. 204 or 404, is passed to onFailure, which reports
                    // failure to the observers.
                    onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }

        };

        if (url.startsWith(Peldelix.API)) {
            // The API prefix is stripped. For example, Peldelix.API + "games/x" becomes the path
            // "games/x".
            PeldelixCommunication communication = new PeldelixCommunication(url.substring(Peldelix.API.length()));
            communication.setPreferCache(preferCache);
            communication.setUseCacheRead(useCacheRead);
            communication.setRequestBody(requestBody);
            communication.setObserver(observer);
            communicator.submit(communication);
        } else {
            // Non-API addresses get only preferCache and requestBody; useCacheRead is not applied
            // here.
            BasicCommunication basicCommunication = new BasicCommunication(url);
            basicCommunication.setPreferCache(preferCache);
            basicCommunication.setRequestBody(requestBody);
            basicCommunication.setObserver(observer);
            communicator.submit(basicCommunication);
        }
    }
}
