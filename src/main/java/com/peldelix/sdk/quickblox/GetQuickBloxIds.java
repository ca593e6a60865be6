/*
 * Resolves QuickBlox ids for entities whose guid is not yet in the shared quickBloxIds map,
 * treating each guid as a QuickBlox login. Unresolved guids are collected and queried by login in
 * pages of ten. Each returned user fills quickBloxIds (login to id) and participants (id to the
 * original entity). A counter of open page requests decides when the cache is notified and success
 * is reported; with nothing to resolve, both happen at once.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.request.QBPagedRequestBuilder;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;

import java.util.ArrayList;
import java.util.HashMap;

public class GetQuickBloxIds extends Blocker.BlockerRunnable {
    private ResourceFactory<Entity> entities;

    private QuickBlox quickBlox = QuickBlox.getInstance();

    private ArrayList<String> logins = new ArrayList<String>();

    /**
     * Matches each returned user back to the entity that asked for it, since results carry only
     * the login.
     */
    private HashMap<String, Entity> mappedEntities = new HashMap<String, Entity>();

    private int countdown;

    public GetQuickBloxIds(ResourceFactory<Entity> entities) {
        this.entities = entities;
    }

    @Override
    public void run() {
        for (Entity entity: entities) {
            // Entities that are already resolved are skipped, so repeating this for the same
            // entities sends no new query.
            if (quickBlox.quickBloxIds.get(entity.getEntityBasic().getGuid()) == null) {
                logins.add(entity.getEntityBasic().getGuid());
                mappedEntities.put(entity.getEntityBasic().getGuid(), entity);
            }
        }

        QBCallback qbCallback = new QBCallback() {
            @Override
            public void onComplete(Result result, Object context) {
                Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                onComplete(result);
            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (result.isSuccess()) {
                        QBUserPagedResult qbUserPagedResult = (QBUserPagedResult) result;
                        ArrayList<QBUser> qbUsers = qbUserPagedResult.getUsers();

                        for (QBUser qbUser: qbUsers) {
                            quickBlox.quickBloxIds.put(qbUser.getLogin(), String.valueOf(qbUser.getId()));
                            // The id is stored as a string, which is the same form used as the
                            // participants key and in conversation participant lists.
                            quickBlox.participants.put(String.valueOf(qbUser.getId()), mappedEntities.get(qbUser.getLogin()));
                        }
                        decrement();
                    } else {
                        failure("QBUsers.getUsersByLogins did not yield a successful result");
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        };

        /*
        Nothing to look up, so finish straight away
         */
        if (logins.size() == 0) {
            quickBlox.notifyDataSetChanged();
            success("QuickBlox IDs retrieved");
        }
        else {
            // Pages of ten over the same login list. For example, 12 logins give pages 1 and 2.
            for (int i = 0; i <= logins.size()/10; i++) {
                increment();
                QBUsers.getUsersByLogins(logins, new QBPagedRequestBuilder(10, i+1), qbCallback);
            }
        }
    }

    private void increment() {
        countdown++;
    }

    /**
     * Each successful page takes one off the count, and the last one notifies the cache and
     * reports success.
     */
    private void decrement() {
        countdown--;
        if (countdown == 0) {
            quickBlox.notifyDataSetChanged();
            success("QuickBlox IDs retrieved");
        }
    }
}
