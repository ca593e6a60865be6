/*
 * Operation holding a notify flag, true by default and changed through setNotify; its execute and
 * notify overrides have empty bodies.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.operation.Operation;

public class GetSaves extends Operation {

	public boolean notify = true;

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	@Override
	public void notify(NotificationManager manager) {
	}

	@Override
	public void execute() {
	}
}
