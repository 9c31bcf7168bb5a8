// Stands in for the app's web service, which can't be had: the init request, the member/user API,
// the site's plain requests and its files, from the data files beside it.
// Start: java stubs/server/Server.java <port|0> stubs/server/data [stateDir]
// Prints the port on its first line, then the state folder (uploads and kept *.jsonl), then a line per request.
// POST /admin/system_action action=<json> sets the system_action the init carries (no action: none).
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public class Server {
	static final String API = "/apis/mws/0.2/json/", INIT = "Resource/Enumerate/init", FORGOT = "/html5/abc/forgot_password",
			FEEDBACK = "/html5/abc/activity_feedback", PETS = "/html5/abc/pet_park_rewards", CID_LINK = "/html5/abc/cid_link",
			MOVIE = "/html5/abc/sitemap/movie", SIGN_OUT = "/html5/parents/sign_out_everywhere", SYSTEM = "/admin/system_action";
	static final String[] ENDPOINTS = {"log_event", "member_login", "member_revalidate", "user_set_language", "user_cancel_activity",
			"user_end_activity", "user_start_activity", "user_change", "teacher_change", "popup_response", "user_get_usage_statistics",
			"user_set_activity_audio", "user_set_card_audio", "user_get_quest_info", "homepage_build_parent", "homepage_build"};
	static final Map<String, String> TYPES = Map.of("png", "image/png", "wav", "audio/wav", "mp3", "audio/mpeg", "mp4", "video/mp4",
			"3gp", "audio/3gpp", "html", "text/html; charset=utf-8", "js", "application/javascript", "json", "application/json; charset=utf-8");
	static Map<String, Object> content;
	static List<Object> masters;
	static Path www, state;
	static final Map<String, Sess> sessions = new HashMap<>();
	static final Map<String, U> users = new HashMap<>();
	static final Map<Long, Game> games = new HashMap<>();
	static final Set<String> answered = new HashSet<>();
	static final SecureRandom rnd = new SecureRandom();
	static long lastGame;
	static Object systemAction;

	static class Sess { String token, hash, cur; Map<String, Object> master; }
	static class U { int tickets, pet; String lang, day = ""; long seen, playedMs; final List<Done> done = new ArrayList<>(); }
	record Done(String cid, String meta, int score, int points, String day) {}
	record Game(String user, String cid, long start) {}
	static class Err extends RuntimeException { final long code; Err(long c, String m) { super(m); code = c; } }

	public static void main(String[] a) throws Exception {
		Path data = Paths.get(a.length > 1 ? a[1] : "stubs/server/data");
		content = map(parse(Files.readString(data.resolve("content.json"))));
		masters = list(map(parse(Files.readString(data.resolve("accounts.json")))).get("masters"));
		for (Object m : masters)
			for (Object o : list(map(m).get("accounts"))) {
				U u = new U();
				u.tickets = (int) num(map(o).getOrDefault("points", 0L));
				u.lang = str(list(content.get("languages")).get(0));
				users.put(str(map(o).get("id")), u);
			}
		www = data.resolve("www").toAbsolutePath().normalize();
		state = (a.length > 2 ? Files.createDirectories(Paths.get(a[2])) : Files.createTempDirectory("server-state")).toAbsolutePath();
		HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), a.length > 0 ? Integer.parseInt(a[0]) : 0), 0);
		hs.createContext("/", Server::handle);
		hs.start();
		System.out.println(hs.getAddress().getPort());
		System.out.println("state " + state);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String p = ex.getRequestURI().getPath(), ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String host = "http://" + Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + ex.getLocalAddress().getPort());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery()), f = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), f, files);
			else f.putAll(form(new String(body, UTF_8)));
			Object r = p.startsWith(API) ? api(p.substring(API.length()), f, files, host) : site(p, q, f, host);
			if (r == null) file(ex, p);
			else if (r instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) r).getBytes(UTF_8));
			else send(ex, 200, TYPES.get("json"), json(r).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
		}
	}

	static Object api(String name, Map<String, String> f, Map<String, byte[]> files, String host) {
		Map<String, Object> layout = new LinkedHashMap<>();
		String token = null;
		Object r;
		try {
			String args = f.getOrDefault("arguments", "");
			List<Object> a = args.isBlank() ? List.of() : list(parse(args));
			Sess s = sessions.get(f.get("token"));
			if (name.equals(INIT)) {
				r = init(host);
				layout.put("GOTO_KEY_MAPS", content.get("GOTO_KEY_MAPS"));
				layout.put("POPUP_KEY_MAPS", content.get("POPUP_KEY_MAPS"));
			} else if (name.equals("member_login")) {
				sessions.remove(f.get("token"));
				s = login(arg(a, 0), arg(a, 1));
				token = s.token;
				String mid = mid(s.master), pop = str(s.master.get("popup"));
				if (pop != null && (answered.contains(mid + pop) || !pop.startsWith("MESSAGE_") && !answered.add(mid + pop))) pop = null;
				var p = payload(s, pop);
				p.put("content_hash", s.hash);
				r = p;
			} else if (name.equals("log_event")) {
				int n = 0;
				for (Object o : a)
					for (Object e : o instanceof List ? list(o) : List.of(o)) {
						keep("events", M("user", s == null ? null : s.cur, "event", e));
						n++;
					}
				r = M("logged", n);
			} else {
				if (s == null) throw new Err(name.equals("member_revalidate") ? 100200 : 100001, "Invalid or expired token");
				if (!sha512(s.hash + f.get("content_token")).equals(f.get("content_hash"))) throw new Err(100001, "Bad content hash");
				r = call(name, s, a, f, files, host);
			}
		} catch (RuntimeException x) {
			Err e = x instanceof Err ? (Err) x : new Err(100200, x.toString());
			System.out.println("  " + name + " failed " + e.code + " " + e.getMessage());
			return M("success", "FALSE", "payload", M("error", M("code", e.code, "message", e.getMessage())), "layout", layout);
		}
		return M("success", "TRUE", "token", token, "payload", r, "layout", layout);
	}

	static Object call(String name, Sess s, List<Object> a, Map<String, String> f, Map<String, byte[]> files, String host) {
		var m = s.master;
		U u = users.get(s.cur);
		switch (name) {
			case "member_revalidate": {
				String pop = null;
				if ("required".equals(f.get("reward_popups")))
					for (Object o : quests(m))
						if (Boolean.TRUE.equals(map(o).get("completed")) && answered.add(mid(m) + map(o).get("id"))) pop = "MESSAGE_QUEST";
				return payload(s, pop);
			}
			case "user_change": {
				var to = account(m, arg(a, 0));
				if (to == null) throw new Err(100200, "No such user");
				if (!auth(account(m, s.cur)) && Boolean.TRUE.equals(to.getOrDefault("requires_password", auth(to))) && !m.get("password").equals(arg(a, 1)))
					throw new Err(100000, "Wrong password");
				seen(s, arg(a, 0));
				return M();
			}
			case "teacher_change": {
				var to = account(m, arg(a, 0));
				if (to == null || !"teacher".equals(to.get("type_of_account"))) throw new Err(100200, "No such teacher");
				seen(s, arg(a, 0));
				return payload(s, null);
			}
			case "user_set_language":
				if (!list(content.get("languages")).contains(arg(a, 0))) throw new Err(100200, "Unknown language");
				u.lang = arg(a, 0);
				return M("user_language", u.lang);
			case "user_start_activity":
				if (!arg(a, 0).matches("\\d+")) throw new Err(100200, "Bad activity id");
				games.put(++lastGame, new Game(s.cur, arg(a, 0), System.currentTimeMillis()));
				return M("game_result_id", lastGame);
			case "user_end_activity": {
				long id = Long.parseLong(arg(a, 0));
				Game g = game(s, id);
				var x = activity(g.cid());
				int pts = (int) num(x.getOrDefault("points", 1L)), score;
				String meta = str(x.getOrDefault("meta_type", "None"));
				try { score = (int) Double.parseDouble(arg(a, 1)); } catch (NumberFormatException e) { score = 0; }
				U gu = played(g);
				gu.done.add(new Done(g.cid(), meta, score, pts, LocalDate.now().toString()));
				gu.tickets += pts;
				return M("activity_id", Integer.parseInt(g.cid()), "points", pts, "total_points", gu.tickets, "meta_type", meta, "game_result_id", id);
			}
			case "user_cancel_activity":
				played(game(s, Long.parseLong(arg(a, 0))));
				return M();
			case "popup_response": {
				keep("popups", M("master", mid(m), "user", s.cur, "type", arg(a, 0), "data", a.size() > 1 ? a.get(1) : null));
				String k = Map.of("feedback", "MESSAGE_POPUP_FEEDBACK", "rateapp", "MESSAGE_POPUP_RATE").get(arg(a, 0));
				var d = a.size() > 1 && a.get(1) instanceof Map ? map(a.get(1)) : M();
				// "later" or a dismissal asks again at the next login
				if (k != null && (num(d.get("rated")) + num(d.get("noshow")) > 0 || !"".equals(d.getOrDefault("message", "")))) answered.add(mid(m) + k);
				return M();
			}
			case "homepage_build": {
				Set<String> done = new HashSet<>();
				u.done.forEach(d -> done.add(d.cid()));
				List<Object> todo = new ArrayList<>();
				map(content.get("activities")).forEach((cid, o) -> {
					if (todo.size() < 3 && !done.contains(cid)) todo.add(M("imageUrl", map(o).get("imageUrl"), "url", map(o).get("url")));
				});
				return M("thingsToDo", todo, "whatsNewInfo", news());
			}
			case "homepage_build_parent": {
				var sub = map(m.getOrDefault("subscription_info", M()));
				return M("assessment_center_info", M("show_button", sub.containsKey("assessment_center_access"),
								"has_access", Boolean.TRUE.equals(sub.get("assessment_center_access"))), "whatsNewInfo", news(),
						"welcome_back_info", M("message", "Welcome back, " + account(m, s.cur).get("firstname") + "!", "audio_url", content.get("welcome_audio")));
			}
			case "user_get_usage_statistics": {
				var by = M("Art", 0, "Books", 0, "Puzzles", 0, "Games", 0, "Songs", 0, "Real World", 0, "Basics", 0, "None", 0);
				int gold = 0, today = 0;
				for (Done d : u.done) {
					by.merge(d.meta(), 1, (x, y) -> (int) x + 1);
					if (d.score() >= num(content.get("gold_score"))) gold++;
					if (d.day().equals(LocalDate.now().toString())) today += d.points();
				}
				return M("current", M("tickets", u.tickets), "daily", M("tickets_earned", today), "cumulative", M("activities_completed", u.done.size(),
						"stars_earned", M("white_stars", u.done.size() - gold, "gold_stars", gold), "activities_completed_by_type", by));
			}
			case "user_get_quest_info":
				return M("quests", quests(m));
			case "user_set_activity_audio":
			case "user_set_card_audio": {
				Map<String, Object> r = new LinkedHashMap<>();
				for (Object o : a)
					map(o).forEach((cid, part) -> {
						byte[] b = files.get(str(part));
						if (b == null) throw new Err(100200, "Missing file " + part);
						String fn = f.getOrDefault("~" + part, ""), rel = name.substring(9, name.length() - 6) + "/" + s.cur + "_"
								+ cid.replaceAll("\\W", "") + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".3gp");
						try {
							Path to = state.resolve("userart/" + rel);
							Files.createDirectories(to.getParent());
							Files.write(to, b);
						} catch (IOException e) { throw new RuntimeException(e); }
						r.put(cid, host + "/userart/" + rel);
					});
				return r;
			}
		}
		throw new Err(100200, "Unknown action " + name);
	}

	static Object init(String host) {
		Map<String, Object> ep = new LinkedHashMap<>();
		for (String e : ENDPOINTS) ep.put(e, e);
		long now = System.currentTimeMillis() / 1000;
		return M("api_domains", M("api_root_url", host + API.substring(0, API.length() - 1), "cdn_root_url", host + "/cdn", "real_cdn_root_url", host + "/cdn",
						"site_root_url", host, "cdn_content_root_url", host + "/cdn", "userart_root_url", host + "/userart", "member_root_url", host),
				"api_endpoints", ep, "server_timestamp", String.valueOf(now),
				"tracker_cookie", M("name", "track", "value", hex(8), "expire", now + 365 * 86400, "domain", content.get("cookie_domain"), "secure", "", "path", "/"),
				"analytics_info", M("target_offset", String.valueOf(TimeZone.getDefault().getOffset(now * 1000) / 1000)), "system_action", systemAction);
	}

	static Sess login(String email, String password) {
		for (Object o : masters) {
			var m = map(o);
			if (!str(m.get("email")).equalsIgnoreCase(email)) continue;
			if (!m.get("password").equals(password)) break;
			if (Boolean.TRUE.equals(m.get("disabled"))) throw new Err(100304, "Account not available");
			var s = new Sess();
			s.token = hex(16);
			s.hash = hex(20);
			s.master = m;
			seen(s, mid(m));
			sessions.put(s.token, s);
			return s;
		}
		throw new Err(100000, "Wrong email or password");
	}

	static Map<String, Object> payload(Sess s, String popup) {
		Map<String, Object> m = s.master, ci = new LinkedHashMap<>(), cs = new LinkedHashMap<>();
		List<Object> accounts = new ArrayList<>(), cookies = new ArrayList<>();
		for (Object o : list(m.get("accounts"))) accounts.add(dto(m, map(o)));
		map(m.getOrDefault("classrooms", M())).forEach((k, v) -> {
			ci.put(k, map(v).get("name"));
			cs.put(k, map(v).get("students"));
		});
		if (m.containsKey("school")) cookies.add(cookie("international_school", str(m.get("school"))));
		return M("go_to", goTo(m), "popup", popup, "id", s.cur, "master_id", mid(m), "master_account_type_string", type(m),
				"accounts", accounts, "cookies", cookies, "rotations", m.get("rotations"), "classroom_info", ci, "classroom_students", cs,
				"subscription_info", m.get("subscription_info"));
	}

	static String goTo(Map<String, Object> m) {
		var sub = map(m.getOrDefault("subscription_info", M()));
		boolean kids = list(m.get("accounts")).size() > 1, access = Boolean.TRUE.equals(sub.get("assessment_center_access"));
		String st = str(sub.get("subscription_type"));
		long played = 0;
		for (Object o : list(m.get("accounts"))) played += today(users.get(str(map(o).get("id")))).playedMs;
		return "LOCATION_" + switch (type(m)) {
			case "library" -> "LIBRARY_HOME";
			case "teacher" -> m.containsKey("classrooms") ? "CLASS_LOGIN" : "TEACHER_HOME";
			case "parent_demo" -> kids ? "LIMITED_PARENT" : "LIMITED_PARENT_REGPATH";
			case "time_limited" -> played >= num(m.get("minutes_per_day")) * 60000 ? "OUT_OF_TIME"
					: Boolean.TRUE.equals(map(quests(m).get(0)).get("completed")) ? "TIME_LIMITED_HOME" : "QUEST_1_LANDING";
			default -> !kids ? ("efl".equals(st) ? "EFL_PARENT_REGPATH" : "PARENT_REGPATH")
					: Boolean.FALSE.equals(sub.get("is_subscribed")) ? (access ? "UNSUB_ASSESSMENT_CENTER" : "RENEW_SUBSCRIPTION")
					: "assessment".equals(st) ? "ASSESSMENT_CENTER" : "PARENT_HOME";
		};
	}

	static Map<String, Object> dto(Map<String, Object> m, Map<String, Object> a) {
		String id = str(a.get("id"));
		U u = users.get(id);
		int level = Math.max(1, Math.min(10, Integer.parseInt(str(a.getOrDefault("age", "4"))) * 2 - 5));
		Map<String, Object> d = new LinkedHashMap<>(a);
		d.putIfAbsent("avatar", content.get("avatar"));
		d.putIfAbsent("requires_password", auth(a));
		d.putAll(M("points", u.tickets, "last_seen", u.seen, "cookie", cookie(id.equals(mid(m)) ? "plog" : "ulog", id),
				"path_info", M("level", level, "name", level > 6 ? "First Grade" : level > 4 ? "Kindergarten" : "Preschool", "path_id", level),
				"language_info", M("available_languages", content.get("languages"), "user_language", u.lang)));
		return d;
	}

	static List<Object> quests(Map<String, Object> m) {
		List<Object> r = new ArrayList<>();
		if (!type(m).equals("time_limited")) return r;
		int done = 0;
		for (Object o : list(m.get("accounts"))) done += users.get(str(map(o).get("id"))).done.size();
		for (Object o : list(content.get("quests")))
			r.add(M("id", map(o).get("id"), "completed", done >= num(map(o).get("goal")), "popup_url", map(o).get("popup_url")));
		return r;
	}

	static Map<String, Object> news() {
		Map<String, Object> info = new LinkedHashMap<>();
		map(content.get("activities")).forEach((cid, o) -> {
			if (Boolean.TRUE.equals(map(o).get("new"))) info.put(cid, M("imageUrl", map(o).get("imageUrl"), "url", map(o).get("url"), "cid", cid));
		});
		return M("news_ids", new ArrayList<>(info.keySet()), "newsInfo", info);
	}

	static Object site(String p, Map<String, String> q, Map<String, String> f, String host) {
		var x = activity(String.valueOf(q.get("cid")).split(",")[0]);
		switch (p) {
			case FORGOT:
				for (Object o : masters) if (str(map(o).get("email")).equalsIgnoreCase(f.get("login"))) return M("status", "OK");
				return M("status", "ERR");
			case FEEDBACK:
				keep("feedback", f);
				return M("status", "OK");
			case PETS: {
				U u = users.get(f.get("userid"));
				if (u == null || !"give_pet_exp".equals(f.get("action"))) return M("status", "ERR");
				return M("status", "OK", "pet_exp", ++u.pet);
			}
			case SIGN_OUT:
				sessions.values().removeIf(e -> str(e.master.get("email")).equalsIgnoreCase(f.get("login")));
				return M("status", "OK");
			case SYSTEM:
				systemAction = f.get("action") == null ? null : parse(f.get("action"));
				return M("status", "OK");
			case CID_LINK:
				x = activity(f.get("cid"));
				return x.isEmpty() ? null : host + x.get("url");
			case MOVIE:
				return x.get("video") == null ? null : M("videoURL", host + "/cdn" + x.get("video"), "lyrics", x.getOrDefault("lyrics", List.of()));
		}
		if (!p.contains("/storybooks/") || !"json".equals(q.get("type")) || x.get("book") == null) return null;
		Map<String, Object> b = new LinkedHashMap<>(map(content.get("book_layout")));
		b.putAll(map(x.get("book")));
		b.replaceAll((k, v) -> k.endsWith("Path") ? host + "/cdn" + v : v);
		return b;
	}

	static void file(HttpExchange ex, String p) throws IOException {
		Path root = p.startsWith("/userart/") ? state.resolve("userart") : www, f = root.resolve(p.replaceFirst("^/(userart/|cdn/)?", "").replaceFirst("(^|/)[^/.]+$", "$0.html")).normalize();
		if (!f.startsWith(root) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
		else send(ex, 200, TYPES.getOrDefault(f.toString().replaceAll(".*\\.", ""), "application/octet-stream"), Files.readAllBytes(f));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static Map<String, Object> account(Map<String, Object> m, String id) {
		for (Object o : list(m.get("accounts"))) if (str(map(o).get("id")).equals(id)) return map(o);
		return null;
	}

	static Map<String, Object> activity(String cid) {
		return map(map(content.get("activities")).getOrDefault(cid, M()));
	}

	static Game game(Sess s, long id) {
		Game g = games.get(id);
		if (g == null || account(s.master, g.user()) == null) throw new Err(100200, "No such activity");
		return games.remove(id);
	}

	static U played(Game g) {
		U u = today(users.get(g.user()));
		u.playedMs += System.currentTimeMillis() - g.start();
		return u;
	}

	static U today(U u) {
		if (!u.day.equals(LocalDate.now().toString())) {
			u.day = LocalDate.now().toString();
			u.playedMs = 0;
		}
		return u;
	}

	static void seen(Sess s, String id) {
		s.cur = id;
		users.get(id).seen = System.currentTimeMillis() / 1000;
	}

	static String mid(Map<String, Object> m) { return str(map(list(m.get("accounts")).get(0)).get("id")); }

	static String type(Map<String, Object> m) { return str(map(list(m.get("accounts")).get(0)).get("type_of_account")); }

	static boolean auth(Map<String, Object> a) { return List.of("parent", "teacher", "library").contains(a.get("type_of_account")); }

	static Map<String, Object> cookie(String name, String value) {
		return M("name", name, "value", value, "expire", System.currentTimeMillis() / 1000 + 30 * 86400, "domain", content.get("cookie_domain"), "secure", "", "path", "/");
	}

	static void keep(String what, Object o) {
		try {
			Files.writeString(state.resolve(what + ".jsonl"), json(o) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) { throw new RuntimeException(e); }
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String sha512(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(s.getBytes(UTF_8)));
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	static void multipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (fn.find()) {
				files.put(n.group(1), v.getBytes(ISO_8859_1));
				f.put("~" + n.group(1), fn.group(1));
			} else f.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	static Map<String, Object> M(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) { return (List<Object>) o; }

	static String str(Object o) { return o == null ? null : o.toString(); }

	static String arg(List<Object> a, int i) { return a.size() > i ? String.valueOf(a.get(i)) : ""; }

	static long num(Object o) { return o == null ? 0 : ((Number) o).longValue(); }

	static Object parse(String s) { return new Parser(s).value(); }

	static class Parser {
		final String s;
		int i;

		Parser(String s) { this.s = s; }

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				ws();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
				else do {
					if (c == '[') l.add(value());
					else {
						String k = (String) value();
						ws();
						i++;
						m.put(k, value());
					}
					ws();
				} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
						else c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
					}
				return b.toString();
			}
			int j = i;
			while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) i++;
			String t = s.substring(j, i);
			if (t.equals("null")) return null;
			if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
			return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
		}

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
	}

	static String json(Object o) {
		if (o instanceof String) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		StringJoiner j;
		if (o instanceof Map) {
			j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
		} else if (o instanceof Collection) {
			j = new StringJoiner(",", "[", "]");
			for (Object e : (Collection<?>) o) j.add(json(e));
		} else return String.valueOf(o);
		return j.toString();
	}
}
