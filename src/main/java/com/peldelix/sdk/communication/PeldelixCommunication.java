package com.peldelix.sdk.communication;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communication with the Peldelix API: the URL is {@link Peldelix#API} plus
 * the given path, and each request is signed by the session.
 */
public class PeldelixCommunication extends Communication {

	/** What a request does to the resource it names. */
	public static enum Operation {
		CREATE(Method.POST), READ(Method.GET), UPDATE(Method.PUT), DELETE(Method.DELETE);

		private final Method method;

		Operation(Method method) {
			this.method = method;
		}
	}

	/** Request header naming the operation, as a read with a body goes out as a POST. */
	public static final String OPERATION_HEADER = "Operation";

	private Operation operation = Operation.READ;

	public PeldelixCommunication(String path) {
		super(Peldelix.API + path);
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
		setMethod(operation.method);
	}

	public Operation getOperation() {
		return operation;
	}

	@Override
	public boolean communicate() {
		setHeader(OPERATION_HEADER, operation.name());
		if (Session.hasInstance()) {
			Session.getInstance().signCommunication(this);
		}
		return super.communicate();
	}

	@Override
	protected boolean shouldCache() {
		return super.shouldCache() && getApiResponseCode() == 200;
	}

	private JSONObject body() {
		try {
			return getResponseBody() == null ? null : getResponseBodyAsJSONObject();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The API's own response code from the body, else the HTTP code, else -1.
	 */
	public int getApiResponseCode() {
		JSONObject body = body();
		if (body != null && body.has("responseCode")) {
			return body.optInt("responseCode", -1);
		}
		return getResponseCode() > 0 ? getResponseCode() : -1;
	}

	/**
	 * The error code the API gave in data.errorCode, else the response code.
	 */
	public int getErrorCode() {
		JSONObject body = body();
		JSONObject data = body == null ? null : body.optJSONObject("data");
		if (data != null && data.has("errorCode")) {
			return data.optInt("errorCode", -1);
		}
		return getApiResponseCode();
	}

	/**
	 * The error message the API gave in data.errorMessage, else a description of the failure.
	 */
	public String getErrorMessage() {
		JSONObject body = body();
		JSONObject data = body == null ? null : body.optJSONObject("data");
		if (data != null && data.has("errorMessage")) {
			return data.optString("errorMessage");
		}
		return getResponseBody() == null ? "No response from " + getUrl() : "Response code " + getApiResponseCode();
	}
}
