package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.RefreshableListView;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.operations.ResetNotificationCounter;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.strings.Localisation;

/**
 * The user's notifications, newest first; opening the list resets the unread count.
 */
@SuppressLint("ViewConstructor")
public class Notifications extends ContentView implements RefreshableListView.OnRefreshListener {

	private static final int PAGE = 20;

	private final ResourceFactory<Notification> notifications = new ResourceFactory<Notification>(Notification.class);
	private final NotificationAdapter adapter;
	private final RefreshableListView list;
	private final EmptyView emptyView;
	private boolean loading;

	public Notifications(Context context) {
		super(context);
		setTitle(Localisation.getStrings().NotificationTitle);

		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		frameParams.weight = 1f;
		frame.setLayoutParams(frameParams);
		addStaticView(frame);

		list = new RefreshableListView(context);
		list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adapter = new NotificationAdapter(context, notifications);
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		frame.addView(list);

		emptyView = new EmptyView(context);
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		emptyView.setEmptyTitle(Localisation.getStrings().NotificationPlaceholderTitle);
		emptyView.setEmptyText(Localisation.getStrings().NotificationPlaceholderMessage);
		frame.addView(emptyView);

		ResetNotificationCounter reset = new ResetNotificationCounter();
		reset.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				Peldelix.getInstance().refreshNotificationsCount();
			}

			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		operationHandler.sendOperation(reset);
		setLoading(true);
		load(null, true);
	}

	private void load(String anchor, final boolean newer) {
		if (loading) {
			return;
		}
		loading = true;
		GetNotifications getNotifications = new GetNotifications(anchor, newer, PAGE);
		getNotifications.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				ResourceFactory<Notification> page = ((GetNotifications) operation).notifications;
				if (newer) {
					notifications.prepend(page);
				} else {
					notifications.append(page);
				}
				done();
			}

			@Override
			protected void onFailure(OperationBase operation) {
				done();
			}
		});
		operationHandler.sendOperation(getNotifications);
	}

	private void done() {
		loading = false;
		setLoading(false);
		list.requestComplete();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(notifications.size() == 0 ? VISIBLE : GONE);
	}

	@Override
	public void onLoadNewer() {
		load(notifications.size() == 0 ? null : notifications.get(0).getNotificationBasic().getGuid(), true);
	}

	@Override
	public void onLoadOlder() {
		if (notifications.size() > 0) {
			load(notifications.get(notifications.size() - 1).getNotificationBasic().getGuid(), false);
		} else {
			list.requestComplete();
		}
	}

	@Override
	public void onAutoRefreshComplete(int position) {
	}

	@Override
	public void isStart() {
	}
}
