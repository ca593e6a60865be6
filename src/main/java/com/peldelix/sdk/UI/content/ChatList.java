/*
 * Lists the user's conversations from QuickBlox's shared map. Each conversation gets one text row
 * with its name and a preview of its last message, placed under a create-group row and above a
 * placeholder that shows only when the list is empty. refresh rebuilds the rows once at
 * construction and again whenever QuickBlox reports a data change, until onDestroy removes the
 * listener. Chat also uses nameOf for its title.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.MessageWithDate;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's chat conversations, with their last messages; a conversation not
 * accepted yet shows in bold. A row opens the conversation.
 */
@SuppressLint("ViewConstructor")
public class ChatList extends ContentView {

	private final LinearLayout rows;
	private final EmptyView emptyView;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	public ChatList(Context context) {
		super(context);
		Strings strings = Localisation.getStrings();
		setTitle(strings.ChatListTitle);

		TextView createGroup = row(strings.ChatListCreateGroup, null, false);
		createGroup.setTextColor(0xFF41A5EF);
		createGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null conversation asks GroupProfile for a new group instead of an existing
				// one.
				next(new GroupProfile(getContext(), null));
			}
		});
		addScrollingView(createGroup);

		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addScrollingView(rows);

		emptyView = new EmptyView(context);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(160)));
		addScrollingView(emptyView);

		QuickBlox.getInstance().addOnDataSetChangedListener(refresh);
		refresh();
	}

	/** What the list calls a conversation: a group's name, else the other participant's. */
	static String nameOf(Conversation conversation) {
		if (conversation.isGroup()) {
			return conversation.getName();
		}
		QuickBlox quickBlox = QuickBlox.getInstance();
		// The loop skips one's own QuickBlox id and any participant not known to QuickBlox, and
		// returns the first remaining name. A one-to-one chat whose partner is not known yet falls
		// through to the empty string.
		for (String participant : conversation.getParticipants()) {
			Entity user = quickBlox.getParticipant(participant);
			if (!participant.equals(quickBlox.quickBloxId) && user != null) {
				return user.getEntityBasic().getDisplayName();
			}
		}
		return "";
	}

	private TextView row(String title, String text, boolean bold) {
		TextView row = new TextView(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setMinHeight(scale(56));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(scale(16), scale(8), scale(16), scale(8));
		row.setTextColor(0xFF323945);
		row.setTextSize(16f);
		row.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// A null preview leaves a single-line row; otherwise the title and preview are shown on
		// two lines.
		row.setText(text == null ? title : title + "\n" + text);
		return row;
	}

	private void refresh() {
		QuickBlox quickBlox = QuickBlox.getInstance();
		rows.removeAllViews();
		List<Conversation> conversations;
		// The values are copied while the map's lock is held, and the loop then runs over the
		// copy, so other threads can change the map during the rebuild. The rows follow the map's
		// value order.
		synchronized (quickBlox.conversations) {
			conversations = new ArrayList<Conversation>(quickBlox.conversations.values());
		}
		for (final Conversation conversation : conversations) {
			List<MessageWithDate> messages = conversation.getMessages();
			String last = null;
			if (!messages.isEmpty()) {
				MessageWithDate message = messages.get(messages.size() - 1);
				// An image message's body is its URL, so its preview is replaced by the localised
				// image text.
				last = message.getType() == 4 ? Localisation.getStrings().ChatListImageText : message.getMessage().getBody();
			}
			// A conversation that is not accepted yet is drawn in bold.
			TextView row = row(nameOf(conversation), last, !conversation.isAccepted());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next(new Chat(getContext(), conversation));
				}
			});
			rows.addView(row);
		}
		// While QuickBlox is up, the placeholder says there are no conversations; otherwise it
		// shows the log-in failure title with an empty message. In both cases it is visible only
		// when the list is empty.
		emptyView.setEmptyTitle(quickBlox.up ? Localisation.getStrings().ChatListPlaceholderTitle : Localisation.getStrings().ChatLogInFailure);
		emptyView.setEmptyText(quickBlox.up ? Localisation.getStrings().ChatListPlaceholderMessage : "");
		emptyView.setVisibility(conversations.isEmpty() ? VISIBLE : GONE);
	}

	@Override
	public void onDestroy() {
		QuickBlox.getInstance().removeOnDataSetChangedListener(refresh);
	}
}
