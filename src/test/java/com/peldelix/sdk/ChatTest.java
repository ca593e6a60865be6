/*
 * Exercises the SDK's chat end to end. Each Chatter signs another player in to QuickBlox and opens
 * its own XMPP connection, so a test can both see what the SDK's chat screens send and answer as
 * the other side. The player under test logs in through Facebook verification, which brings the
 * SDK's QuickBlox session up. Screens are then opened through UnitySDK and driven by clicking
 * views found by text or type with the SocialScreensTest helpers. Messages, pushes and QuickBlox
 * object updates arrive asynchronously, so every step that crosses devices is checked by polling
 * with await.
 */
package com.peldelix.sdk;

import static com.peldelix.sdk.SocialScreensTest.find;
import static com.peldelix.sdk.SocialScreensTest.texts;
import static com.peldelix.sdk.SocialScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.Chat;
import com.peldelix.sdk.UI.content.ChatList;
import com.peldelix.sdk.UI.content.GroupProfile;
import com.peldelix.sdk.UI.content.UserList;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.AuthPluginUtils;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.quickblox.core.QBSettings;
import com.quickblox.module.chat.Consts;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.users.model.QBUser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.chat.ChatServer;
import standin.quickblox.QuickBloxServer;

public class ChatTest extends SdkTest {

	private final UnitySDK unity = UnitySDK.getInstance();

	/** Another player chatting from another device, with a chat client of its own. */
	private static class Chatter {
		final OtherPlayer player;
		final int id;
		final XMPPConnection connection;
		/**
		 * Filled by the packet listener while test code reads it, hence the synchronized list and
		 * the explicit lock around each iteration below.
		 */
		final List<Message> received = Collections.synchronizedList(new ArrayList<>());

		/**
		 * Signs the new player in to QuickBlox to learn its numeric id, then logs the XMPP
		 * connection in as "<id>-<APP_ID>", the same form send() uses for the addressee. The
		 * listener is added after login, so it records only messages that arrive from then on.
		 */
		Chatter() throws Exception {
			player = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY, true);
			id = QuickBloxServer.getInstance().signIn(player.guid, player.password).getId();
			connection = new XMPPConnection(new ConnectionConfiguration(Consts.QB_CHAT_SERVER_DOMAIN));
			connection.connect();
			connection.login(id + "-" + QuickBlox.APP_ID, player.password);
			connection.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
		}

		void send(int to, String conversationId, int type, String body) {
			// Addresses the other side as "<to>-<APP_ID>" followed by the chat JID postfix, the
			// form each Chatter logs in with.
			Message message = new Message(to + "-" + QuickBlox.APP_ID + Consts.QB_CHAT_JID_POSTFIX, Message.Type.chat);
			message.setBody(body);
			// The conversation id and the numeric type travel as values of an extension element
			// named "x" with an empty namespace, which conversations() and bodies() look up again
			// by that empty namespace.
			DefaultPacketExtension extension = new DefaultPacketExtension("x", "");
			extension.setValue("conversationId", conversationId);
			extension.setValue("type", String.valueOf(type));
			message.addExtension(extension);
			connection.sendPacket(message);
		}

		/** The conversation ids of the messages of a type received. */
		List<String> conversations(int type) {
			List<String> ids = new ArrayList<>();
			synchronized (received) {
				for (Message message : received) {
					// Looked up by the empty namespace that send() uses; the type is compared as a
					// string, so type 2 matches the value "2".
					DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension("");
					if (extension.getValue("type").equals(String.valueOf(type))) {
						ids.add(extension.getValue("conversationId"));
					}
				}
			}
			return ids;
		}

		List<String> bodies(int type) {
			List<String> bodies = new ArrayList<>();
			synchronized (received) {
				for (Message message : received) {
					// Same type filter as conversations(), but collects the message bodies instead
					// of the conversation ids.
					if (((DefaultPacketExtension) message.getExtension("")).getValue("type").equals(String.valueOf(type))) {
						bodies.add(message.getBody());
					}
				}
			}
			return bodies;
		}

