/*
 * Working replacement for the car-wash backend and the SMS gateway, which can't be had. It keeps
 * members, orders, coupons, washers, communities, companies, cities, wash and upkeep types,
 * colours, messages, evaluations and photos in memory, starts from stubs/seed.json and computes
 * every answer from that data and the request. Port 8080 serves /xc/..., port 80 /sms.php.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class Backend extends NanoHTTPD {
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();
	/** The whole store: each table is a list of rows, as in the seed file. */
	private final Map<String, Object> db;
	private final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final File root;

	Backend(File root, int port) throws IOException {
		super("127.0.0.1", port);
		this.root = root;
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(root, "seed.json").toPath()),
				StandardCharsets.UTF_8)) {
			db = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
		}
	}

	/**
	 * Starts the backend (port 8080) and the SMS gateway (port 80) from the stubs folder, unless
	 * something already answers on 8080.
	 */
	public static synchronized void ensureStarted(File stubs) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 8080), 500);
			return;
		} catch (IOException notRunning) {
			// start it below
		}
		Backend backend = new Backend(stubs, 8080);
		backend.start(SOCKET_READ_TIMEOUT, true);
		new Sms(backend).start(SOCKET_READ_TIMEOUT, true);
	}

	/** The SMS gateway: keeps the last code sent to each phone; a GET with mobile_checks reads it. */
	static class Sms extends NanoHTTPD {
		private final Backend backend;

		Sms(Backend backend) {
			super("127.0.0.1", 80);
			this.backend = backend;
		}

		@Override
		public Response serve(IHTTPSession session) {
			Map<String, String> p = backend.params(session, null);
			synchronized (backend) {
				String phone = p.get("mobile_checks");
				if (session.getMethod() == Method.POST && phone != null && p.get("mobile_code") != null) {
					backend.smsCodes.put(phone, p.get("mobile_code"));
					return newFixedLengthResponse("sent");
				}
				String code = backend.smsCodes.get(phone);
				return code == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "none")
						: newFixedLengthResponse(code);
			}
		}
	}

	Map<String, String> params(IHTTPSession session, Map<String, String> files) {
		Map<String, String> headers = session.getHeaders();
		String type = headers.get("content-type");
		if (type != null && type.startsWith("multipart/") && !type.contains("charset")) {
			headers.put("content-type", type + "; charset=UTF-8");
		}
		Map<String, String> tmp = files != null ? files : new HashMap<String, String>();
		try {
			session.parseBody(tmp);
		} catch (IOException | ResponseException e) {
			throw new IllegalArgumentException(e);
		}
		Map<String, String> p = new HashMap<>();
		for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
			p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		return p;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (!uri.startsWith("/xc/")) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		String path = uri.substring("/xc/".length());
		try {
			if (session.getMethod() == Method.GET) {
				return get(path);
			}
			Map<String, String> files = new HashMap<>();
			Map<String, String> p = params(session, files);
			Map<String, Object> answer = api(path.replace("api/", ""), p, files);
			if (answer == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", GSON.toJson(answer));
		} catch (RuntimeException | IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response get(String path) throws IOException {
		Map<String, Object> pages = map(db.get("pages"));
		if (pages.containsKey(path)) {
			return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", (String) pages.get(path));
		}
		byte[] photo = photos.get(path);
		File seeded = new File(root, path);
		if (photo == null && seeded.isFile() && seeded.getCanonicalPath().startsWith(new File(root, "photos").getCanonicalPath())) {
			photo = Files.readAllBytes(seeded.toPath());
		}
		if (photo == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
				new ByteArrayInputStream(photo), photo.length);
	}

	private Map<String, Object> api(String name, Map<String, String> p, Map<String, String> files) throws IOException {
		switch (name) {
			case "memberLogin.shtml": {
				Map<String, Object> m = find("members", "m_phone", p.get("m_phone"));
				if (m == null) {
					return answer(-2, "该帐号不存在", null);
				}
				if (!m.get("m_password").equals(p.get("m_password"))) {
					return answer(0, "密码错误", null);
				}
				return answer(1, "登录成功", info(m));
			}
			case "memberRegister.shtml": {
				if (find("members", "m_phone", p.get("m_phone")) != null || empty(p.get("m_password"))) {
					return answer(0, "该用户已存在", null);
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("m_id", nextId("members", "m_id"));
				m.put("m_phone", p.get("m_phone"));
				m.put("m_password", p.get("m_password"));
				for (String k : new String[] {"m_name", "m_carcode", "m_carcolor", "m_model", "m_photo"}) {
					m.put(k, "");
				}
				m.put("city_name", p.get("city_name"));
				table("members").add(m);
				return answer(1, "注册成功", null);
			}
			case "mobileForgetPassword.shtml": {
				Map<String, Object> m = find("members", "m_phone", p.get("m_phone"));
				if (m == null || empty(p.get("m_password"))) {
					return answer(0, "修改失败", null);
				}
				m.put("m_password", p.get("m_password"));
				return answer(1, "修改成功", null);
			}
			case "mobilePasswordUpdate.shtml": {
				Map<String, Object> m = find("members", "m_id", p.get("m_id"));
				if (m == null || empty(p.get("m_password")) || !m.get("m_password").equals(md5(p.get("m_password_old")))) {
					return answer(0, "原密码错误", null);
				}
				m.put("m_password", md5(p.get("m_password")));
				return answer(1, "修改成功", null);
			}
			case "mobileMemberUpdate.shtml": {
				Map<String, Object> m = find("members", "m_id", p.get("m_id"));
				if (m == null) {
					return answer(0, "修改失败", null);
				}
				for (String k : new String[] {"m_name", "m_carcode", "m_carcolor", "m_model"}) {
					m.put(k, p.containsKey(k) ? p.get(k) : m.get(k));
				}
				if (files.containsKey("m_photo")) {
					m.put("m_photo", store(files.get("m_photo"), "upload/member" + id(m.get("m_id")) + "_" + photos.size() + ".jpg"));
				}
				return answer(1, "修改成功", info(m));
			}
			case "mobileGetColorforList.shtml":
				return answer(1, "", data("list", db.get("colors")));
			case "mobileCityList.shtml":
				if (!"list".equals(p.get("cmd"))) {
					return answer(0, "未知命令", null);
				}
				return answer(1, "", data("list", rows(table("cities"), "c_id", "c_name", "c_abc")));
			case "mobileCommunityList.shtml":
				return communities(p);
			case "workerlist.shtml":
				return washers(p);
			case "mobileGetEvaluation.shtml":
				return evaluations(p.get("w_id"));
			case "mobileTicketList.shtml":
				return tickets(p.get("m_id"), p.get("type"));
			case "washtypelist.shtml": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Map<String, Object> t : table("washtypes")) {
					if (same(t.get("city_id"), p.get("city_id"))) {
						list.add(row(t, "t_id", "t_name"));
					}
				}
				return listAnswer(list, "查询无结果");
			}
			case "washtypeprice.shtml": {
				Map<String, Object> t = find("washtypes", "t_id", p.get("t_id"));
				return t == null ? answer(0, "查询无结果", null) : answer(1, "", data("map", row(t, "t_price1")));
			}
			case "upkeeplist.shtml":
				return answer(1, "", data("list", rows(table("upkeeps"), "t_id", "t_name", "t_price1")));
			case "orderCreate.shtml":
				return createOrder(p);
			case "mobileMemberOrderList.shtml":
				return orders(p);
			case "mobileCancelOrder.shtml":
				return moveOrder(p.get("o_id"), 0, -1);
			case "mobileFinishedOrder.shtml":
				return moveOrder(p.get("o_id"), 2, 3);
			case "mobileMemberOrderInfo.shtml":
				return orderInfo(p.get("o_id"));
			case "mobilePayOrder.shtml": {
				Map<String, Object> o = find("orders", "o_id", p.get("o_id"));
				if (o == null || num(o.get("o_paystate")) == 1 || num(o.get("o_state")) < 0) {
					return answer(0, "支付失败", null);
				}
				o.put("o_paystate", 1);
				return answer(1, "支付成功", null);
			}
			case "evaluationCreate.shtml":
				return evaluate(p, files);
			case "mobileCompanyList.shtml": {
				List<Map<String, Object>> list = nearest(table("companies"), p.get("c_lat"), p.get("c_long"));
				return listAnswer(rows(list, "c_id", "c_name"), "查询无结果");
			}
			case "appointCreate.shtml": {
				if (find("companies", "c_id", p.get("company_id")) == null || empty(p.get("a_day")) || empty(p.get("a_phone"))) {
					return answer(0, "提交失败", null);
				}
				Map<String, Object> a = new LinkedHashMap<>();
				a.put("a_id", nextId("appointments", "a_id"));
				for (String k : new String[] {"company_id", "a_day", "a_phone", "a_demo", "m_id"}) {
					a.put(k, p.get(k));
				}
				table("appointments").add(a);
				return answer(1, "提交成功", null);
			}
			case "mobileGetMessageforList.shtml": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Map<String, Object> msg : table("messages")) {
					if (same(msg.get("m_id"), p.get("m_id")) || num(msg.get("m_id")) == 0) {
						list.add(row(msg, "message_content"));
					}
				}
				return listAnswer(list, "暂无消息");
			}
			default:
				return null;
		}
	}

	private Map<String, Object> communities(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (p.containsKey("a_id")) {
			for (Map<String, Object> c : table("communities")) {
				if (same(c.get("a_id"), p.get("a_id"))) {
					list.add(c);
				}
			}
		} else {
			String keyword = p.containsKey("keyword") ? p.get("keyword") : "";
			for (Map<String, Object> c : nearest(table("communities"), p.get("c_lat"), p.get("c_long"))) {
				if (((String) c.get("c_name")).contains(keyword)) {
					list.add(c);
				}
			}
		}
		return listAnswer(rows(list, "c_id", "c_name"), "暂无记录");
	}

	private Map<String, Object> washers(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> w : nearest(table("washers"), p.get("w_lat"), p.get("w_long"))) {
			boolean serves = false;
			for (Object c : (List<?>) w.get("communities")) {
				serves |= same(c, p.get("c_id"));
			}
			if (!serves) {
				continue;
			}
			Map<String, Object> r = row(w, "w_id", "w_name", "w_photo");
			int waiting = 0;
			for (Map<String, Object> o : table("orders")) {
				if (same(o.get("w_id"), id(w.get("w_id"))) && num(o.get("o_state")) >= 0 && num(o.get("o_state")) < 3) {
					waiting++;
				}
			}
			r.put("counts", waiting);
			r.put("distance", distance(w, p.get("w_lat"), p.get("w_long")));
			r.put("score", score(w.get("w_id")));
			list.add(r);
		}
		return listAnswer(list, "无记录");
	}

	private Map<String, Object> evaluations(String wId) {
		Map<String, Object> w = find("washers", "w_id", wId);
		if (w == null) {
			return answer(0, "无记录", null);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> e : table("evaluations")) {
			if (same(e.get("w_id"), wId)) {
				Map<String, Object> m = find("members", "m_id", id(e.get("m_id")));
				Map<String, Object> r = row(e, "e_content", "e_level");
				r.put("m_phone", m == null ? "" : m.get("m_phone"));
				r.put("m_photo", m == null ? "" : m.get("m_photo"));
				list.add(r);
			}
		}
		Map<String, Object> head = row(w, "w_name", "w_year", "w_photo");
		head.put("num", list.size());
		head.put("score", score(w.get("w_id")));
		Map<String, Object> d = data("map", head);
		d.put("list", list);
		return answer(1, "", d);
	}

	/** Type 1 usable (not used, not past its end date), 2 used, 3 expired. */
	private Map<String, Object> tickets(String mId, String type) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : table("tickets")) {
			if (!same(t.get("m_id"), mId)) {
				continue;
			}
			boolean used = Boolean.TRUE.equals(t.get("used"));
			boolean expired = today.compareTo((String) t.get("t_time2_str")) > 0;
			String kind = used ? "2" : expired ? "3" : "1";
			if (kind.equals(type)) {
				list.add(row(t, "g_id", "t_scope", "t_money", "t_time1_str", "t_time2_str"));
			}
		}
		return listAnswer(list, "暂无记录");
	}

	private Map<String, Object> createOrder(Map<String, String> p) {
		Map<String, Object> type = find("washtypes", "t_id", p.get("t_id"));
		if (type == null) {
			type = find("upkeeps", "t_id", p.get("t_id"));
		}
		Map<String, Object> member = find("members", "m_id", p.get("m_id"));
		Map<String, Object> washer = find("washers", "w_id", p.get("w_id"));
		if (type == null || member == null || washer == null || empty(p.get("o_phone")) || empty(p.get("o_address"))) {
			return answer(0, "提交失败", null);
		}
		String gId = empty(p.get("g_id")) ? "0" : p.get("g_id");
		Map<String, Object> ticket = null;
		if (num(gId) != 0) {
			ticket = find("tickets", "g_id", gId);
			if (ticket == null || !same(ticket.get("m_id"), p.get("m_id")) || Boolean.TRUE.equals(ticket.get("used"))) {
				return answer(0, "优惠券不可用", null);
			}
		}
		Map<String, Object> o = new LinkedHashMap<>();
		long oId = nextId("orders", "o_id");
		Date now = new Date();
		o.put("o_id", oId);
		o.put("o_code", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", oId));
		o.put("m_id", num(p.get("m_id")));
		o.put("t_id", num(p.get("t_id")));
		o.put("t_name", type.get("t_name"));
		o.put("w_id", num(p.get("w_id")));
		o.put("c_id", num(p.get("c_id")));
		o.put("city_id", p.get("city_id"));
		o.put("o_price", num(p.get("o_price")));
		o.put("o_ticket", num(p.get("o_ticket")));
		o.put("o_cash", num(p.get("o_cash")));
		o.put("g_id", num(gId));
		for (String k : new String[] {"o_address", "o_carcode", "o_carcolor", "o_phone"}) {
			o.put(k, p.get(k));
		}
		o.put("o_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
		o.put("o_state", 0);
		o.put("o_paystate", 0);
		o.put("o_evaluation", "");
		table("orders").add(o);
		if (ticket != null) {
			ticket.put("used", true);
		}
		return answer(1, "提交成功", null);
	}

	/** Type "0" waiting (state 0), "1" under way (1, 2), "2" finished (3), "-1" cancelled; 20 a page, newest first. */
	private Map<String, Object> orders(Map<String, String> p) {
		int type = (int) num(p.get("type"));
		int page = Math.max(1, (int) num(empty(p.get("page")) ? "1" : p.get("page")));
		List<Map<String, Object>> list = new ArrayList<>();
		List<Map<String, Object>> all = table("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			Map<String, Object> o = all.get(i);
			int state = (int) num(o.get("o_state"));
			boolean match = type == 1 ? state == 1 || state == 2 : type == 2 ? state == 3 : state == type;
			if (same(o.get("m_id"), p.get("m_id")) && match) {
				Map<String, Object> r = row(o, "o_id", "o_paystate", "t_name", "o_time_str", "o_state", "o_evaluation", "o_price");
				Map<String, Object> w = find("washers", "w_id", id(o.get("w_id")));
				r.put("w_name", w == null ? "" : w.get("w_name"));
				list.add(r);
			}
		}
		int from = Math.min(list.size(), (page - 1) * 20);
		list = list.subList(from, Math.min(list.size(), from + 20));
		return listAnswer(list, "暂无记录");
	}

	private Map<String, Object> moveOrder(String oId, int from, int to) {
		Map<String, Object> o = find("orders", "o_id", oId);
		if (o == null || num(o.get("o_state")) != from || (to < 0 && num(o.get("o_paystate")) != 0)) {
			return answer(0, "操作失败", null);
		}
		o.put("o_state", to);
		return answer(1, "操作成功", null);
	}

	private Map<String, Object> orderInfo(String oId) {
		Map<String, Object> o = find("orders", "o_id", oId);
		if (o == null) {
			return answer(0, "暂无记录", null);
		}
		Map<String, Object> r = row(o, "o_code", "o_time_str", "t_name", "o_address", "o_carcode", "o_carcolor", "o_price",
				"o_ticket", "o_cash", "o_state", "o_paystate", "g_id", "w_id");
		Map<String, Object> w = find("washers", "w_id", id(o.get("w_id")));
		r.put("w_name", w.get("w_name"));
		r.put("w_year", w.get("w_year"));
		r.put("w_photo", w.get("w_photo"));
		r.put("score", score(w.get("w_id")));
		return answer(1, "", data("map", r));
	}

	private Map<String, Object> evaluate(Map<String, String> p, Map<String, String> files) throws IOException {
		Map<String, Object> o = find("orders", "o_id", p.get("o_id"));
		int level = empty(p.get("e_level")) ? 0 : (int) num(p.get("e_level"));
		if (o == null || level < 1 || level > 5 || find("washers", "w_id", p.get("w_id")) == null) {
			return answer(0, "评价失败", null);
		}
		Map<String, Object> e = new LinkedHashMap<>();
		long eId = nextId("evaluations", "e_id");
		e.put("e_id", eId);
		e.put("w_id", num(p.get("w_id")));
		e.put("m_id", num(p.get("m_id")));
		e.put("o_id", num(p.get("o_id")));
		e.put("e_level", level);
		e.put("e_content", p.get("e_content") == null ? "" : p.get("e_content"));
		List<String> pics = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			for (Map.Entry<String, String> f : files.entrySet()) {
				// NanoHTTPD files a request's second and later file parts as the part name and a count
				if (f.getKey().matches("e_pic" + i + "\\d*")) {
					pics.add(store(f.getValue(), "upload/evaluation" + eId + "_" + i + ".jpg"));
				}
			}
		}
		e.put("e_pics", pics);
		table("evaluations").add(e);
		String content = (String) e.get("e_content");
		o.put("o_evaluation", content.replace(",", "").isEmpty() ? level + "星" : content);
		return answer(1, "评价成功", null);
	}

	// ---- helpers

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> table(String name) {
		if (!db.containsKey(name)) {
			db.put(name, new ArrayList<Map<String, Object>>());
		}
		return (List<Map<String, Object>>) db.get(name);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o == null ? new HashMap<String, Object>() : (Map<String, Object>) o;
	}

	private Map<String, Object> find(String table, String key, String value) {
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(key), value)) {
				return row;
			}
		}
		return null;
	}

	private long nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, (long) num(row.get(key)));
		}
		return max + 1;
	}

	/** Equal as text, or as numbers ("3" and 3.0 are the same id). */
	private static boolean same(Object stored, String given) {
		if (stored == null || given == null) {
			return false;
		}
		if (String.valueOf(stored).equals(given)) {
			return true;
		}
		try {
			return num(stored) == Double.parseDouble(given);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	private static String id(Object o) {
		return String.valueOf((long) num(o));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, Object> row(Map<String, Object> from, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) {
			r.put(k, from.get(k));
		}
		return r;
	}

	private static List<Map<String, Object>> rows(List<Map<String, Object>> from, String... keys) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> f : from) {
			list.add(row(f, keys));
		}
		return list;
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put(key, value);
		return d;
	}

	private static Map<String, Object> answer(int flag, String msg, Map<String, Object> data) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("flag", flag);
		a.put("msg", msg);
		a.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
		return a;
	}

	/** Flag 0 with the message when there are no rows, else flag 1 with data {"list": rows}. */
	private static Map<String, Object> listAnswer(List<Map<String, Object>> rows, String noneMsg) {
		return rows.isEmpty() ? answer(0, noneMsg, null) : answer(1, "", data("list", rows));
	}

	private static Map<String, Object> info(Map<String, Object> m) {
		return data("info", row(m, "m_id", "m_phone", "m_name", "m_carcode", "m_carcolor", "m_model", "m_photo"));
	}

	/** Rows sorted by distance from the given position (rows keep their order without one). */
	private static List<Map<String, Object>> nearest(List<Map<String, Object>> from, final String lat, final String lng) {
		List<Map<String, Object>> list = new ArrayList<>(from);
		if (!empty(lat) && !empty(lng)) {
			list.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
		}
		return list;
	}

	/** Kilometres between the row's lat/long and the given position (haversine). */
	static double distance(Map<String, Object> row, String lat, String lng) {
		if (empty(lat) || empty(lng)) {
			return 0;
		}
		double la1 = Math.toRadians(num(row.get("lat")));
		double la2 = Math.toRadians(Double.parseDouble(lat));
		double dLa = la2 - la1;
		double dLo = Math.toRadians(Double.parseDouble(lng) - num(row.get("long")));
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** The washer's mean evaluation level rounded to the nearest half star; 0 without evaluations. */
	private double score(Object wId) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> e : table("evaluations")) {
			if (same(e.get("w_id"), id(wId))) {
				sum += num(e.get("e_level"));
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum / n * 2) / 2.0;
	}

	private String store(String tmpFile, String path) throws IOException {
		photos.put(path, Files.readAllBytes(new File(tmpFile).toPath()));
		return path;
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
