package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.UI.components.Follow;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.operations.UploadAvatar;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;

/**
 * A user's profile: avatar, name, followers and following, a follow button
 * and, while the chat is up, one to start a chat; on one's own profile a tap
 * on the avatar uploads a new one.
 */
@SuppressLint("ViewConstructor")
public class UserProfile extends ContentView {

	private final Entity user;
	private AvatarView avatar;
	private TextView followers;
	private TextView following;

	private final ResourceChangedObserver summaryObserver = new ResourceChangedObserver(true) {
		@Override
		protected void onResourceChanged() {
			updateCounts();
		}
	};

	public UserProfile(Context context, final Entity user) {
		super(context);
		this.user = user;
		setTitle(user.getEntityBasic().getDisplayName());

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.setBackgroundColor(0xFF252525);
		box.setPadding(0, scale(16), 0, scale(16));
		addStaticView(box);

		avatar = new AvatarView(context);
		avatar.setLayoutParams(new LinearLayout.LayoutParams(scale(108), scale(108)));
		avatar.setRound(true);
		avatar.setBorderColor(0xFFFFFFFF);
		avatar.setBorderSize(scale(2));
		box.addView(avatar);
		loadAvatar(user.getEntityBasic().getAvatar());

		TextView name = new TextView(context);
		name.setText(user.getEntityBasic().getDisplayName());
		name.setTextColor(0xFFFFFFFF);
		name.setTextSize(18f);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setPadding(0, scale(8), 0, scale(8));
		box.addView(name);

		LinearLayout counts = new LinearLayout(context);
		counts.setOrientation(LinearLayout.HORIZONTAL);
		box.addView(counts);
		followers = count(GetUserList.UserListType.FOLLOWERS);
		counts.addView(followers);
		following = count(GetUserList.UserListType.FOLLOWING);
		counts.addView(following);
		user.getRelationshipsSummary().addResourceChangedObserver(summaryObserver);
		updateCounts();

		if (isOwnProfile()) {
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseAvatar();
				}
			});
		} else {
			Follow follow = new Follow(context, false);
			follow.setLayoutParams(new LinearLayout.LayoutParams(scale(44), scale(44)));
			follow.setEntity(user);
			box.addView(follow);
			if (QuickBlox.getInstance().up) {
				TextView startChat = new TextView(context);
				startChat.setText(Localisation.getStrings().ProfileSendChatMessageButton);
				startChat.setTextColor(0xFFFFFFFF);
				startChat.setBackgroundColor(0xFF25C86A);
				startChat.setPadding(scale(16), scale(8), scale(16), scale(8));
				startChat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setLoading(true);
						QuickBlox.getInstance().openConversation(user, new QuickBlox.OnConversationListener() {
							@Override
							public void onConversation(Conversation conversation) {
								setLoading(false);
								if (conversation != null) {
									next(new Chat(getContext(), conversation));
								}
							}
						});
					}
				});
				box.addView(startChat);
			}
		}
	}

	private boolean isOwnProfile() {
		Session session = Session.getInstance();
		return session.has(Session.Entity.Type.USER)
				&& session.get(Session.Entity.Type.USER).getGuid().equals(user.getEntityBasic().getGuid());
	}

	private TextView count(final GetUserList.UserListType listType) {
		TextView view = new TextView(getContext());
		view.setTextColor(0xFFCFD3D9);
		view.setPadding(scale(16), 0, scale(16), 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserList userList = new UserList(getContext());
				userList.setListType(listType, true);
				userList.setGuid(user.getEntityBasic().getGuid());
				next(userList);
			}
		});
		return view;
	}

	private void updateCounts() {
		followers.setText(user.getRelationshipsSummary().getNumberOfFollowers() + " " + Localisation.getStrings().Followers);
		following.setText(user.getRelationshipsSummary().getNumberOfUsersFollowed() + " " + Localisation.getStrings().Following);
	}

	private void loadAvatar(String url) {
		GetImage getImage = new GetImage(url, scale(108), scale(108));
		getImage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				avatar.setBitmap(((GetImage) operation).bitmap);
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		operationHandler.sendOperation(getImage);
	}

	private void chooseAvatar() {
		next(new ImageChooser(getContext(), 640, new ImageChooser.OnImageListener() {
			@Override
			public void onImagePath(String path) {
				onImageBitmap(com.peldelix.sdk.Utilities.getBitmapFromPath(path, 640, 640, true));
			}

			@Override
			public void onImageBitmap(final Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				avatar.setBitmap(bitmap);
				UploadAvatar uploadAvatar = new UploadAvatar();
				uploadAvatar.bitmap = bitmap;
				uploadAvatar.setObserver(new QueueableOperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						user.getEntityBasic().setAvatar(((UploadAvatar) operation).url);
					}

					@Override
					protected void onFailure(OperationBase operation) {
						NotificationManager.getInstance().add(new ErrorNotification(
								Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().UploadProfilePictureFailure));
					}

					@Override
					protected void onQueue(OperationBase operation) {
					}
				});
				operationHandler.sendOperation(uploadAvatar);
			}
		}));
	}

	@Override
	public void onDestroy() {
		user.getRelationshipsSummary().removeResourceChangedObserver(summaryObserver);
	}
}
