/*
 * Operation whose execute only checks whether the session holds a game, with a private helper that
 * fetches a URL by GET.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.util.concurrent.Future;

public class GetHomePage extends Operation {

	@Override
	public void notify(NotificationManager manager) {
	}

	@Override
	public void execute() {
		if (session.has(Session.Entity.Type.GAME)) {
			
		}
	}
	
	/**
	 * Builds a cache-preferring GET for url and attaches the given observer. It hands the request
	 * to communicator.submit rather than running it inline and returns the Future, so a caller can
	 * wait on it or cancel it.
	 */
	private Future<?> getHomepage(String url, CommunicationObserver observer) {
		BasicCommunication communication = new BasicCommunication(url);
		
		communication.setPreferCache(true);
		communication.setMethod(Communication.Method.GET);
		communication.setObserver(observer);
		
		return communicator.submit(communication);
	}
}
