/*
 * Stand-in for the game's server: its services, S3 resources, S2S facade and telemetry,
 * and PSN's ticket and friends part. A plain JDK HTTP server on this machine; its state is
 * loaded from a JSON data file (images in images/ next to it) and kept in memory.
 * Run by hand: java stubs/server/java/standin/GameServerStandIn.java stubs/server/data.json 8765
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GameServerStandIn {
	private static final String FACADE_USER = "facade";
	private static final String FACADE_PASSWORD = "facade-secret";
	private static final String TELEMETRY_KEY = "telemetry-key";
	private static final String TELEMETRY_SECRET = "telemetry-secret";
	// the keys of a challenge on the wire, in their order (scores come last)
	private static final String[] KEYS = {"ref", "challengeId", "type", "mode", "category", "state", "creator",
			"vehicle", "track", "trackName", "players", "laps", "opponents", "difficulty", "timeOfDay", "timeLapse",
			"cloudCover", "precipitation", "expiry", "sentTo", "takenUpBy"};

	private final int mPort;
	private final Path mImages;
	private final Map<String, Map<String, Object>> mAccounts = new HashMap<>();
	private final Map<String, Map<String, Object>> mClubs = new HashMap<>();
	private final Map<Object, Object> mTracks = new HashMap<>();
	private final Map<String, Map<String, Object>> mChallenges = new LinkedHashMap<>();
	private final Map<String, String> mTickets = new HashMap<>();
	private final Map<String, String> mSessions = new HashMap<>();
	private final List<Object> mEvents = new ArrayList<>();
	private HttpServer mServer;

	/** A refused request: its status and reason. */
	private static class Refused extends RuntimeException {
		final int mStatus;

		Refused(int status, String message) {
			super(message);
			mStatus = status;
		}
	}

	@SuppressWarnings("unchecked")
	public GameServerStandIn(Path dataFile, int port) {
		mPort = port;
		mImages = dataFile.toAbsolutePath().getParent().resolve("images").normalize();
		Map<String, Object> data;
		try {
			data = (Map<String, Object>) parse(Files.readString(dataFile));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Object o : (List<Object>) data.get("accounts"))
			mAccounts.put((String) ((Map<String, Object>) o).get("onlineId"), (Map<String, Object>) o);
		for (Object o : (List<Object>) data.get("clubs"))
			mClubs.put((String) ((Map<String, Object>) o).get("id"), (Map<String, Object>) o);
		for (Object o : (List<Object>) data.get("tracks"))
			mTracks.put(((Map<String, Object>) o).get("id"), ((Map<String, Object>) o).get("name"));
		// expiry in the data is relative to the start, on the wire epoch seconds
		long now = System.currentTimeMillis() / 1000;
		for (Object o : (List<Object>) data.get("challenges")) {
			Map<String, Object> c = (Map<String, Object>) o;
			c.put("expiry", now + ((Number) c.remove("expiresIn")).longValue());
			mChallenges.put((String) c.get("ref"), c);
		}
	}

	public void start() {
		try {
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) {
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/data.json");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		new GameServerStandIn(data, port).start();
		System.out.println("Game server stand-in on port " + port + " with " + data);
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Object result;
			synchronized (this) {
				result = route(method, path, ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
			}
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "image/png";
			} else
				out = write(result).getBytes(StandardCharsets.UTF_8);
		} catch (Refused e) {
			status = e.mStatus;
			out = write(Map.of("message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			out = write(Map.of("message", "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
		System.out.println(method + " " + path + " " + status);
	}

	private Object route(String method, String path, Headers headers, byte[] body) {
		boolean post = method.equals("POST");
		boolean get = method.equals("GET");
		if (post && path.equals("/psn/ticket"))
			return ticket(json(body));
		if (get && path.startsWith("/s3/"))
			return resource(path.substring(4));
		if (post && path.equals("/s2s/friends"))
			return friends(headers, json(body));
		if (post && path.equals("/telemetry/events"))
			return event(headers, body);
		if (get && path.equals("/telemetry/events"))
			return Map.of("events", mEvents);
		if (path.startsWith("/services/"))
			return services(post, get, path, headers, body);
		throw new Refused(404, "Not found");
	}

	private Object services(boolean post, boolean get, String path, Headers headers, byte[] body) {
		if (post && path.equals("/services/login")) {
			String id = mTickets.get(json(body).get("ticket"));
			if (id == null)
				throw new Refused(401, "Unknown ticket");
			return openSession(id);
		}
		if (post && path.equals("/services/devlogin")) {
			Object id = json(body).get("onlineId");
			if (!mAccounts.containsKey(id))
				throw new Refused(401, "Unknown online id");
			return openSession((String) id);
		}
		String user = mSessions.get(headers.getFirst("X-Session"));
		if (user == null)
			throw new Refused(401, "No session");
		String[] p = path.split("/"); // "", "services", ...
		if (get && p.length == 4 && p[2].equals("lists"))
			return listFor(user, p[3]);
		if (p.length >= 4 && p[2].equals("challenges")) {
			Map<String, Object> c = mChallenges.get(p[3]);
			if (c == null)
				throw new Refused(404, "Unknown challenge");
			if (get && p.length == 4)
				return view(c, user);
			if (post && p.length == 5 && p[4].equals("accept"))
				return accept(c, user);
			if (post && p.length == 5 && p[4].equals("emoji"))
				return emoji(c, user, json(body));
		}
		throw new Refused(404, "Not found");
	}

	private Object ticket(Map<String, Object> body) {
		Object id = body.get("onlineId");
		if (id == null || id.equals(""))
			throw new Refused(400, "Empty online id");
		if (!mAccounts.containsKey(id))
			throw new Refused(404, "Unknown online id");
		String ticket = UUID.randomUUID().toString();
		mTickets.put(ticket, (String) id);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("ticket", ticket);
		out.put("onlineId", id);
		out.put("friends", mAccounts.get(id).get("friends"));
		return out;
	}

	private Object openSession(String id) {
		String session = UUID.randomUUID().toString();
		mSessions.put(session, id);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("session", session);
		out.put("onlineId", id);
		out.put("clubId", clubOf(id));
		return out;
	}

	private Object listFor(String user, String listType) {
		String club = clubOf(user);
		if (club == null && (listType.equals("MY_CLUB") || listType.equals("COMMUNITY_CLUB")))
			throw new Refused(404, "No club");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : mChallenges.values()) {
			boolean account = c.get("type").equals("ACCOUNT");
			Object category = c.get("category");
			boolean in;
			switch (listType) {
			case "MY_SOLO":
				in = account && (user.equals(c.get("creator")) || list(c, "sentTo").contains(user)
						|| list(c, "takenUpBy").contains(user));
				break;
			case "MY_CLUB":
				in = !account && (club.equals(clubOf(c.get("creator"))) || list(c, "takenUpBy").contains(club));
				break;
			case "COMMUNITY_SOLO":
				in = account && category.equals("FROM_COMMUNITY_BOARDS");
				break;
			case "COMMUNITY_CLUB":
				in = !account && category.equals("FROM_COMMUNITY_BOARDS");
				break;
			case "EVOLUTION":
				in = category.equals("FROM_EVO_BOARDS");
				break;
			default:
				throw new Refused(404, "No such list");
			}
			if (in)
				out.add(view(c, user));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("listType", listType);
		result.put("challenges", out);
		return result;
	}

	private Object accept(Map<String, Object> c, String user) {
		String taker = c.get("type").equals("ACCOUNT") ? user : clubOf(user);
		if (expired(c))
			throw new Refused(409, "Challenge expired");
		if (taker == null)
			throw new Refused(409, "No club");
		if (list(c, "takenUpBy").contains(taker))
			throw new Refused(409, "Already taken up");
		list(c, "takenUpBy").add(taker);
		return view(c, user);
	}

	private Object emoji(Map<String, Object> c, String user, Map<String, Object> body) {
		Map<String, Object> score = myScore(c, user);
		if (score == null)
			throw new Refused(409, "No score");
		score.put("emoji", body.get("emoji"));
		return view(c, user);
	}

	@SuppressWarnings("unchecked")
	private Object friends(Headers headers, Map<String, Object> body) {
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(FACADE_USER + ":" + FACADE_PASSWORD).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(headers.getFirst("Authorization")))
			throw new Refused(401, "Wrong credentials");
		Map<String, Object> account = mAccounts.get(body.get("onlineId"));
		if (account == null)
			throw new Refused(404, "Unknown online id");
		account.put("friends", new ArrayList<>((List<Object>) body.get("friends")));
		return Map.of();
	}

	private Object event(Headers headers, byte[] body) {
		String signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(TELEMETRY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			signature = HexFormat.of().formatHex(mac.doFinal(body));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!TELEMETRY_KEY.equals(headers.getFirst("X-Api-Key")) || !signature.equals(headers.getFirst("X-Signature")))
			throw new Refused(403, "Wrong key or signature");
		mEvents.add(json(body));
		return Map.of();
	}

	private Object resource(String name) {
		Path file = mImages.resolve(name).normalize();
		if (!file.startsWith(mImages) || !Files.isRegularFile(file))
			throw new Refused(404, "Unknown resource");
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The challenge as this user sees it. */
	private Map<String, Object> view(Map<String, Object> c, String user) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String key : KEYS) {
			if (key.equals("state"))
				v.put(key, state(c, user));
			else if (key.equals("trackName"))
				v.put(key, mTracks.get(c.get("track")));
			else if (c.containsKey(key))
				v.put(key, c.get(key));
		}
		// ACCOUNT: the user's and friends' scores when a friend has one, else all; CLUB: the clubs' scores
		List<Object> friends = list(mAccounts.get(user), "friends");
		boolean friendScored = scores(c).stream().anyMatch(s -> friends.contains(s.get("account")));
		List<Object> board = new ArrayList<>();
		for (Map<String, Object> s : scores(c)) {
			if (s.containsKey("club")) {
				Map<String, Object> club = mClubs.get(s.get("club"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("club", s.get("club"));
				row.put("name", club.get("name"));
				row.put("avatarId", club.get("avatarId"));
				row.put("score", s.get("score"));
				row.put("emoji", s.get("emoji"));
				board.add(row);
			} else if (!friendScored || friends.contains(s.get("account")) || user.equals(s.get("account")))
				board.add(s);
		}
		v.put("scores", board);
		return v;
	}

	private String state(Map<String, Object> c, String user) {
		Map<String, Object> mine = myScore(c, user);
		if (mine == null)
			return "NOT_ATTEMPTED";
		// times (ms) rank lowest first, points highest first
		boolean time = !c.get("mode").equals("DRIFT") && !c.get("mode").equals("SKILL");
		long my = ((Number) mine.get("score")).longValue();
		for (Map<String, Object> s : scores(c)) {
			long other = ((Number) s.get("score")).longValue();
			if (time ? other < my : other > my)
				return "ATTEMPTED";
		}
		return expired(c) ? "AWARDED" : "ATTEMPTED";
	}

	/** The user's score, or their club's on a CLUB challenge; null when none. */
	private Map<String, Object> myScore(Map<String, Object> c, String user) {
		boolean account = c.get("type").equals("ACCOUNT");
		String who = account ? user : clubOf(user);
		for (Map<String, Object> s : scores(c))
			if (who != null && who.equals(s.get(account ? "account" : "club")))
				return s;
		return null;
	}

	private boolean expired(Map<String, Object> c) {
		return ((Number) c.get("expiry")).longValue() <= System.currentTimeMillis() / 1000;
	}

	private String clubOf(Object onlineId) {
		Map<String, Object> account = mAccounts.get(onlineId);
		return account == null ? null : (String) account.get("club");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> scores(Map<String, Object> c) {
		return (List<Map<String, Object>>) (List<?>) list(c, "scores");
	}

	// A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(byte[] body) {
		String s = new String(body, StandardCharsets.UTF_8);
		return s.isBlank() ? new LinkedHashMap<>() : (Map<String, Object>) parse(s);
	}

	private static Object parse(String s) {
		return value(s, new int[] {0});
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == '}') {
				at[0]++;
				return m;
			}
			do {
				String key = (String) value(s, at);
				skip(s, at);
				if (s.charAt(at[0]++) != ':')
					throw new IllegalArgumentException("':' expected at " + at[0]);
				m.put(key, value(s, at));
				skip(s, at);
			} while (s.charAt(at[0]++) == ',');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return l;
			}
			do {
				l.add(value(s, at));
				skip(s, at);
			} while (s.charAt(at[0]++) == ',');
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			at[0]++;
			while ((c = s.charAt(at[0]++)) != '"') {
				if (c == '\\') {
					c = s.charAt(at[0]++);
					switch (c) {
					case 'b': c = '\b'; break;
					case 'f': c = '\f'; break;
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
					case 't': c = '\t'; break;
					case 'u':
						c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
						at[0] += 4;
						break;
					default: break; // \" \\ \/
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, at[0])) {
				at[0] += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = at[0];
		while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0)
			at[0]++;
		String number = s.substring(start, at[0]);
		if (number.isEmpty())
			throw new IllegalArgumentException("Unexpected '" + c + "' at " + start);
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private static void skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
	}

	private static String write(Object o) {
		if (o == null)
			return "null";
		if (o instanceof String)
			return quote((String) o);
		if (o instanceof Map)
			return ((Map<?, ?>) o).entrySet().stream()
					.map(e -> quote((String) e.getKey()) + ":" + write(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		if (o instanceof List)
			return ((List<?>) o).stream().map(GameServerStandIn::write).collect(Collectors.joining(",", "[", "]"));
		return o.toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
