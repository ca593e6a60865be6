/*
 * Turns an error kind into a localised message and queues it as an error notification under the
 * localised alert title.
 */
package com.peldelix.sdk.error;

import android.content.Context;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.strings.Strings;

/**
 * Tells the user about errors with an error banner.
 */
public class ErrorManager {

	public enum Error {
		NoInternetConnection,
		GenericErrorOccurred
	}

	public static void error(Context context, Error error) {
		Strings strings = Localisation.getStrings();
		// Only NoInternetConnection has a message of its own; any other kind, GenericErrorOccurred
		// included, shows the sign-up generic message.
		String message = error == Error.NoInternetConnection ? strings.NoInternetConnection : strings.SignUpGenericErrorMessage;
		NotificationManager.getInstance().add(new ErrorNotification(strings.ErrorAlertMessageTitle, message));
	}
}
