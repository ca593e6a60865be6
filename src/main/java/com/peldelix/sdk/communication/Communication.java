/*
 * Performs one HTTP request with HttpURLConnection and keeps its response code, body and
 * destination, with Cache as a fallback or first choice. Setters configure the request before run.
 * Run orders the attempts by preferCache: cache then network, or network then cache. A network
 * success that passes shouldCache is queued for caching, and the observer gets a complete or
 * failure callback. Subclasses change the method and the cache-write flag through the protected
 * setters.
 */
package com.peldelix.sdk.communication;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Communication implements Runnable {

	/**
	 * Timeouts in milliseconds for HttpURLConnection, about 8.2 seconds each.
	 */
	protected static final int CONNECTION_TIMEOUT = 8192;
	protected static final int READ_TIMEOUT = 8192;

	/** Method to be used for communication. */
	public static enum Method {
		GET, POST, PUT, DELETE
	}

	/**
	 * Shared counter that numbers instances in their log tag; for example, the third instance
	 * created logs as "Communication 3".
	 */
	private static int count = 0;

	private CommunicationObserver observer;
	private Method method = Method.GET;
	private String url;
	private Map<String, String> headers = new HashMap<String, String>();

	/**
	 * When true, run reads the cache before trying the network.
	 */
	protected boolean preferCache = false;

	private boolean useCacheRead = true; // Set to false to skip reading
											// from the cache.
	private boolean useCacheWrite = true;

	/**
	 * Each communication can have a request body for POST. In any case, saving
	 * the posted body in cache can help identify the response.
	 */
	private String requestBody;

	private byte[] responseBody;
	protected int responseCode;
	private String responseMessage;
	private String destination;

	protected static final int BUFFER_SIZE = 8192;
	protected String tag = Communication.class.getSimpleName() + " "
			+ ++Communication.count;

	public Communication(String url) {

		this.url = url;

		Log.i(tag, String.valueOf(url));
	}

	public Method getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public String getRequestBody() {
		return requestBody;
	}

	protected void setMethod(Method method) {
		this.method = method;
	}

	public void setHeader(String header, String value) {
		headers.put(header, value);
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public void setObserver(CommunicationObserver observer) {
		this.observer = observer;
	}

	public void setPreferCache(boolean preferCache) {
		this.preferCache = preferCache;
	}

	public void setUseCacheRead(boolean useCache) {
		this.useCacheRead = useCache;
	}

	protected void setUseCacheWrite(boolean useCacheWrite) {
		this.useCacheWrite = useCacheWrite;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Where the request led: the address of a redirect that was not followed
	 * (to another scheme, e.g. an app store's), else the URL that answered.
	 */
	public String getDestination() {
		return destination;
	}

	public byte[] getResponseBody() {
		return responseBody;
	}

	public String getResponseBodyAsString() {
		return new String(responseBody);
	}

	public JSONObject getResponseBodyAsJSONObject() throws JSONException {
		return new JSONObject(new String(responseBody));
	}

	/**
	 * Only GET with cache reading enabled consults the cache, and the call blocks until the cache
	 * worker answers. A hit sets the code to 200, so callers handle it like a fresh OK response.
	 */
	public boolean tryCache() {
		if ((method != Method.GET) || (!useCacheRead)) {
			return false;
		}
		try {
			Log.i(tag, "Checking cache for " + url);
			responseBody = Cache.getInstance().retrieve(this);
			responseCode = HttpURLConnection.HTTP_OK;
			Log.d(tag, "Hit");
			return true;
		} catch (Cache.NoSuchEntryException e) {
			Log.d(tag, "Miss");
			return false;
		}
	}

	public boolean communicate() {
		// Fails at once while OperationHandler reports no connectivity, so run can fall back to
		// the cache.
		if (!OperationHandler.connectivity) {
			Log.v(tag, "Refusing to communicate, no connectivity");
			return false;
		}
		try {
			Log.i(tag, method + " " + url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestMethod(method.toString());
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			for (String header : headers.keySet()) {
				connection.addRequestProperty(header, headers.get(header));
			}
			Log.d(tag, connection.getRequestProperties().toString());
			// A null or empty body sends no output. Fixed-length mode declares the byte count
			// before the body is written.
			if ((requestBody != null) && (requestBody.length() > 0)) {
				Log.d(tag,
						"Writing "
								+ Integer.toString(requestBody.getBytes().length)
								+ " bytes to stream.");
				Log.v(tag, requestBody);
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(requestBody.getBytes().length);
				OutputStream outStream = connection.getOutputStream();
				Utilities.writeStream(outStream, requestBody, BUFFER_SIZE);
			}
			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();
			// Example: a 302 with a Location header yields that header value; a 200 reached after
			// followed redirects yields the URL that finally answered.
			destination = responseCode / 100 == 3 && connection.getHeaderField("Location") != null
					? connection.getHeaderField("Location") : connection.getURL().toString();
			Log.i(tag, responseCode + " " + responseMessage);
			// HttpURLConnection's getInputStream throws on error statuses such as 404. That is
			// treated as an empty read, and the call still returns true with responseCode set.
			// InterruptedIOException, which includes read timeouts, is rethrown to the outer
			// catch, so the call fails.
			try {
				InputStream inStream = connection.getInputStream();
				responseBody = Utilities.readStream(inStream);
				Log.d(tag, "Read " + responseBody.length + " bytes");
			} catch (IOException exc) {
				if (exc instanceof InterruptedIOException) {
					throw exc;
				} else {
					Log.d(tag, "Nothing to read");
				}
			}
			connection.disconnect();
			return true;
		} catch (Exception exc) {
			Log.w(tag, exc.getClass().getSimpleName(), exc);
			return false;
		}
	}

	@Override
	public void run() {
		boolean result = false;
		if (url != null) {
			// Example: with preferCache true, a cache miss falls through to the network; with it
			// false, a failed network call falls back to the cached copy.
			if (preferCache) {
				result = tryCache();
			} else {
				result = communicate();
				if (result) {
					if (shouldCache()) {
						Cache.getInstance().cache(this);
					}
				}
			}
			if (!result) {
				if (preferCache) {
					result = communicate();
					if (result) {
						if (shouldCache()) {
							Cache.getInstance().cache(this);
						}
					}
				} else {
					result = tryCache();
				}
			}
		} else {
			Log.w(tag, "Can't communicate with a null URL");
		}
		// Without an observer the outcome is visible only through the getters.
		if (observer != null) {
			if (result) {
				observer.callOnComplete(this);
			} else {
				observer.callOnFailure(this);
			}
		}
	}

	/**
	 * Only 200 responses are written back; for example, a 404 that communicate returned true for
	 * is not cached.
	 */
	protected boolean shouldCache() {
		return useCacheWrite && responseCode == HttpURLConnection.HTTP_OK;
	}

}
