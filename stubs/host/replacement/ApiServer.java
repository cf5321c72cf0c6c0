// Stand-in for the app's HTTP JSON API (203.0.113.1/.10:8127) and the UpYun picture storage, served on 127.0.0.1.
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornedex.care.variable.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Keeps users, care IDs, touches (the people a user cares about), the hourly log of who cared for whom,
 * relations and stars in memory, and answers every reply from that state. PUT stores a picture under its
 * path on any host; GET of that path gives it back.
 */
public class ApiServer implements HttpHandler {

	private static final Map<Integer, ApiServer> RUNNING = new HashMap<Integer, ApiServer>();
	private static final String NO_SESSION = "redis session 未找到";
	/** The UpYun picture storage that UploadTask stores to; this server keeps its pictures. */
	private static final String PICTURE_HOST = "http://care-picture.b0.upaiyun.com";

	private final Gson gson = new Gson();
	private final Map<String, Role> sessions = new LinkedHashMap<String, Role>();
	private final Map<String, Role> byOpenid = new HashMap<String, Role>();
	private final List<Role> roles = new ArrayList<Role>();
	private final List<Touch> touches = new ArrayList<Touch>();
	private final List<Relation> relations = new ArrayList<Relation>();
	private final List<Hour> hours = new ArrayList<Hour>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private int nextTouchId = 1;

	/** A signed-in user; the fields are the reply's {@code Role}. */
	static class Role {
		int id;
		String selfid = "";
		String name;
		String icon;
		String birthday = "";
		int isnotify = 1;
		int touchmecount;
		String lastreadtouchmetime;
		String lasttouchmetime;
		String createtime;
		transient long lastRead;
		transient long lastTouch;

		Role out() {
			lastreadtouchmetime = time(lastRead);
			lasttouchmetime = time(lastTouch);
			return this;
		}
	}

	/** Someone a user cares about; the fields are the app's {@code User}. */
	static class Touch {
		int id;
		String name;
		int relationid;
		String birthday;
		String icon;
		String touchselfid;
		int count;
		int daycount;
		int isstar;
		String createtime;
		transient int owner;
		transient String lastDay;
		transient String nickname;
		transient int isnotify = 1;
	}

	/** A relation (爸爸, 妈妈 ...) or a star, in one id space. */
	static class Relation {
		int id;
		String name;
		String birthday;
		String icon;
		int count;
		int isstar;
	}

	/** Clicks in one hour on one touch that points at another user's care ID. */
	static class Hour {
		int touchuserid;
		int userid;
		int touchid;
		int count;
		long timestampinhour;
	}

