/*
 * Handles a notification action that shows one activity entry, whose guid is the single argument,
 * and fetches that entry through a GetActivity operation. The social bar is opened on view 1 at
 * once. When the fetch succeeds, the loaded activity is pushed into the social bar as a content
 * view; when it fails, view 1 is opened again.
 */
package com.peldelix.sdk.gcm.actions;

import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.Activity;
import com.peldelix.sdk.gcm.NotificationAction;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetActivity;

public class OpenActivity extends NotificationAction {

    private String activityGuid;

    public OpenActivity(String... args) throws IllegalArgumentException {
        super(args);
    }

    @Override
    protected void readArgs(String... args) throws IllegalArgumentException {
        // Exactly one argument is accepted; any other count, including none, throws.
        if(args.length == 1) {
            activityGuid = args[0];
        } else {
            throw new IllegalArgumentException("Activity Guid expected.");
        }
    }

    @Override
    public void perform() {
        GetActivity getActivity = new GetActivity();
        getActivity.guid = activityGuid;

        // The observer is not thread safe, so these callbacks run on whichever thread reports the
        // result, and each one posts its UI work to Peldelix.mainHandler rather than running it in
        // place.
        getActivity.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(final OperationBase operation) {
                Peldelix.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = LegacyLayer.getInstance().getContext();
                        LegacyLayer.getInstance().socialBar.showContentView(new Activity(context, ((GetActivity)operation).activity));
                    }
                });
            }

            @Override
            protected void onFailure(OperationBase operation) {
                Peldelix.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Peldelix.getInstance().openSocialBarView(1);
                    }
                });
            }
        });

        Peldelix.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Peldelix.getInstance().openSocialBarView(1);
            }
        });

        // sendOperation only enqueues a message on the operation handler, so perform returns
        // before the fetch runs.
        OperationHandler.getInstance().sendOperation(getActivity);
    }
}
