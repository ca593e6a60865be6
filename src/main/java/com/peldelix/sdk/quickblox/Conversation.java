package com.peldelix.sdk.quickblox;

import com.quickblox.core.QBCallback;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A chat conversation, kept in QuickBlox as a custom object of the class
 * "Conversation": its name and avatar (for a group), its participants' QuickBlox
 * ids and those of the participants who accepted it. The messages are kept on
 * this device.
 */
public class Conversation {

	public static final String CLASS_NAME = "Conversation";

	/** Told when the conversation changes or the user is removed from it. */
	public interface OnConversationChangedListener {
		void onConversationChanged();

		void onRemovedFromConversation();
	}

	private QBCustomObject customObject;
	private final List<MessageWithDate> history = new ArrayList<MessageWithDate>();
	private final List<MessageWithDate> messages = new ArrayList<MessageWithDate>();
	private OnConversationChangedListener onConversationChangedListener;
	private Runnable onDataSetChangedListener;

	public Conversation(QBCustomObject customObject) {
		this.customObject = customObject;
	}

	public QBCustomObject getCustomObject() {
		return customObject;
	}

	public void setCustomObject(QBCustomObject customObject) {
		this.customObject = customObject;
	}

	public String getCustomObjectId() {
		return customObject.getCustomObjectId();
	}

	private ArrayList<String> list(String field) {
		ArrayList<String> list = new ArrayList<String>();
		Object value = customObject.getFields().get(field);
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	/** The participants' QuickBlox ids. */
	public ArrayList<String> getParticipants() {
		return list("participants");
	}

	public void setParticipants(ArrayList<String> participants) {
		customObject.put("participants", new ArrayList<String>(participants));
	}

	public String getName() {
		Object name = customObject.getFields().get("name");
		return name == null ? null : String.valueOf(name);
	}

	public void setName(String name) {
		customObject.put("name", name);
	}

	public String getAvatar() {
		Object avatar = customObject.getFields().get("avatar");
		return avatar == null ? null : String.valueOf(avatar);
	}

	public void setAvatar(String avatar) {
		customObject.put("avatar", avatar);
	}

	/** A group has a name; a one-to-one conversation has none. */
	public boolean isGroup() {
		return getName() != null && getName().length() > 0;
	}

	/** Whether the current user accepted the conversation. */
	public boolean isAccepted() {
		return list("acceptedValues").contains(QuickBlox.getInstance().quickBloxId);
	}

	public void setAccepted(boolean accepted) {
		ArrayList<String> acceptedValues = list("acceptedValues");
		acceptedValues.remove(QuickBlox.getInstance().quickBloxId);
		if (accepted) {
			acceptedValues.add(QuickBlox.getInstance().quickBloxId);
		}
		customObject.put("acceptedValues", acceptedValues);
	}

	/** Sends the named fields to QuickBlox. */
	public void sendFieldsToQuickBlox(String[] fieldNames, QBCallback callback) {
		QBCustomObject update = new QBCustomObject(CLASS_NAME);
		update.setCustomObjectId(getCustomObjectId());
		for (String fieldName : fieldNames) {
			update.put(fieldName, customObject.getFields().get(fieldName));
		}
		QBCustomObjects.updateObject(update, callback);
	}

	public void addMessage(MessageWithDate message) {
		history.add(message);
		messages.add(message);
	}

	/** The messages shown, oldest first. */
	public List<MessageWithDate> getMessages() {
		return messages;
	}

	public void clear() {
		messages.clear();
	}

	/** Shows again the messages of this device's history; the listener, if any, runs after. */
	public void retrieveOlder(Runnable onRetrieved) {
		messages.clear();
		messages.addAll(history);
		if (onRetrieved != null) {
			onRetrieved.run();
		}
	}

	public void setOnDataSetChangedListener(Runnable onDataSetChangedListener) {
		this.onDataSetChangedListener = onDataSetChangedListener;
	}

	public void notifyDataSetChanged() {
		if (onDataSetChangedListener != null) {
			onDataSetChangedListener.run();
		}
	}

	public OnConversationChangedListener getOnConversationChangedListener() {
		return onConversationChangedListener;
	}

	public void setOnConversationChangedListener(OnConversationChangedListener onConversationChangedListener) {
		this.onConversationChangedListener = onConversationChangedListener;
	}
}
