/*
 * Lists the user's notifications in pages through the paged list base, which asks this class to
 * build each page request, read its results and name each item's guid. Building the view also
 * sends a counter reset, so the handle's unread indication can follow.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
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
public class Notifications extends PagedList<Notification> {

	private static final int PAGE = 20;

	public Notifications(Context context) {
		super(context, Notification.class, PAGE);
		setTitle(Localisation.getStrings().NotificationTitle);

		// On success the count is read again, so the social bar handle stops indicating once
		// nothing is unread.
		ResetNotificationCounter reset = new ResetNotificationCounter();
		reset.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				Peldelix.getInstance().refreshNotificationsCount();
			}

			// A failed reset is ignored, and the handle keeps its last indication.
			@Override
			protected void onFailure(OperationBase operation) {
			}
		});
		operationHandler.sendOperation(reset);
		showList(new NotificationAdapter(context, items), Localisation.getStrings().NotificationPlaceholderTitle,
				Localisation.getStrings().NotificationPlaceholderMessage);
	}

	@Override
	protected Operation getPage(String anchor, boolean newer, int page) {
		return new GetNotifications(anchor, newer, page);
	}

	@Override
	protected ResourceFactory<Notification> pageOf(OperationBase operation) {
		return ((GetNotifications) operation).notifications;
	}

	@Override
	protected String guidOf(Notification notification) {
		return notification.getNotificationBasic().getGuid();
	}
}
