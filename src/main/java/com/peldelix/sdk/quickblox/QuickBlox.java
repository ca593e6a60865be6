package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.PushNotifications;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.chat.utils.QBChatUtils;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's chat over QuickBlox: once the user logs in, it logs in to QuickBlox
 * with the user's guid and the password that the backend handed out, starts
 * the chat service and loads the conversations; it sends and processes the
 * messages, and tears the chat down when the user logs out. Its jobs run one
 * after another on a thread of its own.
 */
public class QuickBlox {

	/** The QuickBlox application's credentials, from the settings peldelix.quickblox.*. */
	public static final String APP_ID = System.getProperty("peldelix.quickblox.appId", "");
	public static final String AUTH_KEY = System.getProperty("peldelix.quickblox.authKey", "");
	public static final String AUTH_SECRET = System.getProperty("peldelix.quickblox.authSecret", "");

	private static final String LOG_TAG = "QuickBlox";

	/** Receives a conversation that was found or created, or null where none could be created. */
	public interface OnConversationListener {
		void onConversation(Conversation conversation);
	}

	/** Told when the participants' profiles are loaded. */
	public interface OnParticipantsListener {
		void onParticipants();
	}

	private static QuickBlox instance;

	/** The conversations by their custom object ids. */
	public final Map<String, Conversation> conversations = Collections.synchronizedMap(new LinkedHashMap<String, Conversation>());
	/** QuickBlox ids by Peldelix user guids. */
	public final Map<String, String> quickBloxIds = Collections.synchronizedMap(new HashMap<String, String>());
	/** Peldelix users by QuickBlox ids. */
	public final Map<String, Entity> participants = Collections.synchronizedMap(new HashMap<String, Entity>());
	public volatile QBPrivateChat quickBloxPrivateChat;
	public volatile QBUser quickBloxUser;
	public volatile String quickBloxId;
	public volatile boolean up;

	private final List<Runnable> onDataSetChangedListeners = new CopyOnWriteArrayList<Runnable>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Blocker blocker;

