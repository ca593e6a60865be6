/*
 * Refreshes the shared conversation cache from the QuickBlox custom object class "Conversation",
 * asking for up to 100 records whose participants include the logged-in QuickBlox user. On
 * success, the merge runs on the main handler. Cached conversations that came back get the new
 * object, are cleared and start reloading their messages. Cached ones that did not come back are
 * dropped, and the remaining records are added as new Conversation objects.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectLimitedResult;

import java.util.Iterator;
import java.util.List;

public class GetConversations extends Blocker.BlockerRunnable {
    @Override
    public void run() {
        QBCustomObjectRequestBuilder requestBuilder = new QBCustomObjectRequestBuilder();
        requestBuilder.setPagesLimit(100);
        // Filters on the participants field holding the current user's id, so quickBloxUser must
        // be set before this runs.
        requestBuilder.in("participants", QuickBlox.getInstance().quickBloxUser.getId());

        QBCustomObjects.getObjects("Conversation", requestBuilder, new QBCallback() {
            @Override
            public void onComplete(Result result, Object context) {
                // The two-argument callback is forwarded to the one-argument form, so both paths
                // share one handler.
                Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        QBCustomObjectLimitedResult qbCustomObjectLimitedResult = (QBCustomObjectLimitedResult) result;
                        final List<QBCustomObject> qbCustomObjects = qbCustomObjectLimitedResult.getCustomObjects();

                        Peldelix.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Taken before the merge because matched records are removed from
                                // the list below, so the success message reports how many came
                                // back in total.
                                int size = qbCustomObjects.size();

                                Iterator<String> iterator = QuickBlox.getInstance().conversations.keySet().iterator();
                                // The label lets a match jump straight to the next cached id, so
                                // iterator.remove() below is reached only for ids with no match.
                                outer: while (iterator.hasNext()) {
                                    String id = iterator.next();

                                    int length = qbCustomObjects.size();
                                    for (int i = 0; i < length; i++) {
                                        if (qbCustomObjects.get(i).getCustomObjectId().equals(id)) {
                                            Conversation conversation = QuickBlox.getInstance().conversations.get(id);
                                            conversation.setCustomObject(qbCustomObjects.get(i));
                                            // The existing Conversation instance is updated in
                                            // place rather than replaced; its messages are cleared
                                            // and retrieveOlder(null) starts loading them again.
                                            conversation.clear();
                                            conversation.notifyDataSetChanged();
                                            conversation.retrieveOlder(null);

                                            // Removing the matched record leaves only unknown
                                            // records for the loop below. For example, 5 records
                                            // with 3 cached matches leave 2 to add.
                                            qbCustomObjects.remove(i);
                                            i--;
                                            length--;

                                            continue outer;
                                        }
                                    }

                                    // A cached conversation that the server no longer lists for
                                    // this user is removed from the cache here.
                                    iterator.remove();
                                }

                                for (QBCustomObject qbCustomObject: qbCustomObjects) {
                                    Conversation conversation = new Conversation(qbCustomObject);
                                    // A record with an empty participant list is logged and not
                                    // cached.
                                    if (conversation.getParticipants().size() >= 1) {
                                        QuickBlox.getInstance().conversations.put(conversation.getCustomObjectId(), conversation);
                                    }
                                    else {
                                        Log.w(logTag, "Ignoring conversation with no participants, " + conversation.getCustomObjectId());
                                    }
                                }

                                success("Conversations retrieved, count: " + size);
                            }
                        });
                    } else {
                        failure("QBCustomObjects.getObjects did not yield a successful response");
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        }, null);
    }
}