		/**
		 * Marks the conversation accepted by this chatter: it copies the stored acceptedValues
		 * list, appends this chatter's id as a string, and clears every other field, so the object
		 * handed to update carries only acceptedValues.
		 */
		void accept(String conversationId) {
			QBCustomObject conversation = QuickBloxServer.getInstance().get("Conversation", conversationId);
			@SuppressWarnings("unchecked")
			List<Object> accepted = new ArrayList<>((List<Object>) conversation.getFields().get("acceptedValues"));
			accepted.add(String.valueOf(id));
			conversation.getFields().clear();
			conversation.put("acceptedValues", accepted);
			QuickBloxServer.getInstance().update(conversation);
		}
	}

	/**
	 * Tests poll this because screen changes happen asynchronously.
	 */
	private ContentView current() {
		return LegacyLayer.getInstance().socialBar.getCurrentContentView();
	}

	/** Logs the player in with Facebook, which hands out the QuickBlox password, and waits for the chat. */
	private String logInForChat() throws Exception {
		// Both results are ignored; readiness is judged by QuickBlox.up instead.
		AuthPlugin.VerifyIdentityObserver ignore = new AuthPlugin.VerifyIdentityObserver() {
			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Exception error) {
			}
		};
		unity.verifyUserIdentity("facebook", AuthPluginUtils.createMap("token-" + UUID.randomUUID(), -1), ignore);
		// Once the SDK's QuickBlox session reports up, quickBloxId holds the numeric id as a
		// string, which callers parse with Integer.parseInt to address messages.
		await(() -> QuickBlox.getInstance().up);
		return QuickBlox.getInstance().quickBloxId;
	}

	private Chat openChat(String conversationId) throws Exception {
		// Passes the conversation id as the screen's argument and waits until the social bar shows
		// a Chat.
		unity.openSocialBar(3, Collections.singletonMap("conversationId", conversationId));
		await(() -> current() instanceof Chat);
		return (Chat) current();
	}

	private void send(Chat chat, String text) {
		// Types into the first EditText found in the chat, then taps its Send button.
		find(chat, EditText.class).setText(text);
		withText(chat, "Send").performClick();
	}

	@Test
	public void startsAChatThatTheOtherAcceptsAndExchangesMessagesAndAnImage() throws Exception {
		authenticateGame();
		// bert is connected before the chat starts, so the invitation sent by the Start Chat tap
		// is recorded.
		Chatter bert = new Chatter();
		String me = logInForChat();
		unity.openSocialBar(7, Collections.singletonMap("userId", bert.player.guid));
		await(() -> current() instanceof UserProfile && withText(current(), "Start Chat") != null);
		withText(current(), "Start Chat").performClick();
		// The tap must both switch to a Chat screen and send bert a type-2 message carrying the
		// new conversation's id.
		await(() -> current() instanceof Chat && !bert.conversations(2).isEmpty());
		Chat chat = (Chat) current();
		String conversation = bert.conversations(2).get(0);
		// bert accepts through QuickBlox directly, as another device would, before the first
		// message is sent.
		bert.accept(conversation);
		send(chat, "hello bert");
		await(() -> bert.bodies(1).contains("hello bert"));
		// The backend must also record a push for bert alone: guid_users is compared as the exact
		// JSON text of a one-element array holding bert's guid, so a push that also lists the
		// sender fails.
		await(() -> backend.getPushMessages().stream().anyMatch(push -> push.optString("conversation_id").equals(conversation)
				&& push.optString("message").equals("hello bert") && push.optJSONArray("guid_users").toString().equals("[\"" + bert.player.guid + "\"]")));
		// The sender's address starts with the player's QuickBlox id and a dash, the same form
		// Chatter logs in with.
		assertTrue(bert.received.get(bert.received.size() - 1).getFrom().startsWith(me + "-"));
		bert.send(Integer.parseInt(me), conversation, 1, "hi");
		bert.send(Integer.parseInt(me), conversation, 1, "how are you?");
		// A type-4 message whose body is the value backend.upload returns for a small PNG; the
		// chat must show it as an ImageView.
		bert.send(Integer.parseInt(me), conversation, 4, backend.upload(standin.Png.solid(8, 8, 0xFF0000)));
		// The last occurrence of bert's name must come after "how are you?", so a label for him
		// follows the text messages.
		await(() -> texts(chat).contains("how are you?") && find(chat, ImageView.class) != null
				&& texts(chat).lastIndexOf(bert.player.name) > texts(chat).indexOf("how are you?"));
		List<String> texts = texts(chat);
		// Messages appear in send order, the player's own first.
		assertTrue(texts.indexOf("hello bert") < texts.indexOf("hi") && texts.indexOf("hi") < texts.indexOf("how are you?"));
		// bert's name sits directly above "hi", his first message.
		assertEquals(bert.player.name, texts.get(texts.indexOf("hi") - 1));
	}

	@Test
	public void startsNoChatWithAPlayerWithoutAChatAccount() throws Exception {
		authenticateGame();
		// Unlike Chatter's player, this one is created without the trailing true argument.
		OtherPlayer byEmail = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY);
		String me = logInForChat();
		unity.openSocialBar(7, Collections.singletonMap("userId", byEmail.guid));
		await(() -> current() instanceof UserProfile && withText(current(), "Start Chat") != null);
		UserProfile profile = (UserProfile) current();
		withText(profile, "Start Chat").performClick();
		// Gives the tap time to start its work, since without a pause the wait for the progress
		// bar to be gone would pass at once.
		Thread.sleep(300);
		await(() -> find(profile, ProgressBar.class) == null);
		// The screen must not change to a Chat, and no Conversation object may list the player as
		// a participant.
		assertTrue(current() == profile);
		assertTrue(QuickBloxServer.getInstance().find("Conversation", "participants", Collections.singletonList(me), 10).isEmpty());
	}

	@Test
	public void showsANewConversationButNoMessageUntilAccepted() throws Exception {
		authenticateGame();
		Chatter anna = new Chatter();
		String me = logInForChat();
		// Builds the conversation as the other side would, with both ids as participants but only
		// anna in acceptedValues, so the player has not yet accepted.
		QBCustomObject object = new QBCustomObject("Conversation");
		object.put("participants", new ArrayList<>(Arrays.asList(String.valueOf(anna.id), me)));
		object.put("acceptedValues", new ArrayList<>(Collections.singletonList(String.valueOf(anna.id))));
		String conversation = QuickBloxServer.getInstance().create(object).getCustomObjectId();
		// anna announces the conversation with a type-2 message, then sends text before the player
		// has accepted.
		anna.send(Integer.parseInt(me), conversation, 2, "");
		anna.send(Integer.parseInt(me), conversation, 1, "before you accepted");
		unity.openSocialBar(3, null);
		// The chat list must show an entry starting with anna's name.
		await(() -> current() instanceof ChatList && texts(current()).stream().anyMatch(text -> text.startsWith(anna.player.name)));
		Chat chat = openChat(conversation);
		// The message sent before acceptance is not displayed.
		assertFalse(texts(chat).contains("before you accepted"));
		// Tapping OK must add the player's id to acceptedValues on the stored object.
		withText(chat, "OK").performClick();
		await(() -> ((List<?>) QuickBloxServer.getInstance().get("Conversation", conversation).getFields().get("acceptedValues")).contains(me));
		anna.send(Integer.parseInt(me), conversation, 1, "after you accepted");
		await(() -> texts(chat).contains("after you accepted"));
		// Even after acceptance the earlier message stays hidden; only later ones show.
		assertFalse(texts(chat).contains("before you accepted"));
	}

	@Test
	public void createsRenamesAndShrinksAGroup() throws Exception {
		authenticateGame();
		Chatter bert = new Chatter();
		Chatter carl = new Chatter();
		String me = logInForChat();
		// Both chatters are followed first, so they appear in the list that Add participants
		// offers.
		for (Chatter chatter : Arrays.asList(bert, carl)) {
			ToggleFollow follow = new ToggleFollow();
			follow.entity = chatter.player.guid;
			assertTrue(run(follow));
		}
		unity.openSocialBar(3, null);
		await(() -> current() instanceof ChatList);
		withText(current(), "Create new group").performClick();
		await(() -> current() instanceof GroupProfile && find(current(), ListView.class).getCount() > 2);
		GroupProfile group = (GroupProfile) current();
		find(group, EditText.class).setText("Team");
		((View) withText(group, "Add participants").getParent()).performClick();
		await(() -> current() instanceof UserList && texts(current()).containsAll(Arrays.asList(bert.player.name, carl.player.name)));
		ListView following = find(current(), ListView.class);
		// Positions are offset by the header views, so these two clicks pick the first two entries
		// below the headers.
		following.performItemClick(following, following.getHeaderViewsCount(), 0);
		following.performItemClick(following, following.getHeaderViewsCount() + 1, 0);
		withText(current(), "Save").performClick();
		await(() -> current() == group);
		withText(group, "Save").performClick();
		// Saving must send each chatter a type-2 message, and both must carry the same
		// conversation id.
		await(() -> !bert.conversations(2).isEmpty() && !carl.conversations(2).isEmpty());
		String conversation = bert.conversations(2).get(0);
		assertEquals(conversation, carl.conversations(2).get(0));

		Chat chat = openChat(conversation);
		assertEquals("Team", chat.getTitle());
		withText(chat, "Edit Group").performClick();
		await(() -> current() instanceof GroupProfile);
		GroupProfile edit = (GroupProfile) current();
		find(edit, EditText.class).setText("Duo");
		ListView members = find(edit, ListView.class);
		int carlRow = -1;
		// Finds carl's row by comparing guids rather than by trusting a position.
		for (int row = members.getHeaderViewsCount(); row < members.getCount(); row++) {
			if (((com.peldelix.sdk.resources.Entity) members.getItemAtPosition(row)).getEntityBasic().getGuid().equals(carl.player.guid)) {
				carlRow = row;
			}
		}
		// Long-pressing carl's row opens a dialog, and its first item is chosen.
		members.getOnItemLongClickListener().onItemLongClick(members, null, carlRow, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		withText(edit, "Save").performClick();
		// Saving must tell bert of the rename with a type-2 message whose body starts with the new
		// name, and send carl a type-3 message for this conversation.
		await(() -> bert.bodies(2).stream().anyMatch(body -> body.startsWith("Duo")) && carl.conversations(3).contains(conversation));
		await(() -> current() == chat && "Duo".equals(chat.getTitle()));
		send(chat, "just us");
		await(() -> bert.bodies(1).contains("just us"));
		// The message reaches bert but not carl, whose row was changed above.
		assertFalse(carl.bodies(1).contains("just us"));
	}

	@Test
	public void logsInToTheChatWithTheRightPasswordAfterAWrongOne() throws Exception {
		// Talks to QBChatService directly, without authenticateGame or the SDK's own login.
		OtherPlayer anna = new OtherPlayer(backend.getApiUrl(), GAME_ID, GAME_KEY, true);
		QBSettings.getInstance().fastConfigInit(QuickBlox.APP_ID, QuickBlox.AUTH_KEY, QuickBlox.AUTH_SECRET);
		// The QBUser starts with a wrong password, while its id comes from a sign-in with the
		// right one.
		QBUser user = new QBUser(anna.guid, "not " + anna.password);
		user.setId(QuickBloxServer.getInstance().signIn(anna.guid, anna.password).getId());
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		SessionCallback callback = new SessionCallback() {
			@Override
			public void onLoginSuccess() {
				heard.add("in");
			}

			@Override
			public void onLoginError(String errorMessage) {
				heard.add("refused");
			}
		};
		// The first login must be refused; the same QBUser and callback are then reused with the
		// right password, and the second login must succeed.
		QBChatService.getInstance().loginWithUser(user, callback);
		await(() -> heard.contains("refused"));
		user.setPassword(anna.password);
		QBChatService.getInstance().loginWithUser(user, callback);
		await(() -> heard.contains("in"));
		assertTrue(QBChatService.getInstance().isLoggedIn());
	}

	@Test
	public void endsTheChatConnectionOnLogOut() throws Exception {
		authenticateGame();
		String me = logInForChat();
		// After logging in, the chat server sees the player online as "<quickBloxId>-<application
		// id>".
		assertTrue(ChatServer.forDomain(Consts.QB_CHAT_SERVER_DOMAIN).isOnline(me + "-" + QBSettings.getInstance().getApplicationId()));
		// clearSession must take the player offline on the chat server and mark the SDK's
		// QuickBlox session down.
		unity.clearSession();
		await(() -> !ChatServer.forDomain(Consts.QB_CHAT_SERVER_DOMAIN).isOnline(me + "-" + QBSettings.getInstance().getApplicationId()));
		assertFalse(QuickBlox.getInstance().up);
	}
}