	public static synchronized QuickBlox getInstance() {
		if (instance == null) {
			instance = new QuickBlox();
			UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
				@Override
				public void onUserSessionUpdated(UserSession session) {
					QuickBlox quickBlox = getInstance();
					if (session.getState() == UserSession.State.verified && !quickBlox.up && quickBlox.quickBloxUser == null) {
						quickBlox.logIn();
					} else if (session.getState() == UserSession.State.unidentified && quickBlox.quickBloxUser != null) {
						quickBlox.logOut();
					}
				}
			});
		}
		return instance;
	}

	public Entity getParticipant(String quickBloxId) {
		return participants.get(quickBloxId);
	}

	public void addOnDataSetChangedListener(Runnable listener) {
		onDataSetChangedListeners.add(listener);
	}

	public void removeOnDataSetChangedListener(Runnable listener) {
		onDataSetChangedListeners.remove(listener);
	}

	/** Tells the chat screens, on the main thread, that the chat changed. */
	public void notifyDataSetChanged() {
		Peldelix.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Runnable listener : onDataSetChangedListeners) {
					listener.run();
				}
			}
		});
	}

	/** Runs the jobs one after another on the chat's thread; a failed job ends the rest. */
	private void background(final Blocker.BlockerRunnable... jobs) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (blocker == null) {
					blocker = new Blocker(LOG_TAG);
				}
				for (Blocker.BlockerRunnable job : jobs) {
					try {
						blocker.run(job);
					} catch (RuntimeException e) {
						Log.w(LOG_TAG, job.getClass().getSimpleName() + " failed: " + e.getMessage());
						return;
					}
				}
			}
		});
	}

	/** Handles a chat message that arrived. */
	public void processMessage(Message message) {
		background(new ProcessMessage(message));
	}

	/**
	 * Sends a message of a type (1 chat, 2 changed, 3 removed, 4 image) to the
	 * other participants of a conversation; a chat or image message is added to
	 * the conversation too, and pushed to the other participants.
	 */
	public void sendMessage(int type, String body, Conversation conversation) {
		send(type, body, conversation.getCustomObjectId(), conversation.getParticipants());
		if (type == 1 || type == 4) {
			Message own = new Message(null, Message.Type.chat);
			own.setFrom(QBChatUtils.getChatLoginFull(quickBloxUser));
			own.setBody(body);
			conversation.addMessage(new MessageWithDate(type, own));
			conversation.notifyDataSetChanged();
			notifyDataSetChanged();
			PushNotifications push = new PushNotifications();
			push.message = type == 1 ? body : Localisation.getStrings().ChatListImageText;
			push.conversationId = conversation.getCustomObjectId();
			for (String participant : conversation.getParticipants()) {
				Entity user = getParticipant(participant);
				if (user != null && !participant.equals(quickBloxId)) {
					push.users.add(user.getEntityBasic().getGuid());
				}
			}
			OperationHandler.getInstance().sendOperation(push);
		}
	}

	private void send(int type, String body, String conversationId, Collection<String> recipients) {
		for (String recipient : recipients) {
			if (recipient == null || recipient.equals(quickBloxId)) {
				continue;
			}
			Message message = new Message(null, Message.Type.chat);
			message.setBody(body);
			DefaultPacketExtension extension = new DefaultPacketExtension("x", "");
			extension.setValue("conversationId", conversationId);
			extension.setValue("type", String.valueOf(type));
			message.addExtension(extension);
			try {
				quickBloxPrivateChat.sendMessage(Integer.parseInt(recipient), message);
			} catch (XMPPException e) {
				Log.w(LOG_TAG, "Message to " + recipient + " not sent: " + e.getMessage());
			}
		}
	}

	/** Finds the user's one-to-one conversation with another user, or creates it. */
	public void openConversation(Entity user, OnConversationListener onConversationListener) {
		ResourceFactory<Entity> users = new ResourceFactory<Entity>(Entity.class);
		users.add(UserSession.getInstance().getUser());
		users.add(user);
		background(new GetQuickBloxIds(users), new GetConversation(users, onConversationListener));
	}

	public void createConversation(ResourceFactory<Entity> users, String avatarUrl, String name,
			OnConversationListener onConversationListener) {
		background(new GetQuickBloxIds(users), new CreateConversation(users, avatarUrl, name, onConversationListener));
	}

	/** Changes a group; the participants removed hear that they were. */
	public void updateConversation(final Conversation conversation, ResourceFactory<Entity> users, String avatarUrl, String name) {
		final ArrayList<String> before = conversation.getParticipants();
		background(new GetQuickBloxIds(users), new UpdateConversation(conversation, users, avatarUrl, name),
				new Blocker.BlockerRunnable() {
					@Override
					protected void run() {
						before.removeAll(conversation.getParticipants());
						send(3, "", conversation.getCustomObjectId(), before);
						success("Removed participants told, " + before);
					}
				});
	}

	public void accept(Conversation conversation, boolean accepted) {
		background(new ChangeAcceptedValue(conversation, accepted));
	}

	/** Logs in to QuickBlox and its chat, when the backend handed out a password for it. */
	public void logIn() {
		Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
		if (user == null || user.getTerribleHackForQuickBlox() == null) {
			return;
		}
		QBSettings.getInstance().fastConfigInit(APP_ID, AUTH_KEY, AUTH_SECRET);
		quickBloxUser = new QBUser(user.getGuid(), user.getTerribleHackForQuickBlox());
		background(new SignIn(), new StartQuickBloxChatService(), new GetConversations(), new GetParticipants(),
				new Blocker.BlockerRunnable() {
					@Override
					protected void run() {
						up = true;
						notifyDataSetChanged();
						success("QuickBlox chat up");
					}
				});
	}

	/** Tears the chat down and forgets its conversations. */
	public void logOut() {
		quickBloxUser = null;
		quickBloxId = null;
		conversations.clear();
		background(new TearDown());
	}

	/** Signs in to QuickBlox, then logs in to its chat. */
	private class SignIn extends Blocker.BlockerRunnable {
		@Override
		protected void run() {
			final QBUser user = quickBloxUser;
			QBUsers.signIn(user, new QBCallback() {
				@Override
				public void onComplete(Result result, Object context) {
					onComplete(result);
				}

				@Override
				public void onComplete(Result result) {
					if (!result.isSuccess()) {
						failure("QuickBlox sign in failed");
						return;
					}
					user.setId(((QBUserResult) result).getUser().getId());
					quickBloxId = String.valueOf(user.getId());
					QBChatService.getInstance().loginWithUser(user, new SessionCallback() {
						@Override
						public void onLoginSuccess() {
							success("Logged in to the chat as " + quickBloxId);
						}

						@Override
						public void onLoginError(String errorMessage) {
							failure("Chat log in failed: " + errorMessage);
						}
					});
				}
			});
		}
	}
}
