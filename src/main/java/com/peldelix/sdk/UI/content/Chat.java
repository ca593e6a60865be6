/*
 * Shows a QuickBlox conversation. The screen has an accept bar and, for groups, an edit button at
 * the top, a scrolling column of messages, and an input row with an attach button at the bottom.
 * refresh rebuilds the whole message column from conversation.getMessages; QuickBlox's data-set
 * listener and the conversation's change listener both call it, and both are attached in the
 * constructor and detached in onDestroy. Text is sent as message type 1. An image is picked with
 * ImageChooser, uploaded with UploadImage, and its URL is sent as type 4, which refresh draws as a
 * picture.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.UploadImage;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.MessageWithDate;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

/**
 * A conversation: its messages with their senders and an input to send text or
 * an image. A conversation not accepted yet asks to be accepted or blocked; a
 * group can be edited.
 */
@SuppressLint("ViewConstructor")
public class Chat extends ContentView {

	private final Conversation conversation;
	private final LinearLayout messages;
	private final LinearLayout acceptBar;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// post puts refresh on this view's message queue, so the rebuild runs on the UI thread
			// whatever thread fires the data-set listener.
			post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	public Chat(Context context, final Conversation conversation) {
		super(context);
		this.conversation = conversation;
		final Strings strings = Localisation.getStrings();
		setTitle(ChatList.nameOf(conversation));

		acceptBar = new LinearLayout(context);
		acceptBar.addView(button(strings.OkButton, 0xFF25C86A, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickBlox.getInstance().accept(conversation, true);
				// The bar is hidden at once instead of waiting for the next refresh to see the
				// accepted state.
				acceptBar.setVisibility(GONE);
			}
		}));
		acceptBar.addView(button(strings.ChatListBlockUser, 0xFFFA5A59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickBlox.getInstance().accept(conversation, false);
				// Refusing the conversation also leaves this screen.
				previous();
			}
		}));
		addStaticView(acceptBar);

		if (conversation.isGroup()) {
			TextView edit = button(strings.EditGroupTitle, 0xFF41A5EF, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next(new GroupProfile(getContext(), conversation));
				}
			});
			addStaticView(edit);
		}

		messages = new LinearLayout(context);
		messages.setOrientation(LinearLayout.VERTICAL);
		addScrollingView(messages);

		Input input = new Input(context, strings.ChatInputFieldPlaceholder, new Input.OnSubmitListener() {
			@Override
			public void onSubmit(Input input, String text) {
				// Input that is empty or only whitespace is ignored. Otherwise the trimmed text is
				// sent and the field is cleared, so the field is cleared only after a send.
				if (text.trim().length() > 0) {
					QuickBlox.getInstance().sendMessage(1, text.trim(), conversation);
					input.clear();
				}
			}
		});
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(56)));
		ImageView image = new ImageView(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(scale(40), scale(40)));
		image.setPadding(scale(8), scale(8), scale(8), scale(8));
		image.setImageBitmap(Resources.getBitmap("attach"));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseImage();
			}
		});
		input.addInputAction(image);
		appendStaticView(input);

		QuickBlox.getInstance().addOnDataSetChangedListener(refresh);
		conversation.setOnConversationChangedListener(new Conversation.OnConversationChangedListener() {
			@Override
			public void onConversationChanged() {
				refresh();
			}

			@Override
			public void onRemovedFromConversation() {
				previous();
			}
		});
		refresh();
	}

	private TextView button(String text, int color, View.OnClickListener onClickListener) {
		TextView button = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, scale(40));
		params.weight = 1f;
		button.setLayoutParams(params);
		button.setGravity(android.view.Gravity.CENTER);
		button.setTextColor(0xFFFFFFFF);
		button.setBackgroundColor(color);
		button.setText(text);
		button.setOnClickListener(onClickListener);
		return button;
	}

	private void chooseImage() {
		next(new ImageChooser(getContext(), 640, new ImageChooser.OnImageListener() {
			@Override
			public void onImagePath(String path) {
				// A chosen file is decoded to a bitmap of at most 640 by 640, the same size handed
				// to ImageChooser, before it takes the bitmap path below.
				onImageBitmap(com.peldelix.sdk.Utilities.getBitmapFromPath(path, 640, 640, false));
			}

			@Override
			public void onImageBitmap(Bitmap bitmap) {
				// A decode that fails yields null, and then nothing is uploaded.
				if (bitmap == null) {
					return;
				}
				UploadImage uploadImage = new UploadImage();
				uploadImage.bitmap = bitmap;
				uploadImage.setObserver(new QueueableOperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						QuickBlox.getInstance().sendMessage(4, ((UploadImage) operation).url, conversation);
					}

					@Override
					protected void onFailure(OperationBase operation) {
						NotificationManager.getInstance().add(new ErrorNotification(
								Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().ChatUploadImageFail));
					}

					// An upload that would be queued is reported as a failure: the user sees the
					// error notification and no message is sent.
					@Override
					protected void onQueue(OperationBase operation) {
						onFailure(operation);
					}
				});
				operationHandler.sendOperation(uploadImage);
			}
		}));
	}

	private void refresh() {
		setTitle(ChatList.nameOf(conversation));
		// The accept bar shows only while the conversation is not accepted, so accepting from
		// elsewhere also hides it on the next refresh.
		acceptBar.setVisibility(conversation.isAccepted() ? GONE : VISIBLE);
		messages.removeAllViews();
		for (MessageWithDate message : conversation.getMessages()) {
			String from = message.getMessage().getFrom();
			// The sender id is the part of the from field before its first hyphen; for example
			// "123-abc" looks up participant "123". With a null or unknown sender the name line
			// stays blank, but the message is still shown.
			Entity sender = from == null ? null : QuickBlox.getInstance().getParticipant(from.split("-")[0]);
			TextView name = new TextView(getContext());
			name.setPadding(scale(8), scale(8), scale(8), 0);
			name.setTextColor(0xFF9EA6B2);
			name.setText(sender == null ? "" : sender.getEntityBasic().getDisplayName());
			messages.addView(name);
			// Type 4 messages carry an image URL in their body, as sent after an upload above;
			// they are drawn in a fixed 160 by 120 box.
			if (message.getType() == 4) {
				final ImageView image = new ImageView(getContext());
				image.setLayoutParams(new LinearLayout.LayoutParams(scale(160), scale(120)));
				image.setScaleType(ImageView.ScaleType.FIT_START);
				messages.addView(image);
				GetImage getImage = new GetImage(message.getMessage().getBody(), 0, 0);
				getImage.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						// If another refresh has run in the meantime, this image view has already
						// been removed from messages, so a late result has no visible effect.
						image.setImageBitmap(((GetImage) operation).bitmap);
					}

					@Override
					protected void onFailure(OperationBase operation) {
					}
				});
				operationHandler.sendOperation(getImage);
			} else {
				TextView text = new TextView(getContext());
				text.setPadding(scale(8), 0, scale(8), scale(8));
				text.setTextColor(0xFF323945);
				text.setText(message.getMessage().getBody());
				messages.addView(text);
			}
		}
		// The column is scrolled to the bottom after each rebuild so the newest message stays in
		// view.
		scrollToBottom();
	}

	@Override
	public void onDestroy() {
		QuickBlox.getInstance().removeOnDataSetChangedListener(refresh);
		// Clearing the conversation listener stops later changes or removals from calling refresh
		// or previous on this closed screen.
		conversation.setOnConversationChangedListener(null);
	}
}
