/*
 * Finds or starts a one-to-one conversation for the first two entities in the given factory. Each
 * entity's guid is turned into a QuickBlox id through the shared quickBloxIds map, so
 * GetQuickBloxIds or GetParticipants must already have filled it; then the cached conversations
 * are scanned. A match is handed to the listener on the main handler. With no match, a
 * CreateConversation is run on the main blocker with the same listener.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Blocker;

import java.util.ArrayList;
import java.util.Collection;

public class GetConversation extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();

    private Conversation conversation;

    private ResourceFactory<Entity> peldelixUsers;

    private QuickBlox.OnConversationListener onConversationListener;

    public GetConversation(ResourceFactory<Entity> peldelixUsers, QuickBlox.OnConversationListener onConversationListener) {
        this.peldelixUsers = peldelixUsers;
        this.onConversationListener = onConversationListener;
    }

    @Override
    public void run() {
        // Only indexes 0 and 1 are read, so the factory must hold at least two entities, and any
        // beyond the second are ignored. A guid with no cached id gives null, and that null never
        // matches a participant.
        String quickBloxId1 = quickBlox.quickBloxIds.get(peldelixUsers.get(0).getEntityBasic().getGuid());
        String quickBloxId2 = quickBlox.quickBloxIds.get(peldelixUsers.get(1).getEntityBasic().getGuid());

        /*
        Look for an existing one-to-one conversation between the two users
         */
        Collection<Conversation> conversations = quickBlox.conversations.values();
        for (Conversation check: conversations) {
            if (check.isGroup()) {
                continue;
            }

            ArrayList<String> participants = check.getParticipants();
            // Groups are skipped above, and a match needs exactly two participants, so a
            // conversation holding both users plus a third is never chosen.
            if (participants.size() == 2) {
                if (participants.indexOf(quickBloxId1) != -1 && participants.indexOf(quickBloxId2) != -1) {
                    conversation = check;
                    break;
                }
            }
        }

        if (conversation == null) {
            // The listener is passed on rather than called here, and success is reported as soon
            // as CreateConversation has been handed over.
            Blocker.getMainBlocker().run(new CreateConversation(peldelixUsers, null, null, onConversationListener));
            success("Conversation created");
        }
        else {
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener is called on the main handler, and any exception it throws
                        // becomes this runnable's failure.
                        onConversationListener.onConversation(conversation);
                        success("Conversation retrieved");
                    } catch (Exception e) {
                        failure(e);
                    }
                }
            });
        }
    }
}
