/*
 * Loads QuickBlox users and their app entities for a set of QuickBlox ids, filling the shared
 * quickBloxIds map (guid to id) and participants map (id to entity). The ids come from the
 * constructor list, from one conversation, or, with the no-argument constructor, from every cached
 * conversation. Ids are requested in pages of ten, and for each returned user a GetUser operation
 * looks up the entity whose guid is that user's login. A counter tracks open pages and lookups.
 * When it reaches zero, the cache is notified, the optional listener is called and success is
 * reported.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetUser;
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
import java.util.Collection;

public class GetParticipants extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();

    private Conversation conversation;

    private ArrayList<String> quickBloxIds;

    private QuickBlox.OnParticipantsListener onParticipantsListener;

    /**
     * Sum of outstanding page requests and outstanding GetUser lookups; it is changed only through
     * the synchronized increment and decrement.
     */
    private int countdown;

    public GetParticipants(ArrayList<String> quickBloxIds, QuickBlox.OnParticipantsListener onParticipantsListener) {
        this.quickBloxIds = quickBloxIds;
        this.onParticipantsListener = onParticipantsListener;
    }

    public GetParticipants(Conversation conversation) {
        this.conversation = conversation;
    }

    public GetParticipants() {

    }

    @Override
    public void run() {
        if (quickBloxIds == null) {
            if (conversation != null) {
                quickBloxIds = conversation.getParticipants();
            }
            else {
                quickBloxIds = new ArrayList<String>();
                Collection<Conversation> conversations = quickBlox.conversations.values();

                // Builds the union of participants across cached conversations, and indexOf keeps
                // each id once. For example, [1,2] and [2,3] give [1,2,3].
                for (Conversation conversation: conversations) {
                    ArrayList<String> participants = conversation.getParticipants();
                    for(String quickBloxId: participants) {
                        if (quickBloxIds.indexOf(quickBloxId) == -1) {
                            quickBloxIds.add(quickBloxId);
                        }
                    }
                }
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

                        for (final QBUser qbUser: qbUsers) {
                            // Counted before the lookup is sent, so the page's own decrement below
                            // cannot bring the count to zero while lookups are still pending.
                            increment();

                            GetUser getUser = new GetUser();
                            // The QuickBlox login is used as the entity guid, the same pairing
                            // that is stored in quickBloxIds below.
                            getUser.guid = qbUser.getLogin();
                            getUser.setObserver(new OperationObserver(true) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    final Entity peldelixUser = ((GetUser) operation).user;

                                    Peldelix.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The map writes are posted to the main handler, and
                                            // the decrement comes after them, so the final notify
                                            // sees every entry.
                                            quickBlox.quickBloxIds.put(peldelixUser.getEntityBasic().getGuid(), String.valueOf(qbUser.getId()));
                                            quickBlox.participants.put(String.valueOf(qbUser.getId()), peldelixUser);
                                            decrement();
                                        }
                                    });
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    // A failed lookup still decrements, so completion is not held
                                    // up; that user simply gets no map entries.
                                    decrement();
                                }
                            });

                            OperationHandler.getInstance().sendOperation(getUser);
                        }

                        // Releases the count this page took before its request was sent.
                        decrement();
                    } else {
                        failure("QBUsers.getUsersByIDs did not yield a successful result");
                    }
                } catch (Exception e) {
                    failure(e);
                }
            }
        };

        /*
        This is used to convert a list of strings into integers, used to retrieve a list of QuickBlox
        users.
         */
        ArrayList<Integer> quickBloxIdsAsIntegers = new ArrayList<Integer>();
        for (String quickBloxId : quickBloxIds) {
            // Integer.valueOf throws NumberFormatException for a non-numeric id, and that
            // exception leaves run before any request is sent.
            quickBloxIdsAsIntegers.add(Integer.valueOf(quickBloxId));
        }

        // Sends size/10 + 1 requests of ten per page. For example, 25 ids give pages 1, 2 and 3.
        // The full id list goes with every request, and the page number selects the slice.
        for (int i = 0; i <= quickBloxIdsAsIntegers.size() / 10; i++) {
            increment();
            QBUsers.getUsersByIDs(quickBloxIdsAsIntegers, new QBPagedRequestBuilder(10, i + 1), qbCallback);
        }
    }

    private synchronized void increment() {
        countdown++;
    }

    private synchronized void decrement() {
        countdown--;
        // Zero means every page and every lookup has finished. The notify, the listener and
        // success then run in whichever thread made the last decrement.
        if (countdown == 0) {
            quickBlox.notifyDataSetChanged();

            if (onParticipantsListener != null) {
                onParticipantsListener.onParticipants();
            }

            success("Participants retrieved");
        }
    }
}