	private ApiServer(int port) throws IOException {
		for (int i = 0; i < Constant.RELATIONSHIPS.length; i++) {
			Relation r = new Relation();
			r.id = i + 1;
			r.name = Constant.RELATIONSHIPS[i];
			relations.add(r);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static synchronized ApiServer start(int port) {
		ApiServer running = RUNNING.get(port);
		if (running == null) {
			try {
				running = new ApiServer(port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			RUNNING.put(port, running);
		}
		return running;
	}

	/** The newest session id handed out to this open id, or null. */
	public synchronized String sessionOf(String openid) {
		String last = null;
		for (Map.Entry<String, Role> e : sessions.entrySet()) {
			if (e.getValue() == byOpenid.get(openid)) {
				last = e.getKey();
			}
		}
		return last;
	}

	/** The picture stored under this path, or null. */
	public synchronized byte[] picture(String path) {
		return pictures.get(path);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		byte[] body = ex.getRequestBody().readAllBytes();
		// PUT stores the body under its path without checking the Authorization header, unlike
		// UpYun's REST upload, which refuses a request without valid authentication.
		if ("PUT".equals(method)) {
			pictures.put(path, body);
			send(ex, 200, "text/plain", new byte[0]);
		} else if ("GET".equals(method) && !"/banner/get".equals(path)) {
			byte[] picture = pictures.get(path);
			send(ex, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
		} else {
			JsonObject in = body.length == 0 ? new JsonObject()
					: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			Object reply = answer(path, in);
			byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
			send(ex, reply == null ? 404 : 200, "application/json;charset=utf-8", reply == null ? new byte[0] : out);
		}
	}

	private Object answer(String path, JsonObject in) {
		switch (path) {
		case "/role/login":
			return login(in);
		case "/banner/get":
			return banners();
		case "/star/self/ranks":
			List<Object> fans = new ArrayList<Object>();
			for (Map.Entry<Role, Integer> e : fans(num(in, "starid", 0))) {
				fans.add(map("id", e.getKey().id, "name", e.getKey().name, "icon", e.getKey().icon, "count", e.getValue()));
			}
			return map("datas", map("ranks", page(fans, in)));
		case "/star/rank":
			int rank = starOrder().indexOf(relation(num(in, "starid", 0)));
			return rank < 0 ? error("该明星不存在") : map("rank", rank);
		}
		Role me = sessions.get(str(in, "sessionid"));
		if (me == null) {
			return error(NO_SESSION);
		}
		Touch t;
		switch (path) {
		case "/role/create":
			Role owner = bySelfid(str(in, "selfid"));
			if (owner != null && owner != me) {
				return error("该牵挂号已被占用，请换一个");
			}
			me.selfid = str(in, "selfid");
			return map("datas", map("Role", me.out()));
		case "/role/update":
			if (in.has("name")) me.name = str(in, "name");
			if (in.has("icon")) me.icon = str(in, "icon");
			if (in.has("birthday")) me.birthday = day(str(in, "birthday"));
			if (in.has("isnotify")) me.isnotify = num(in, "isnotify", 1);
			return map("datas", map("Role", me.out()));
		case "/touch/add/old":
			for (JsonElement e : in.getAsJsonArray("touches")) {
				JsonObject old = e.getAsJsonObject();
				t = newTouch(me);
				t.name = str(old, "name");
				t.birthday = day(str(old, "birthday"));
				t.count = num(old, "count", 0);
				t.createtime = str(old, "createtime");
				for (Relation r : relations) {
					if (r.name.equals(str(old, "relationname"))) t.relationid = r.id;
				}
			}
			// the reply is the same as data/get's
		case "/data/get":
			List<Touch> mine = new ArrayList<Touch>();
			for (Touch each : touches) {
				if (each.owner == me.id) mine.add(each);
			}
			// no touches at all where the user cares about nobody: the app shows its hint then
			return map("datas", map("role", me.out(), "touches", mine.isEmpty() ? null : mine));
		case "/touch/add":
			t = newTouch(me);
			edit(t, in);
			return map("datas", map("touch", t));
		case "/touch/update":
			t = touch(num(in, "id", 0), me);
			if (t == null) return error("该牵挂不存在");
			edit(t, in);
			return map("datas", map("touch", t));
		case "/touch/delete":
			t = touch(num(in, "id", 0), me);
			if (t == null) return error("该牵挂不存在");
			touches.remove(t);
			return map("success", 1);
		case "/touch/click":
			t = touch(num(in, "id", 0), me);
			if (t == null) return error("该牵挂不存在");
			click(t, me);
			return map("count", t.count, "daycount", t.daycount);
		case "/touch/get":
			t = touch(num(in, "id", 0), null);
			if (t == null) return error("该牵挂不存在");
			return map("count", t.count, "daycount", t.daycount, "isnotify", t.isnotify, "nickname", t.nickname);
		case "/touch/config":
			t = touch(num(in, "id", 0), null);
			if (t == null) return error("该牵挂不存在");
			t.nickname = str(in, "nickname");
			t.isnotify = num(in, "isnotify", 1);
			return map("success", 1);
		case "/verify/role":
			Role found = bySelfid(str(in, "id"));
			return found == null ? "null" : map("icon", nz(found.icon), "name", nz(found.name));
		case "/self/ranks":
			if (num(in, "pagenum", 1) == 1) me.lastRead = System.currentTimeMillis();
			List<Hour> log = new ArrayList<Hour>();
			for (Hour h : hours) {
				if (h.touchuserid == me.id) log.add(0, h); // newest first, also within an hour
			}
			log.sort((a, b) -> Long.compare(b.timestampinhour, a.timestampinhour));
			log = page(log, in);
			Map<Integer, Object> carers = new LinkedHashMap<Integer, Object>();
			for (Hour h : log) {
				Role c = roles.get(h.userid - 1);
				carers.put(c.id, map("id", c.id, "name", c.name, "icon", c.icon, "birthday", c.birthday, "touchselfid", c.selfid));
			}
			return map("datas", map("touchhours", log, "roles", carers.values()));
		case "/new/is":
			return map("isnew", me.lastTouch > me.lastRead);
		case "/relationship/all":
		case "/relationship/sequence":
			int min = num(in, "minid", 0), max = num(in, "maxid", 0);
			List<Relation> list = new ArrayList<Relation>();
			for (Relation r : relations) {
				r.count = starCount(r.id);
				if (path.endsWith("all") || r.id > min || r.id < max) list.add(r);
			}
			return map("datas", map("stars", list));
		case "/relationship/add":
			Relation star = new Relation();
			for (Relation r : relations) {
				star.id = Math.max(star.id, r.id);
			}
			star.id++;
			star.name = str(in, "name");
			star.birthday = day(str(in, "birthday"));
			star.isstar = num(in, "isstar", 1);
			relations.add(star);
			return map("datas", star);
		case "/star/ranks/info":
			List<Object> ranks = new ArrayList<Object>();
			for (Relation r : page(starOrder(), in)) {
				List<Object> top = new ArrayList<Object>();
				for (Map.Entry<Role, Integer> e : fans(r.id)) {
					if (top.size() < 3) top.add(map("icon", nz(e.getKey().icon)));
				}
				ranks.add(map("starid", r.id, "count", r.count, "selfrank", top));
			}
			return map("datas", map("ranks", ranks));
		}
		return null;
	}

	private Object login(JsonObject in) {
		Role me = byOpenid.get(str(in, "openid"));
		if (me == null) {
			me = new Role();
			me.id = roles.size() + 1;
			me.name = str(in, "name");
			me.icon = str(in, "icon");
			me.lastRead = me.lastTouch = System.currentTimeMillis();
			me.createtime = time(me.lastRead);
			roles.add(me);
			byOpenid.put(str(in, "openid"), me);
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, me);
		return map("datas", map("sessionid", session, "Role", me.out()));
	}

	/** One click: the touch's counts, and the hourly log of the user whose care ID it names. */
	private void click(Touch t, Role me) {
		long now = System.currentTimeMillis();
		t.count++;
		if (!time(now).substring(0, 10).equals(t.lastDay)) {
			t.daycount++;
			t.lastDay = time(now).substring(0, 10);
		}
		Role cared = bySelfid(t.touchselfid);
		if (cared == null || cared == me) {
			return;
		}
		Hour hour = null;
		for (Hour h : hours) {
			if (h.touchuserid == cared.id && h.touchid == t.id && h.timestampinhour == now / 3600000L) hour = h;
		}
		if (hour == null) {
			hour = new Hour();
			hour.touchuserid = cared.id;
			hour.userid = me.id;
			hour.touchid = t.id;
			hour.timestampinhour = now / 3600000L;
			hours.add(hour);
		}
		hour.count++;
		cared.touchmecount++;
		cared.lastTouch = now;
	}

	private Touch newTouch(Role me) {
		Touch t = new Touch();
		t.id = nextTouchId++;
		t.owner = me.id;
		t.createtime = time(System.currentTimeMillis());
		touches.add(t);
		return t;
	}

	private void edit(Touch t, JsonObject in) {
		if (in.has("name")) t.name = str(in, "name");
		if (in.has("relationid")) {
			t.relationid = num(in, "relationid", 0);
			Relation r = relation(t.relationid);
			t.isstar = r == null ? 0 : r.isstar;
			if (t.isstar == 1) {
				t.birthday = r.birthday;
				t.icon = r.icon;
			}
		}
		if (in.has("birthday")) t.birthday = day(str(in, "birthday"));
		if (in.has("icon")) t.icon = str(in, "icon");
		if (in.has("touchselfid")) t.touchselfid = str(in, "touchselfid");
	}

	/** Stars by the clicks on touches of them, most first; each star's count is filled in. */
	private List<Relation> starOrder() {
		List<Relation> stars = new ArrayList<Relation>();
		for (Relation r : relations) {
			r.count = starCount(r.id);
			if (r.isstar == 1) stars.add(r);
		}
		stars.sort((a, b) -> b.count - a.count);
		return stars;
	}

	private int starCount(int relationid) {
		int count = 0;
		for (Touch t : touches) {
			if (t.relationid == relationid) count += t.count;
		}
		return count;
	}

	/** The users caring about a star with their clicks on it, most first. */
	private List<Map.Entry<Role, Integer>> fans(int starid) {
		Map<Role, Integer> counts = new LinkedHashMap<Role, Integer>();
		for (Touch t : touches) {
			if (t.relationid == starid) counts.merge(roles.get(t.owner - 1), t.count, Integer::sum);
		}
		List<Map.Entry<Role, Integer>> fans = new ArrayList<Map.Entry<Role, Integer>>(counts.entrySet());
		fans.sort((a, b) -> b.getValue() - a.getValue());
		return fans;
	}

	/** One banner for each of the three stars cared about most; a star without a picture gets a plain one. */
	private List<Object> banners() {
		List<Object> banners = new ArrayList<Object>();
		for (Relation r : starOrder()) {
			if (banners.size() < 3) {
				String picture = "/banner/" + r.id + ".png";
				if (!pictures.containsKey(picture)) pictures.put(picture, plainPicture(0xFF000000 | r.name.hashCode()));
				String icon = r.icon == null || r.icon.isEmpty() ? PICTURE_HOST + picture : r.icon;
				banners.add(map("icon", icon, "bigicon", icon, "maintitle", r.name,
						"subtitle", "牵挂排名第" + (banners.size() + 1),
						"content", fans(r.id).size() + "人牵挂" + r.name + "，共" + r.count + "次"));
			}
		}
		return banners;
	}

	/** A 640x320 PNG of one colour. */
	private static byte[] plainPicture(int argb) {
		BufferedImage image = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 320; y++) image.setRGB(x, y, argb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private Relation relation(int id) {
		for (Relation r : relations) {
			if (r.id == id) return r;
		}
		return null;
	}

	private Role bySelfid(String selfid) {
		for (Role r : roles) {
			if (selfid != null && !selfid.isEmpty() && selfid.equalsIgnoreCase(r.selfid)) return r;
		}
		return null;
	}

	/** The touch with this id, if owner is null or owns it. */
	private Touch touch(int id, Role owner) {
		for (Touch t : touches) {
			if (t.id == id && (owner == null || t.owner == owner.id)) return t;
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, JsonObject in) {
		int size = num(in, "pagesize", 10);
		int from = (num(in, "pagenum", 1) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<String, Object> error(String message) {
		return map("error_code", -1, "message", message);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject in, String key, int otherwise) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** "1990-3-7", "1990/03/07" or "1990-03-07 00:00:00" as "1990-03-07 00:00:00". */
	private static String day(String s) {
		if (s == null || s.isEmpty()) return s;
		String[] ymd = s.split(" ")[0].split("[-/.]");
		return ymd.length != 3 ? s : String.format("%04d-%02d-%02d 00:00:00",
				Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
