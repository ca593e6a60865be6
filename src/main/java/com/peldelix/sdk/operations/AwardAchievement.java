/*
 * Adds progress to a game achievement for the signed-in user and can queue itself when it cannot
 * be sent. When both GAME and USER entities are in the session, execute sends the count as an
 * UPDATE to the achievement's progress resource and then submits a READ of the achievement through
 * the communicator. If either entity is missing or the update fails, the operation queues itself.
 * serialize and deserialize turn id and count into a small JSON string for the queue. notify reads
 * the achievement and the user's progress, and shows an unlock notification only when this award,
 * counted after the queued awards for the same id, crosses the required count.
 */
package com.peldelix.sdk.operations;

import android.database.Cursor;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.AchievementNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardAchievement extends QueueableOperation {
    /**
     * The id selects the achievement in every URL, and count is the amount this award adds to the
     * user's progress, not a running total.
     */
    public String id;
    public int count;

    @Override
    public int getOperationType() {
        return AWARD_ACHIEVEMENT;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("count", count);

        return object.toString();
    }

    @Override
    public void deserialize(String data) throws JSONException {
        // getString and getInt throw when either key is missing, so a malformed queued entry
        // surfaces as JSONException.
        JSONObject object = new JSONObject(data);
        id = object.getString("id");
        count = object.getInt("count");
    }

    @Override
    public void notify(final NotificationManager notificationManager) {
        // Without a GAME entity, no request is made and no notification is shown.
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements/" + id);
            communication.setOperation(PeldelixCommunication.Operation.READ);

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        JSONObject data = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                        JSONObject achievement = data.getJSONObject("achievement").getJSONObject("data");
                        // optJSONObject yields null when the user has no progress record yet, and
                        // that case is treated below as zero progress.
                        JSONObject myProgress = data.getJSONObject("myProgress").optJSONObject("data");

                        // An achievement that is already unlocked never produces another
                        // notification.
                        if (myProgress == null || !myProgress.getBoolean("unlocked")) {
                            int needed = achievement.getInt("count");
                            int progress = myProgress == null ? 0 : myProgress.getInt("count");

                            int queued = getQueuedCount();

                            // Notify only when this award is the one that crosses the unlock threshold
                            if (progress + queued < needed && count + progress + queued >= needed) {
                                AchievementNotification notification = new AchievementNotification(achievement.getString("url_badge"), "Achievement unlocked!", achievement.getString("name"));
                                notification.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Peldelix.getInstance().openSocialBarView(5);
                                    }
                                });

                                notificationManager.add(notification);
                            }
                        }
                    } catch (JSONException exc) {
                        Log.e("Peldelix Exception", "JSONException", exc);
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    Log.e("Peldelix", "Unable to show achievement notification, no cached information for " + communication.getUrl());
                }
            });

            communication.run();
        }
    }

    /**
     * Sums count over every queued entry of this operation type whose id matches, reading the
     * serialized form from column 0; unreadable rows are logged and skipped. A single candidate
     * object is reused for every row, and the cursor is closed after the loop.
     */
    private int getQueuedCount() {
        Cursor achievements = Queue.getInstance().query(getOperationType());
        int queued = 0;

        AwardAchievement candidate = new AwardAchievement();
        while (achievements.moveToNext()) {
            try {
                candidate.deserialize(achievements.getString(0));

                if (candidate.id.equals(id)) {
                    queued += candidate.count;
                }
            } catch (JSONException exc) {
                Log.e("Peldelix Exception", "", exc);
            }
        }
        achievements.close();

        return queued;
    }

    @Override
    public void execute() {
        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements/" + id + "/progress");
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            // count is concatenated as a bare JSON number, so it needs no quoting.
            communication.setRequestBody("{\"count\":" + count + "}");

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // Once the progress update completes, a READ of the achievement is handed to
                    // the communicator, and success is reported without waiting for that read.
                    PeldelixCommunication achievementCommunication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements/" + id);

                    achievementCommunication.setOperation(PeldelixCommunication.Operation.READ);

                    AwardAchievement.this.communicator.submit(achievementCommunication);

                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A failed update is queued rather than reported, so observers get neither
                    // callback on this path.
                    queue();
                }
            });

            communication.run();
        } else {
            // A missing game or user also queues the award instead of failing it.
            queue();
        }
    }
}
