/*
 * Callbacks for subscribe and unsubscribe events, each carrying the sender's integer id.
 */
package com.quickblox.module.chat.listeners;

public interface SubscriptionListener {
	public void onSubscribe(int from);

	public void onUnSubscribe(int from);
}
