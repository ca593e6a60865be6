// Stand-in for BluTrumpet's ad servers, an ad service that can't be had here: a plain in-memory HTTP
// server on this machine that answers the params file of an app, the ads requests (interstitials and
// the app wall), the ads' images and the install, impression and click tracking, from the ads it is
// given, and keeps what it was told; a click redirects to the store page of the ad's app.
package standin.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.Png;

public class AdServer {

    public static final String INTERSTITIAL_AUID = "interstitial-1";
    public static final String ICON_AUID = "icon-1";

    private static class StoredAd {
        final int id;
        final int width;
        final int height;
        final String title;
        final String text;

        StoredAd(int id, int width, int height, String title, String text) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.title = title;
            this.text = text;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final List<StoredAd> interstitials = new ArrayList<>();
    private final List<StoredAd> appWall = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ad server stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts a server on a free port of this machine. */
    public static AdServer start() throws IOException {
        return new AdServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL for the SDK's settings peldelix.ads.paramsHost and peldelix.ads.trackerHost. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Adds an interstitial image ad, offered in a portrait and a landscape size; returns its id. */
    public synchronized int addInterstitial() {
        int id = interstitials.size() + appWall.size() + 1;
        interstitials.add(new StoredAd(id, 320, 480, null, null));
        return id;
    }

    /** Adds an app to the app wall; returns its id. */
    public synchronized int addAppWallApp(String title, String text) {
        int id = interstitials.size() + appWall.size() + 1;
        appWall.add(new StoredAd(id, 96, 96, title, text));
        return id;
    }

    /** What the server was told, in order: "install APP", "impression ID" and "click ID". */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** The package name of the app that an ad advertises. */
    public static String appOf(int adId) {
        return "standin.ads.app" + adId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        try {
            synchronized (this) {
                if (path.endsWith(".params.xml")) {
                    String xml = "<params><base-server-url>" + baseUrl.substring(0, baseUrl.length() - 1) + "</base-server-url>"
                            + "<interstitial-auid>" + INTERSTITIAL_AUID + "</interstitial-auid><icon-auid>" + ICON_AUID + "</icon-auid>"
                            + "<platform>android</platform><file-expiry-interval>86400000</file-expiry-interval></params>";
                    respond(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/conversion")) {
                    events.add("install " + query.get("app_guid"));
                    respond(exchange, 200, "text/plain", new byte[0]);
                } else if (path.equals("/ma/1.0/arj")) {
                    boolean icons = ICON_AUID.equals(query.get("auid"));
                    List<StoredAd> ads = icons ? appWall : interstitials;
                    int count = Math.min(ads.size(), Integer.parseInt(query.getOrDefault("count", "1")));
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        StoredAd ad = ads.get(i);
                        JSONArray creatives = new JSONArray();
                        for (int[] size : icons ? new int[][] { { ad.width, ad.height } }
                                : new int[][] { { ad.width, ad.height }, { ad.height, ad.width } }) {
                            JSONObject creative = new JSONObject().put("width", size[0]).put("height", size[1])
                                    .put("media", baseUrl + "media/" + ad.id + ".png")
                                    .put("tracking", new JSONObject().put("impression", baseUrl + "impression/" + ad.id)
                                            .put("click", baseUrl + "click/" + ad.id));
                            if (icons) {
                                creative.put("title", ad.title).put("text", ad.text);
                            }
                            creatives.put(creative);
                        }
                        list.put(new JSONObject().put("type", "image").put("creative", creatives));
                    }
                    JSONObject answer = new JSONObject().put("ads", new JSONObject().put("count", count).put("ad", list));
                    respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/media/")) {
                    int id = Integer.parseInt(path.substring(7, path.indexOf('.')));
                    respond(exchange, 200, "image/png", Png.solid(32, 32, 0x1E88E5 + id * 0x301020 & 0xFFFFFF));
                } else if (path.startsWith("/impression/")) {
                    events.add(path.substring(1).replace('/', ' '));
                    respond(exchange, 200, "text/plain", new byte[0]);
                } else if (path.startsWith("/click/")) {
                    // a click leads to the store page of the ad's app
                    events.add(path.substring(1).replace('/', ' '));
                    exchange.getResponseHeaders().set("Location", "market://details?id=" + appOf(Integer.parseInt(path.substring(7))));
                    respond(exchange, 302, "text/plain", new byte[0]);
                } else {
                    respond(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
