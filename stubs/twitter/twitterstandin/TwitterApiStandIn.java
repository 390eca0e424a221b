/*
 * Stand-in for the Twitter API server, which the tests cannot reach: a small HTTP server on
 * loopback doing the OAuth 1.0a exchange and the status update that twitter4j asks for. Tokens
 * and verifiers are made fresh for each request; posted statuses are recorded.
 */
package twitterstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

public class TwitterApiStandIn {
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	/** request token -> callback URL, and request token -> verifier once the user signed in. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	public TwitterApiStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Points twitter4j's own settings at this server; call before twitter4j first loads. */
	public void configureTwitter4j() {
		System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", baseUrl() + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl() + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", baseUrl() + "1.1/");
	}

	public List<String> statuses() {
		return statuses;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseParams(exchange);
		String path = exchange.getRequestURI().getPath();
		String token = params.get("oauth_token");
		try {
			if (path.equals("/oauth/request_token") && params.containsKey("oauth_callback")) {
				String requestToken = fresh();
				callbacks.put(requestToken, params.get("oauth_callback"));
				reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + fresh()
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize") && token != null && callbacks.containsKey(token)) {
				// The user signs in and is sent back to the app's callback.
				String verifier = fresh();
				verifiers.put(token, verifier);
				exchange.getResponseHeaders().add("Location",
						callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
				reply(exchange, 302, "");
			} else if (path.equals("/oauth/access_token") && token != null
					&& params.get("oauth_verifier") != null && params.get("oauth_verifier").equals(verifiers.get(token))) {
				verifiers.remove(token);
				callbacks.remove(token);
				String accessToken = "1-" + fresh();
				accessTokens.add(accessToken);
				reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + fresh()
						+ "&user_id=1&screen_name=sweets");
			} else if (path.equals("/1.1/statuses/update.json") && token != null
					&& accessTokens.contains(token) && params.containsKey("status")) {
				statuses.add(params.get("status"));
				JSONObject status = new JSONObject();
				status.put("id", statuses.size());
				status.put("text", params.get("status"));
				// Every status gets the same fixed created_at, unlike the real API, which stamps
				// each tweet with the time it was posted.
				status.put("created_at", "Thu Dec 17 00:00:00 +0000 2026");
				reply(exchange, 200, status.toString());
			} else {
				reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
			}
		} catch (JSONException e) {
			reply(exchange, 500, e.toString());
		}
	}

	/** The OAuth header's parameters, then the query's and the form body's. */
	private static Map<String, String> parseParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher m = HEADER_PARAM.matcher(authorization);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		addForm(params, exchange.getRequestURI().getRawQuery());
		addForm(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		return params;
	}

	private static void addForm(Map<String, String> params, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
