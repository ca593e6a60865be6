package com.quickblox.module.videochat;

import static com.peldelix.sdk.SdkTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.quickblox.module.videochat.core.receivers.PacketsReceiver;
import com.quickblox.module.videochat.core.receivers.TcpPacketsReceiver;
import com.quickblox.module.videochat.core.senders.PacketsSender;
import com.quickblox.module.videochat.model.listeners.OnConnectingClientListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.objects.VideoChatConfig;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import standin.quickblox.QuickBloxServer;

/**
 * Two users of a host app on this machine, each with the library as its own app
 * loads it, calling each other through the chat stand-in and Debian's coturn.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

	/**
	 * A new list for each test, since JUnit creates a new instance per test method.
	 */
	private final List<Peer> peers = new ArrayList<>();

	/** Starts coturn on this machine unless it already runs. */
	@BeforeClass
	public static void startTurnServer() throws Exception {
		// The TURN host each peer is created with. callBehindNat changes it around a single peer.
		System.setProperty("peldelix.videochat.turnHost", "127.0.0.1");
		// A TCP connect to port 3478 shows whether a TURN server already listens. If one does, it
		// is reused.
		try (Socket ignored = new Socket("127.0.0.1", 3478)) {
			return;
		} catch (Exception notRunning) {
			new ProcessBuilder("turnserver", "--no-auth", "--allow-loopback-peers", "-L", "127.0.0.1",
					"--relay-ip", "127.0.0.1", "--no-tls", "--no-dtls", "--no-cli")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}
		// Polls up to 50 times with 100 ms between tries, about 5 seconds, for the server to
		// accept connections, then returns either way.
		for (int tries = 0; tries < 50; tries++) {
			try (Socket ignored = new Socket("127.0.0.1", 3478)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	/** One user of the host app: its own copy of the library, driven as the app drives it. */
	class Peer {
		final ClassLoader loader;
		final Object controller;
		final Object user;
		final int id;
		/**
		 * Synchronized collections, written by the listener and read by the polling test. configs
		 * keeps the latest config per state name, and states keeps every state in arrival order,
		 * repeats included.
		 */
		final List<String> states = Collections.synchronizedList(new ArrayList<>());
		final Map<String, Object> configs = Collections.synchronizedMap(new java.util.HashMap<>());
		final List<byte[]> video = Collections.synchronizedList(new ArrayList<>());
		final List<byte[]> audio = Collections.synchronizedList(new ArrayList<>());

		Peer(ClassLoader loader) throws Exception {
			this.loader = loader;
			// A random name and password, so each peer is a new account on the chat server.
			String password = UUID.randomUUID().toString();
			id = QuickBloxServer.getInstance().addUser(UUID.randomUUID().toString(), password);
			Object settings = call(loader.loadClass("com.quickblox.core.QBSettings"), "getInstance");
			// The app id is 4711 unless the system property gives another.
			call(settings, "fastConfigInit", System.getProperty("peldelix.quickblox.appId", "4711"), "key", "secret");
			// Loads and initializes the constants class in this peer's loader, so its static
			// initializer runs before the controller is fetched.
			Class.forName("com.quickblox.module.videochat.model.definition.VideoChatConstants", true, loader);
			user = user(id);
			loader.loadClass("com.quickblox.module.users.model.QBUser").getMethod("setPassword", String.class).invoke(user, password);
			controller = call(loader.loadClass("com.quickblox.module.videochat.core.QBVideoChatController"), "getInstance");
			Class<?> listenerType = loader.loadClass("com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener");
			// The listener interface comes from this peer's loader, so the proxy is made in that
			// loader too. The proxy returns null for every method, including the ones it does not
			// handle.
			Object listener = Proxy.newProxyInstance(loader, new Class<?>[]{listenerType}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "runOnVideoChatStateChangeUI":
						onState(args[0].toString(), args[1]);
						break;
					case "onOpponentVideoDataReceive":
						video.add((byte[]) args[0]);
						break;
					case "onOpponentAudioDataReceive":
						audio.add((byte[]) args[0]);
						break;
				}
				return null;
			});
			call(controller, "setQBVideoChatListener", user, listener);
			call(controller, "initQBVideoChatMessageListener");
			peers.add(this);
		}

		/** As the app does, the caller starts connecting as soon as the callee accepts. */
		void onState(String state, Object config) throws Exception {
			// The config is stored before the state, so once config() sees the state, configs
			// already holds its config.
			configs.put(state, config);
			states.add(state);
			// On acceptance the caller connects with the config that the event carried.
			if (state.equals("ON_ACCEPT_BY_USER")) {
				call(controller, "onAcceptFriendCall", config, null);
			}
		}

		Object user(int userId) throws Exception {
			return loader.loadClass("com.quickblox.module.users.model.QBUser").getConstructor(int.class).newInstance(userId);
		}

		Object config(String state) throws Exception {
			// Blocks until the state has arrived, then returns the latest config stored for it.
			await(() -> states.contains(state));
			return configs.get(state);
		}

		Object call(Object target, String name, Object... args) throws Exception {
			// A Class target means a static call. The first public method, inherited ones
			// included, with this name and argument count is invoked. Parameter types are not
			// checked, so among overloads of equal arity the first one getMethods returns is used,
			// in no set order.
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			for (Method method : type.getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					return method.invoke(target instanceof Class ? null : target, args);
				}
			}
			throw new NoSuchMethodException(name);
		}

		/** How the call in progress goes: the kind of its packetsSender or connectionClient. */
		String typeOf(String part) throws Exception {
			// Takes the first video chat from the controller's collection and returns the simple
			// class name of the object in one of its declared fields, such as UdpPacketsSender or
			// TcpConnectionClient.
			Object chat = ((java.util.Collection<?>) call(controller, "getQBVideoChats")).iterator().next();
			java.lang.reflect.Field field = chat.getClass().getDeclaredField(part);
			field.setAccessible(true);
			return field.get(chat).getClass().getSimpleName();
		}

		Object callType(String name) throws Exception {
			// Gives the enum constant from this peer's copy of CallType. A constant from the
			// test's own loader would belong to a different class.
			return call(loader.loadClass("com.quickblox.module.videochat.model.objects.CallType"), "valueOf", name);
		}
	}

	/** A copy of the QuickBlox library of its own, as each device holds one. */
	private static ClassLoader device() {
		// Classes outside com.quickblox go to the parent as usual, so JDK, Android and test
		// classes are shared by all peers.
		ClassLoader parent = VideoChatTest.class.getClassLoader();
		return new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.quickblox.")) {
					return super.loadClass(name, resolve);
				}
				// Under the per-name lock a class this loader already defined is reused, so each
				// name is defined once per loader. Otherwise its bytes are read from the parent's
				// resources and defined here, which makes a separate class with separate statics.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded == null) {
						try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
							byte[] bytes = in.readAllBytes();
							loaded = defineClass(name, bytes, 0, bytes.length);
						} catch (Exception e) {
							// A missing resource gives a null stream, and the resulting
							// NullPointerException is also reported as ClassNotFoundException.
							throw new ClassNotFoundException(name, e);
						}
					}
					return loaded;
				}
			}
		};
	}

	@After
	public void hangUp() throws Exception {
		// Closing the NAT sockets makes their daemon loops throw, which ends those loops.
		for (Closeable closeable : closeAfterTest) {
			closeable.close();
		}
		closeAfterTest.clear();
		// Each peer stops any outgoing call, ends its active chat and logs out of its own chat
		// service instance.
		for (Peer peer : peers) {
			peer.call(peer.controller, "stopCalling");
			peer.call(peer.controller, "finishActiveVideoChat");
			Object chat = peer.call(peer.loader.loadClass("com.quickblox.module.chat.QBChatService"), "getInstance");
			peer.call(chat, "logout");
		}
	}

	@Test
	public void callOverUdpCarriesVideoAndAudioBothWaysAndHangingUpEndsItOnBothSides() throws Exception {
		Peer caller = new Peer(device());
		Peer callee = new Peer(device());

		// The callee is addressed through a user object made in the caller's own loader.
		caller.call(caller.controller, "callFriend", caller.user(callee.id), caller.callType("VIDEO_AUDIO"), null);
		// The callee waits for the incoming ACCEPT state and accepts with its config. The caller
		// then connects through onState when ON_ACCEPT_BY_USER arrives.
		callee.call(callee.controller, "acceptCallByFriend", callee.config("ACCEPT"), null);
		Object config = caller.config("ON_CONNECTED");
		callee.config("ON_CONNECTED");

		// Any bytes serve as media here, and the checks compare them unchanged.
		byte[] frame = "a camera frame".getBytes();
		byte[] sound = "a microphone buffer".getBytes();
		caller.call(caller.controller, "sendVideo", frame);
		callee.call(callee.controller, "sendAudio", sound);
		// Each side sends both kinds, so all four lists fill. The callee sends the sound bytes as
		// video too.
		callee.call(callee.controller, "sendVideo", sound);
		caller.call(caller.controller, "sendAudio", frame);
		await(() -> !callee.video.isEmpty() && !caller.audio.isEmpty() && !caller.video.isEmpty() && !callee.audio.isEmpty());
		assertArrayEquals(frame, callee.video.get(0));
		assertArrayEquals(sound, caller.audio.get(0));
		// Between two peers that reach each other directly, the callee uses the UDP sender.
		assertEquals("UdpPacketsSender", callee.typeOf("packetsSender"));

		// Ending the call from the caller must report ON_CALL_END to the callee and leave the
		// caller with no chats.
		caller.call(caller.controller, "finishVideoChat", config);
		callee.config("ON_CALL_END");
		assertTrue(caller.states.toString(), (Integer) caller.call(caller.controller, "getVideoChatListSize") == 0);
	}

	/**
	 * A NAT in front of a device at 127.0.0.2: it carries the device's requests to coturn, each
	 * UDP client from a port of its own, and lets nothing but coturn's answers back in; over TCP
	 * it reaches coturn only when tcp is set.
	 */
	private static void startNat(boolean tcp) throws Exception {
		DatagramSocket inside = new DatagramSocket(new InetSocketAddress("127.0.0.2", 3478));
		closeAfterTest.add(inside);
		// One outside socket per client address, like a port-mapping NAT. Only the single receive
		// loop touches this map.
		Map<SocketAddress, DatagramSocket> outside = new HashMap<>();
		daemon(() -> {
			while (true) {
				DatagramPacket request = new DatagramPacket(new byte[1500], 1500);
				inside.receive(request);
				SocketAddress client = request.getSocketAddress();
				DatagramSocket out = outside.get(client);
				if (out == null) {
					// Port 0 lets the system pick a free port on 127.0.0.1.
					DatagramSocket socket = out = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
					closeAfterTest.add(socket);
					outside.put(client, socket);
					daemon(() -> {
						while (true) {
							DatagramPacket answer = new DatagramPacket(new byte[1500], 1500);
							socket.receive(answer);
							// Only packets from port 3478 are passed back, so anything else sent
							// to the mapped port, such as the caller's direct UDP, is dropped.
							if (answer.getPort() == 3478) {
								inside.send(new DatagramPacket(answer.getData(), answer.getLength(), client));
							}
						}
					});
				}
				out.send(new DatagramPacket(request.getData(), request.getLength(), new InetSocketAddress("127.0.0.1", 3478)));
			}
		});
		if (!tcp) {
			return;
		}
		ServerSocket tcpInside = new ServerSocket(3478, 50, InetAddress.getByName("127.0.0.2"));
		closeAfterTest.add(tcpInside);
		daemon(() -> {
			while (true) {
				// Each accepted connection gets its own connection to the TURN server, with one
				// thread copying bytes in each direction until a side closes.
				Socket client = tcpInside.accept();
				Socket server = new Socket("127.0.0.1", 3478);
				closeAfterTest.add(client);
				closeAfterTest.add(server);
				daemon(() -> client.getInputStream().transferTo(server.getOutputStream()));
				daemon(() -> server.getInputStream().transferTo(client.getOutputStream()));
			}
		});
	}

	/**
	 * Static and synchronized, because daemon threads add sockets while a test runs and hangUp
	 * closes and clears them after it.
	 */
	private static final List<Closeable> closeAfterTest = Collections.synchronizedList(new ArrayList<>());

	private interface Work {
		void run() throws Exception;
	}

	private static void daemon(Work work) {
		// A daemon thread does not keep the JVM alive while blocked in receive or accept. Any
		// exception, such as its socket being closed by hangUp, ends it quietly.
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (Exception closed) {
				// the test is over
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** A caller on this machine calls a callee behind the NAT, who accepts; returns both. */
	private Peer[] callBehindNat(boolean tcp) throws Exception {
		startNat(tcp);
		Peer caller = new Peer(device());
		// Only the callee is created with the NAT as its TURN host. The property is reset so later
		// peers use 127.0.0.1.
		System.setProperty("peldelix.videochat.turnHost", "127.0.0.2");
		Peer callee = new Peer(device());
		System.setProperty("peldelix.videochat.turnHost", "127.0.0.1");

		caller.call(caller.controller, "callFriend", caller.user(callee.id), caller.callType("VIDEO_AUDIO"), null);
		callee.call(callee.controller, "acceptCallByFriend", callee.config("ACCEPT"), null);
		return new Peer[] { caller, callee };
	}

	@Test
	public void whenUdpCantReachTheCalleeTheCallGoesThroughTheTurnRelay() throws Exception {
		// With TCP allowed through the NAT, the callee's media is expected to go over the relay.
		Peer[] peers = callBehindNat(true);
		Peer caller = peers[0], callee = peers[1];
		callee.config("ON_CONNECTED");

		byte[] frame = "a camera frame".getBytes();
		byte[] sound = "a microphone buffer".getBytes();
		// Sending is repeated on every poll, so frames sent before the relay path carries data do
		// not decide the outcome.
		await(() -> {
			caller.call(caller.controller, "sendVideo", frame);
			callee.call(callee.controller, "sendAudio", sound);
			Thread.sleep(100);
			return !callee.video.isEmpty() && !caller.audio.isEmpty();
		});
		assertArrayEquals(frame, callee.video.get(0));
		assertArrayEquals(sound, caller.audio.get(0));
		// The callee ends up with the TCP sender.
		assertEquals("TcpPacketsSender", callee.typeOf("packetsSender"));
	}

	@Test
	public void whenNeitherUdpNorTheRelayReachTheCalleeTheCallEndsWithItsOpponent() throws Exception {
		Peer[] peers = callBehindNat(false);
		Peer caller = peers[0], callee = peers[1];
		// Waits until the callee has switched to the TCP client, which the NAT cannot carry
		// without tcp.
		await(() -> callee.typeOf("connectionClient").equals("TcpConnectionClient"));
		// the fallback gives up after 20 s
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		// The end event's config must name the caller as the opponent.
		Object ended = callee.config("ON_CALL_END");
		assertEquals(caller.id, callee.call(ended, "getOpponentId"));
		// Finally no live thread's stack may show the TCP binding task still running.
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().endsWith("TcpBindingRequestRunnable"))));
	}

	@Test
	public void aRejectedCallIsReportedToTheCaller() throws Exception {
		Peer caller = new Peer(device());
		Peer callee = new Peer(device());

		caller.call(caller.controller, "callFriend", caller.user(callee.id), caller.callType("AUDIO"), null);
		// The callee rejects using the ACCEPT config, and the caller must then receive
		// ON_REJECTED_BY_USER.
		callee.call(callee.controller, "rejectCall", callee.config("ACCEPT"));
		caller.config("ON_REJECTED_BY_USER");
	}

	@Test
	public void anUnansweredCallIsReportedAfterItsRetries() throws Exception {
		Peer caller = new Peer(device());
		Peer callee = new Peer(device());

		caller.call(caller.controller, "callFriend", caller.user(callee.id), caller.callType("VIDEO_AUDIO"), null);
		callee.config("ACCEPT");
		// Polls in real time for up to 40 seconds for the caller's retries to run out. On failure
		// the message prints the states seen.
		long end = System.currentTimeMillis() + 40000;
		while (!caller.states.contains("ON_DID_NOT_ANSWERED") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(caller.states.toString(), caller.states.contains("ON_DID_NOT_ANSWERED"));
	}

	@Test
	public void theControllerTakesAConfigWithoutASessionAndServesAgainAfterOnDestroy() throws Exception {
		Peer peer = new Peer(device());
		// the empty config that an ended call reports
		Object empty = peer.loader.loadClass("com.quickblox.module.videochat.model.objects.VideoChatConfig").getConstructor().newInstance();
		// Each call receives the empty config or null, must not throw, and must leave no chat
		// behind.
		peer.call(peer.controller, "acceptCallByFriend", empty, null);
		peer.call(peer.controller, "onAcceptFriendCall", empty, null);
		peer.call(peer.controller, "rejectCall", (Object) null);
		assertEquals(0, peer.call(peer.controller, "getVideoChatListSize"));
		// the app's screen goes and comes back while the camera still hands over a frame
		peer.call(peer.controller, "onDestroy");
		peer.call(peer.controller, "sendVideo", "a camera frame".getBytes());
		assertNull(peer.call(peer.controller, "getActiveVideoChatConfig"));
	}

	@Test
	public void theRelaysStreamKeepsFramesThatFollowABareSeparator() throws Exception {
		// Runs a single receiver from the test's own loader on a local socket pair, with no server
		// or peer involved.
		List<byte[]> audio = Collections.synchronizedList(new ArrayList<>());
		try (ServerSocket server = new ServerSocket(0); Socket sending = new Socket("127.0.0.1", server.getLocalPort());
				Socket receiving = server.accept()) {
			// A listener that ignores connection events. Only audio buffers are recorded, through
			// the proxy below.
			TcpPacketsReceiver receiver = new TcpPacketsReceiver(new OnConnectingClientListener() {
				public void onConnected(boolean connected, PacketsSender packetsSender, PacketsReceiver packetsReceiver) {
				}

				public void onCallStarted() {
				}
			}, new VideoChatConfig());
			receiver.setQBVideoChatListener((OnQBVideoChatListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[]{OnQBVideoChatListener.class}, (proxy, method, args) -> {
						if (method.getName().equals("onOpponentAudioDataReceive")) {
							audio.add((byte[]) args[0]);
						}
						return null;
					}));
			receiver.setDataSocket(receiving, new DataInputStream(receiving.getInputStream()));
			receiver.startReceiver();
			byte[] sound = "a microphone buffer".getBytes();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// A leading bare separator, then the audio bytes, the audio marker and a closing
			// separator. The receiver must still deliver the buffer that follows the bare
			// separator, byte for byte.
			stream.write(VideoChatUtils.tcpPacketSeparator);
			stream.write(sound);
			stream.write(VideoChatUtils.audioAddedData);
			stream.write(VideoChatUtils.tcpPacketSeparator);
			sending.getOutputStream().write(stream.toByteArray());
			await(() -> !audio.isEmpty());
			assertArrayEquals(sound, audio.get(0));
			receiver.stopReceiver();
		}
	}
}
