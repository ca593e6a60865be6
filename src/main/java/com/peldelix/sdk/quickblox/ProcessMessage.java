/*
 * Handles one incoming chat packet. It reads a conversation id and a numeric type from the
 * packet's default extension and routes the message to the cached conversation. An uncached
 * conversation is fetched from the "Conversation" custom object class, has its participants loaded
 * and is cached before the message is handled; type 2 needs nothing more at that point. For a
 * cached conversation, an unknown sender is looked up first. processMessage then acts only on
 * accepted conversations: it appends chat and image messages, refreshes on a change and drops the
 * conversation on removal.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

public class ProcessMessage extends Blocker.BlockerRunnable {
    private QuickBlox quickBlox = QuickBlox.getInstance();

    /*
    Type is globally stored for the callbacks
     */
    private int type;

    private Message message;

    public ProcessMessage(Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        // The extension is looked up under an empty element name; if the packet lacks it, the
        // getValue call on the next line throws before anything else runs.
        DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension) message.getExtension("");
        String conversationId = defaultPacketExtension.getValue("conversationId");

        // Parsed before the id check, so a missing or non-numeric type fails first with a
        // NumberFormatException.
        type = Integer.valueOf(defaultPacketExtension.getValue("type"));

        if (conversationId == null) {
            throw new NullPointerException("Message did not contain a conversation id");
        }

        Conversation conversation = quickBlox.conversations.get(conversationId);

        if (conversation == null) {
            QBCustomObjects.getObject("Conversation", conversationId, new QBCallback() {
                @Override
                public void onComplete(Result result, Object context) {
                    Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                    onComplete(result);
                }

                @Override
                public void onComplete(Result result) {
                    try {
                        if (result.isSuccess()) {
                            // Built from the fetched custom object; it enters the cache only
                            // later, on the main handler.
                            final Conversation conversation = new Conversation(((QBCustomObjectResult) result).getCustomObject());

                            // Loading the new conversation's participants is handed to a separate
                            // GetParticipants runnable.
                            run(new GetParticipants(conversation));

                            Peldelix.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The conversation is cached before processMessage, so
                                        // later packets for this id find it. A type 2 packet stops
                                        // here because the object was just fetched from the
                                        // server.
                                        quickBlox.conversations.put(conversation.getCustomObjectId(), conversation);
                                        quickBlox.notifyDataSetChanged();

                                        // 2: conversation changed
                                        if (type != 2) {
                                            processMessage(conversation);
                                        }
                                        else {
                                            success("Process message procedure for TYPE_CHANGED completed");
                                        }
                                    } catch (Exception e) {
                                        failure(e);
                                    }
                                }
                            });
                        } else {
                            failure("Could not retrieve conversation from QuickBlox");
                        }
                    } catch (Exception e) {
                        failure(e);
                    }
                }
            });
        }
        else {
            /*
            A null from is care for (as per below null check) and avoided, the from is a sub
            property of an ID that is a number followed by a hyphen and some other characters. The
            first number is the sender's QuickBlox ID
             */
            String senderId = message.getFrom() == null ? null : message.getFrom().split("-")[0];
            // For example, a from value of 42-abc gives senderId 42. A sender with no cached
            // participant is looked up through GetParticipants with no listener, and
            // processMessage is still called in this thread afterwards.
            if (senderId != null && quickBlox.getParticipant(senderId) == null) {
                run(new GetParticipants(new ArrayList<String> (Arrays.asList(senderId)), null));
            }

            processMessage(conversation);
        }
    }

    private void processMessage(final Conversation conversation) {
        // For a conversation that is not accepted, success is reported and nothing else changes.
        if (conversation.isAccepted()) {
            switch (type) {
                case 1: // chat
                    Peldelix.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Types 1 and 4 take the same path on the main handler, and the
                                // MessageWithDate keeps the type code alongside the message.
                                conversation.addMessage(new MessageWithDate(type, message));
                                conversation.notifyDataSetChanged();
                                quickBlox.notifyDataSetChanged();

                                success("Process message procedure for TYPE_CHAT completed");
                            } catch (Exception e) {
                                failure(e);
                            }
                        }
                    });
                    break;

                case 2: // changed
                    // A change is not read from the packet. Instead, the whole custom object is
                    // fetched again, set on the conversation, and its participants are reloaded.
                    QBCustomObjects.getObject("Conversation", conversation.getCustomObjectId(), new QBCallback() {
                        @Override
                        public void onComplete(Result result, Object context) {
                            Log.w(logTag, "Wrong QBCallback onComplete called, calling through");
                            onComplete(result);
                        }

                        @Override
                        public void onComplete(Result result) {
                            try {
                                if (result.isSuccess()) {
                                    QBCustomObject qbCustomObject = ((QBCustomObjectResult) result).getCustomObject();
                                    conversation.setCustomObject(qbCustomObject);

                                    run(new GetParticipants(conversation));

                                    Peldelix.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The change listener is optional, and the cache is
                                            // notified whether or not one is set.
                                            if (conversation.getOnConversationChangedListener() != null) {
                                                conversation.getOnConversationChangedListener().onConversationChanged();
                                            }

                                            quickBlox.notifyDataSetChanged();

                                            success("Process message procedure for TYPE_CHANGED completed");
                                        }
                                    });
                                }
                                else {
                                    failure("Could not retrieve changed conversation");
                                }
                            } catch (Exception e) {
                                failure(e);
                            }
                        }
                    });
                    break;

                case 4: // image
                    Peldelix.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                conversation.addMessage(new MessageWithDate(type, message));
                                conversation.notifyDataSetChanged();
                                quickBlox.notifyDataSetChanged();

                                success("Process message procedure for TYPE_IMAGE completed");
                            } catch (Exception e) {
                                failure(e);
                            }
                        }
                    });
                    break;

                case 3: // removed
                    Peldelix.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The listener is called before the entry is removed from the
                                // cache.
                                if (conversation.getOnConversationChangedListener() != null) {
                                    conversation.getOnConversationChangedListener().onRemovedFromConversation();
                                }
                                quickBlox.conversations.remove(conversation.getCustomObjectId());
                                quickBlox.notifyDataSetChanged();

                                success("Process message procedure for TYPE_REMOVED completed");
                            } catch (Exception e) {
                                failure(e);
                            }
                        }
                    });
                    break;
            }
        }
        else {
            success("Message ignored because this conversation is not accepted");
        }
    }
}
