/*
 * Plays a second player by calling the backend's HTTP API directly. The constructor opens a
 * session and signs it for the game with a SHA-1 of the session secret and the game key. It then
 * either signs in through the backend's facebook endpoint or creates a user and logs in with a
 * salted password signature. call sends one API request and parses the JSON answer. post and the
 * three-argument call reuse the session the constructor opened, so they work only after it is set.
 */
package com.peldelix.sdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Another player of the game, on another device: talks to the backend
 * stand-in over HTTP as that device's SDK would.
 */
class OtherPlayer {

	final String name;
	final String guid;
	/** The password the backend handed out, with a log-in through Facebook. */
	final String password;
	private final String api;
	private final String session;

	OtherPlayer(String api, String gameId, String gameKey) throws Exception {
		this(api, gameId, gameKey, false);
	}

	OtherPlayer(String api, String gameId, String gameKey, boolean facebook) throws Exception {
		this.api = api;
		// The new session's id and secret come back from an unsigned call; the secret then goes
		// into every signature.
		JSONObject created = call("CREATE", "sessions/", null, null).getJSONObject("data");
		session = created.getString("id");
		String secret = created.getString("secret");
		call("UPDATE", "sessions/" + session, new JSONObject().put("entity", "game").put("gameId", gameId)
				.put("signature", Utilities.sha1(secret + gameKey)), session);
		if (facebook) {
			// The three-argument call already works here, because session was assigned just above.
			JSONObject user = call("UPDATE", "sessions/" + session + "/facebook", new JSONObject().put("entity", "user")
					.put("info", new JSONObject().put("token", "token-" + UUID.randomUUID()))).getJSONObject("data")
					.getJSONObject("user").getJSONObject("data");
			guid = user.getString("guid");
			name = user.getString("display_name");
			password = user.getString("password");
			return;
		}
		// Random eight-character names keep the players of different tests apart.
		name = "o" + UUID.randomUUID().toString().substring(0, 8);
		password = null;
		call("CREATE", "users/basic", new JSONObject().put("username", name).put("email", name + "@example.com")
				.put("password", "pw"), session);
		String salt = call("READ", "usersalt", new JSONObject().put("username", name), session).getJSONObject("data").getString("salt");
		// Logging in needs the salt read just before, so user creation, salt read and this update
		// must run in this order; the user guid is taken from the answer.
		guid = call("UPDATE", "sessions/" + session, new JSONObject().put("entity", "user").put("username", name)
				.put("signature", Utilities.sha1(secret + Utilities.sha1("pw" + salt))), session)
				.getJSONObject("data").getJSONObject("user").getJSONObject("data").getString("guid");
	}

	/** Makes an API call as this player; returns the answer. */
	JSONObject call(String operation, String path, JSONObject body, String session) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(api + path).openConnection();
		// READ becomes GET and every other operation becomes POST; the operation itself travels in
		// the Operation header.
		connection.setRequestMethod(operation.equals("READ") ? "GET" : "POST");
		connection.setRequestProperty("Operation", operation);
		if (session != null) {
			// With a null session no session header is sent, as for the very first CREATE.
			connection.setRequestProperty("CAP", "CAP 1 session:" + session);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws an IOException here when the server answers with an error
		// status, so a refused call shows up as an exception, not as a JSON answer.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return new JSONObject(bytes.toString("UTF-8"));
		}
	}

	JSONObject call(String operation, String path, JSONObject body) throws Exception {
		return call(operation, path, body, session);
	}

	/** Posts to the game's feed; returns the post's guid. */
	String post(String gameGuid, String text) throws Exception {
		// The properties value is sent as a JSON string, not as a nested object; the guid is read
		// from data.activity.data.
		return call("CREATE", "activities", new JSONObject().put("target", gameGuid)
				.put("properties", new JSONObject().put("text", text).toString()))
				.getJSONObject("data").getJSONObject("activity").getJSONObject("data").getString("guid");
	}
}
