/*
 * A stand-in for the shop's back end, which can't be had. It answers the app's requests on
 * http://127.0.0.1/app/index.php (one POST form field "data" holding JSON whose "action" picks the
 * operation) and serves the pictures and the update file the app fetches from port 80 of the same
 * host. Users, sessions, carts, wish lists, addresses, orders and returns live in memory; the
 * catalog (brands, categories, goods, banners, shows) is read from catalog.json next to this class,
 * the files from www/.
 * Run it alone with main(); tests call ensureStarted().
 */
package net.eldazo.luxury.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd implements HttpHandler {
	/** System property set once a server runs in this JVM (seen by every class loader). */
	private static final String RUNNING = "net.eldazo.luxury.standin.BackEnd.running";
	private static final int PORT = 80;
	private static final int PAGE = 8;
	/** An unpaid order closes this many seconds after addOrder. */
	private static final int ORDER_LIFE = 30 * 60;

	private static class User {
		String phone, pass;
		boolean phoneChecked;
		List<Line> cart = new ArrayList<Line>();
		List<Integer> wishes = new ArrayList<Integer>();
		List<JSONObject> addresses = new ArrayList<JSONObject>();
		List<Order> orders = new ArrayList<Order>();
		List<JSONObject> backs = new ArrayList<JSONObject>();
	}

	private static class Line {
		int id, goodsid, colorid, sizeid, amount;
	}

	private static class Order {
		int id;
		String ordernum, tn;
		long time;
		boolean paid;
		List<Line> lines = new ArrayList<Line>();
		double total;
	}

	private final JSONObject catalog;
	private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Shop back-end stand-in on http://127.0.0.1:" + PORT + "/app/index.php");
	}

	/**
	 * Starts the server unless one already runs in this JVM. Robolectric may load this class in
	 * several class loaders; the first instance then serves everything.
	 */
	public static synchronized void ensureStarted() throws IOException {
		if (System.getProperty(RUNNING) != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new BackEnd());
		server.start();
		System.setProperty(RUNNING, "true");
	}

	private BackEnd() throws IOException {
		InputStream in = BackEnd.class.getResourceAsStream("catalog.json");
		try {
			catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray array = catalog.getJSONArray("goods");
			for (int i = 0; i < array.length(); i++)
				goods.put(array.getJSONObject(i).getInt("id"), array.getJSONObject(i));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String data = "";
			for (String pair : form.split("&"))
				if (pair.startsWith("data="))
					data = URLDecoder.decode(pair.substring(5), "UTF-8");
			String out;
			try {
				out = act(new JSONObject(data)).toString();
			} catch (Exception e) {
				e.printStackTrace();
				out = "{\"returnCode\":\"1\",\"returnMsg\":\"请求有误\"}";
			}
			body = out.getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else {
			String path = ex.getRequestURI().getPath();
			String apk = "/download/" + catalog.optString("appname") + "_" + catalog.optString("androidversion") + ".apk";
			InputStream in = path.contains("..") || path.endsWith("/") ? null : BackEnd.class.getResourceAsStream("www" + path);
			if (path.equals(apk)) {
				body = ("Stand-in update package " + apk + "\n").getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (in != null) {
				body = in.readAllBytes();
				in.close();
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			} else {
				body = "Not found\n".getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
				status = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static JSONObject reply(String code, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("returnCode", code);
		o.put("returnMsg", msg);
		return o;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return reply("2", "").put("data", data == null ? new JSONObject() : data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return reply("1", msg);
	}

	// ---- actions ----

	private JSONObject act(JSONObject q) throws JSONException {
		String action = q.optString("action");
		switch (action) {
		case "getVerCode": return getVerCode(q);
		case "reg": return reg(q);
		case "login": return login(q);
		case "findPwd": return findPwd(q);
		case "reSetPwd": return reSetPwd(q);
		case "getAPPConfig":
			return ok(new JSONObject().put("androidversion", catalog.getString("androidversion")).put("telephone", catalog.getString("telephone")));
		case "feedbackAdd": return feedbackAdd(q);
		case "getBannarList": return getBannarList(q);
		case "getBrandList": return getBrandList(q);
		case "searchBrand": return searchBrand(q);
		case "getCategoryList": return getCategoryList(q);
		case "getCategoryTree": return getCategoryTree(q);
		case "getShowList": return getShowList(q);
		case "getGoodsList": return getGoodsList(q);
		case "getGoodsInfo": return getGoodsInfo(q);
		case "getColorPic": return getColorPic(q);
		case "loginOut":
			return sessions.remove(q.optString("sessionid")) != null ? ok(null) : reply("20", "请重新登录");
		case "addAddress": return addAddress(q);
		}
		User u = sessions.get(q.optString("sessionid"));
		if (u == null)
			return reply("20", "请重新登录");
		switch (action) {
		case "changeUserpass": return changeUserpass(u, q);
		case "updatePhoneRequest": return updatePhoneRequest(u, q);
		case "updatePhone": return updatePhone(u, q);
		case "getCartList": return cartList(u, null, false);
		case "cartUpdate": return cartUpdate(u, q);
		case "cartNumUpdate": return cartNumUpdate(u, q);
		case "cartDel":
		case "cartAllDel": return cartDel(u, q);
		case "getWishList": return getWishList(u);
		case "getWishState":
			return ok(new JSONObject().put("state", u.wishes.contains(q.optInt("goodsid")) ? 1 : 0));
		case "addWish": return addWish(u, q);
		case "wishDel":
			return u.wishes.remove(Integer.valueOf(q.optInt("goodsid"))) ? ok(null) : fail("心愿单中没有该商品");
		case "getAddressList": return getAddressList(u);
		case "addressUpdate": return addressUpdate(u, q);
		case "addressDel": return addressDel(u, q);
		case "chooseAddress": return chooseAddress(u, q);
		case "Balance": return cartList(u, array(q, "cartlist"), true);
		case "addOrder": return addOrder(u, q);
		case "getOrderTn": return getOrderTn(u, q);
		case "getOrderList": return getOrderList(u);
		case "addBack": return addBack(u, q);
		case "getBackList": return getBackList(u);
		case "getBackInfo": return getBackInfo(u, q);
		}
		return fail("未知操作: " + action);
	}

	/** A nested array, sent either as JSON array or as a string holding one (cartDel). */
	private static JSONArray array(JSONObject q, String key) throws JSONException {
		Object o = q.opt(key);
		if (o instanceof JSONArray)
			return (JSONArray) o;
		return o instanceof String ? new JSONArray((String) o) : new JSONArray();
	}

	private String session(User u) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(id, u);
		return id;
	}

	private JSONObject userinfo(String code, String msg, User u) throws JSONException {
		return reply(code, msg).put("userinfo", new JSONObject().put("username", u.phone).put("sessionid", session(u)));
	}

	/** True if code is the one last issued for this purpose and phone; it is then used up. */
	private boolean useCode(String type, String phone, String code) {
		String key = type + ":" + phone;
		if (code.length() == 0 || !code.equals(codes.get(key)))
			return false;
		codes.remove(key);
		return true;
	}

	// ---- account ----

	private JSONObject getVerCode(JSONObject q) throws JSONException {
		String type = q.optString("type");
		String phone = q.optString("userphone");
		if (phone.length() == 0)
			return fail("请输入手机号");
		boolean known = users.containsKey(phone);
		if (("0".equals(type) || "4".equals(type)) && known)
			return fail("该手机号已注册");
		if (!("0".equals(type) || "4".equals(type)) && !known)
			return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + ":" + phone, code);
		// No SMS can be sent from here, so the message tells the code
		return reply("2", "验证码已发送: " + code).put("data", new JSONObject().put("code", code));
	}

	private JSONObject reg(JSONObject q) throws JSONException {
		String phone = q.optString("userphone");
		if (users.containsKey(phone))
			return fail("该手机号已注册");
		if (q.optString("userpass").length() == 0)
			return fail("请输入密码");
		if (!useCode("0", phone, q.optString("varcode")))
			return fail("验证码错误");
		User u = new User();
		u.phone = phone;
		u.pass = q.optString("userpass");
		users.put(phone, u);
		return userinfo("18", "注册成功", u);
	}

	private JSONObject login(JSONObject q) throws JSONException {
		User u = users.get(q.optString("username"));
		if (u == null || !u.pass.equals(q.optString("userpass")))
			return fail("用户名或密码错误");
		return userinfo("14", "登录成功", u);
	}

	private JSONObject findPwd(JSONObject q) throws JSONException {
		String phone = q.optString("userphone");
		User u = users.get(phone);
		if (u == null)
			return fail("该手机号未注册");
		if (!useCode("1", phone, q.optString("varcode")))
			return fail("验证码错误");
		return ok(new JSONObject().put("username", u.phone).put("sessionid", session(u)));
	}

	private JSONObject reSetPwd(JSONObject q) throws JSONException {
		User u = sessions.get(q.optString("sessionid"));
		if (u == null || !u.phone.equals(q.optString("username")))
			return reply("20", "请重新找回密码");
		if (q.optString("userpass").length() == 0)
			return fail("请输入密码");
		u.pass = q.optString("userpass");
		sessions.remove(q.optString("sessionid"));
		return ok(null);
	}

	private JSONObject changeUserpass(User u, JSONObject q) throws JSONException {
		if (q.optString("userpass").length() == 0)
			return fail("请输入密码");
		u.pass = q.optString("userpass");
		return ok(null);
	}

	private JSONObject updatePhoneRequest(User u, JSONObject q) throws JSONException {
		if (!u.phone.equals(q.optString("username")) || !useCode("3", u.phone, q.optString("varcode")))
			return fail("验证码错误");
		u.phoneChecked = true;
		return ok(null);
	}

	private JSONObject updatePhone(User u, JSONObject q) throws JSONException {
		String phone = q.optString("username");
		if (!u.phoneChecked)
			return fail("请先验证原手机号");
		if (users.containsKey(phone))
			return fail("该手机号已注册");
		if (!useCode("4", phone, q.optString("varcode")))
			return fail("验证码错误");
		users.remove(u.phone);
		u.phone = phone;
		u.phoneChecked = false;
		users.put(phone, u);
		// The client forgets its session after this and logs in again with the new phone.
		sessions.values().removeAll(Collections.singleton(u));
		return ok(null);
	}

	private JSONObject feedbackAdd(JSONObject q) throws JSONException {
		if (q.optString("content").length() == 0)
			return fail("请填写内容");
		feedback.add(q);
		return reply("2", "感谢您的反馈").put("data", new JSONObject());
	}

	// ---- catalog ----

	private static String site(JSONObject q) {
		return q.optString("sitetype", "2");
	}

	private JSONObject getBannarList(JSONObject q) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = catalog.getJSONArray("banners");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("site").equals(site(q)) && b.getString("type").equals(q.optString("type")))
				out.put(new JSONObject().put("imgurl", b.get("imgurl")).put("linktype", b.get("linktype")).put("linkid", b.get("linkid")));
		}
		return ok(out);
	}

	private JSONObject brand(int id) throws JSONException {
		JSONArray all = catalog.getJSONArray("brands");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("id") == id)
				return all.getJSONObject(i);
		return null;
	}

	private JSONObject getBrandList(JSONObject q) throws JSONException {
		TreeMap<String, JSONArray> groups = new TreeMap<String, JSONArray>();
		JSONArray all = catalog.getJSONArray("brands");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			String letter = b.getString("title").substring(0, 1).toUpperCase(Locale.ROOT);
			if (!groups.containsKey(letter))
				groups.put(letter, new JSONArray());
			groups.get(letter).put(new JSONObject().put("id", b.getInt("id")).put("title", b.getString("title")));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet())
			out.put(new JSONObject().put("title", e.getKey()).put("brand", e.getValue()));
		return ok(out);
	}

	private JSONObject searchBrand(JSONObject q) throws JSONException {
		String key = q.optString("searchkey").toLowerCase(Locale.ROOT);
		JSONArray out = new JSONArray();
		JSONArray all = catalog.getJSONArray("brands");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("title").toLowerCase(Locale.ROOT).contains(key))
				out.put(new JSONObject().put("id", b.getInt("id")).put("title", b.getString("title")));
		}
		return ok(out);
	}

	/** Each top category of the site, with its children under "children". */
	private List<JSONObject> tops(String site) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = catalog.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("site").equals(site))
				out.add(all.getJSONObject(i));
		return out;
	}

	private static JSONArray sortItems(JSONArray children) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; children != null && i < children.length(); i++)
			out.put(new JSONObject().put("id", children.getJSONObject(i).getInt("id")).put("sortName", children.getJSONObject(i).getString("sortName")));
		return out;
	}

	private JSONObject getCategoryList(JSONObject q) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : tops(site(q)))
			out.put(new JSONObject().put("id", c.getInt("id")).put("sortName", c.getString("sortName")).put("pic", c.getString("pic"))
					.put("sortItem", sortItems(c.getJSONArray("children"))));
		return ok(out);
	}

	private JSONObject getCategoryTree(JSONObject q) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : tops(site(q)))
			if (c.getString("id").equals(q.optString("sortid"))) {
				JSONArray children = c.getJSONArray("children");
				for (int i = 0; i < children.length(); i++)
					out.put(new JSONObject().put("id", children.getJSONObject(i).getInt("id"))
							.put("sortName", children.getJSONObject(i).getString("sortName")).put("sortItem", new JSONArray()));
			}
		return ok(out);
	}

	private JSONObject getShowList(JSONObject q) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = catalog.getJSONArray("shows");
		int limit = q.optInt("limit", 50);
		for (int i = 0; i < all.length() && out.length() < limit; i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.getString("site").equals(site(q)) && (!"1".equals(q.optString("type")) || s.getBoolean("home")))
				out.put(new JSONObject().put("id", s.getString("id")).put("imgurl", s.getString("imgurl")).put("title", s.getString("title")));
		}
		return ok(out);
	}

	private JSONObject show(String id) throws JSONException {
		JSONArray all = catalog.getJSONArray("shows");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("id").equals(id))
				return all.getJSONObject(i);
		return null;
	}

	private static boolean contains(JSONArray ids, int id) throws JSONException {
		for (int i = 0; i < ids.length(); i++)
			if (ids.getInt(i) == id)
				return true;
		return false;
	}

	/** The category ids a sortid stands for: itself and, for a top category, its children. */
	private List<Integer> categoryIds(String sortid) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray all = catalog.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			JSONArray children = c.getJSONArray("children");
			boolean top = c.getString("id").equals(sortid);
			if (top)
				ids.add(c.getInt("id"));
			for (int j = 0; j < children.length(); j++)
				if (top || children.getJSONObject(j).getString("id").equals(sortid))
					ids.add(children.getJSONObject(j).getInt("id"));
		}
		return ids;
	}

	private String categoryName(int sort) throws JSONException {
		JSONArray all = catalog.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++) {
			JSONArray children = all.getJSONObject(i).getJSONArray("children");
			for (int j = 0; j < children.length(); j++)
				if (children.getJSONObject(j).getInt("id") == sort)
					return all.getJSONObject(i).getString("sortName") + " " + children.getJSONObject(j).getString("sortName");
		}
		return "";
	}

	private JSONObject getGoodsList(JSONObject q) throws JSONException {
		String type = q.optString("type");
		String key = q.optString("searchkey").toLowerCase(Locale.ROOT);
		List<Integer> sorts = categoryIds(q.optString("sortid"));
		JSONObject show = show(q.optString("roomid"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			if (!g.getString("site").equals(site(q)))
				continue;
			boolean in;
			switch (type) {
			case "2": in = g.getBoolean("rec"); break;
			case "3": in = g.getBoolean("new"); break;
			case "4": in = show != null && contains(show.getJSONArray("goods"), g.getInt("id")); break;
			case "5": in = sorts.contains(g.getInt("sort")); break;
			case "6": in = g.getString("brand").equals(q.optString("brandid")); break;
			case "7":
				in = key.length() > 0 && (g.getString("title") + " " + brand(g.getInt("brand")).getString("title") + " " + categoryName(g.getInt("sort")))
						.toLowerCase(Locale.ROOT).contains(key);
				break;
			case "8": in = g.getBoolean("new") && sorts.contains(g.getInt("sort")); break;
			case "9": in = g.getDouble("price1") > g.getDouble("price"); break;
			default: in = true;
			}
			if (in)
				list.add(g);
		}
		final String order = q.optString("order", "5");
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					if ("1".equals(order))
						return Double.compare(a.getDouble("price"), b.getDouble("price"));
					if ("2".equals(order))
						return Double.compare(b.getDouble("price"), a.getDouble("price"));
					if ("4".equals(order))
						return b.getInt("hot") - a.getInt("hot");
					int c = b.getString("added").compareTo(a.getString("added"));
					return c != 0 ? c : b.getInt("id") - a.getInt("id");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
		int limit = q.optInt("limit", PAGE);
		int from = (Math.max(q.optInt("spage", 1), 1) - 1) * limit;
		JSONArray out = new JSONArray();
		for (int i = from; i < list.size() && i < from + limit; i++) {
			JSONObject g = list.get(i);
			JSONObject item = new JSONObject().put("id", g.getInt("id")).put("picture", picture(g, -1)).put("title", g.getString("title"))
					.put("brand", brand(g.getInt("brand")).getString("title")).put("price", g.getString("price"))
					.put("price1", g.getString("price1")).put("inventory", inventory(g, -1, -1));
			if ("6".equals(type) && out.length() == 0)
				item.put("brandcontent", brand(g.getInt("brand")).getString("content"));
			out.put(item);
		}
		return ok(out);
	}

	private static JSONObject color(JSONObject g, int colorid) throws JSONException {
		JSONArray colors = g.getJSONArray("colorids");
		for (int i = 0; i < colors.length(); i++)
			if (colors.getJSONObject(i).getInt("id") == colorid)
				return colors.getJSONObject(i);
		return null;
	}

	private static JSONObject size(JSONObject g, int colorid, int sizeid) throws JSONException {
		JSONObject c = color(g, colorid);
		JSONArray sizes = c == null ? new JSONArray() : c.getJSONArray("sizeids");
		for (int i = 0; i < sizes.length(); i++)
			if (sizes.getJSONObject(i).getInt("id") == sizeid)
				return sizes.getJSONObject(i);
		return null;
	}

	/** Stock of one colour and size, or of the whole good when colorid is -1. */
	private static int inventory(JSONObject g, int colorid, int sizeid) throws JSONException {
		if (colorid != -1) {
			JSONObject s = size(g, colorid, sizeid);
			return s == null ? 0 : s.getInt("inventory");
		}
		int sum = 0;
		JSONArray colors = g.getJSONArray("colorids");
		for (int i = 0; i < colors.length(); i++)
			for (int j = 0; j < colors.getJSONObject(i).getJSONArray("sizeids").length(); j++)
				sum += colors.getJSONObject(i).getJSONArray("sizeids").getJSONObject(j).getInt("inventory");
		return sum;
	}

	/** The picture of a colour, or of the first colour when colorid is -1. */
	private static String picture(JSONObject g, int colorid) throws JSONException {
		JSONObject c = colorid == -1 ? null : color(g, colorid);
		return (c != null ? c : g.getJSONArray("colorids").getJSONObject(0)).getString("pic");
	}

	private static JSONArray pics(String first) throws JSONException {
		return new JSONArray().put(new JSONObject().put("picture", first)).put(new JSONObject().put("picture", "img/detail.png"));
	}

	private JSONObject getGoodsInfo(JSONObject q) throws JSONException {
		JSONObject g = goods.get(q.optInt("goodsid"));
		if (g == null)
			return fail("商品不存在");
		JSONArray colors = new JSONArray();
		for (int i = 0; i < g.getJSONArray("colorids").length(); i++) {
			JSONObject c = g.getJSONArray("colorids").getJSONObject(i);
			JSONArray sizes = new JSONArray();
			for (int j = 0; j < c.getJSONArray("sizeids").length(); j++) {
				JSONObject s = c.getJSONArray("sizeids").getJSONObject(j);
				sizes.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title")).put("inventory", s.getString("inventory")));
			}
			colors.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title")).put("sizeids", sizes));
		}
		JSONArray same = new JSONArray();
		for (JSONObject o : goods.values())
			if (same.length() < 4 && o != g && o.getInt("brand") == g.getInt("brand") && o.getInt("site") == g.getInt("site"))
				same.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title")).put("price", o.getString("price"))
						.put("picture", picture(o, -1)));
		JSONObject data = new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title"))
				.put("brand", brand(g.getInt("brand")).getString("title")).put("price", g.getString("price")).put("price1", g.getString("price1"))
				.put("content", g.getString("content")).put("pronum", g.getString("pronum")).put("sizeinfo", g.getJSONArray("sizeinfo"))
				.put("pic", pics(picture(g, -1))).put("videolink", g.getString("video")).put("colorids", colors).put("brandlist", same)
				.put("appcontent", g.getJSONArray("appcontent"));
		return ok(data);
	}

	private JSONObject getColorPic(JSONObject q) throws JSONException {
		JSONObject g = goods.get(q.optInt("goodsid"));
		if (g == null || color(g, q.optInt("colorid")) == null)
			return fail("商品不存在");
		return ok(new JSONObject().put("pic", pics(picture(g, q.optInt("colorid")))));
	}

	// ---- cart and wish list ----

	/** A cart or order line in the union of the getCartList and Balance shapes. */
	private JSONObject line(Line l) throws JSONException {
		JSONObject g = goods.get(l.goodsid);
		int inventory = inventory(g, l.colorid, l.sizeid);
		JSONObject info = new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title")).put("price1", g.getString("price1"))
				.put("price", g.getString("price")).put("picture", picture(g, l.colorid)).put("brand", brand(g.getInt("brand")).getString("title"))
				.put("inventory", inventory);
		return new JSONObject().put("id", "" + l.id).put("color", color(g, l.colorid).getString("title"))
				.put("size", size(g, l.colorid, l.sizeid).getString("title")).put("colorid", l.colorid).put("sizeid", l.sizeid)
				.put("amount", l.amount).put("inventory", inventory).put("goodsinfo", info);
	}

	private static Line find(List<Line> lines, String id) {
		for (Line l : lines)
			if (("" + l.id).equals(id))
				return l;
		return null;
	}

	/** getCartList (whole cart) and Balance (the given lines, plus the addresses, default first). */
	private JSONObject cartList(User u, JSONArray ids, boolean balance) throws JSONException {
		JSONArray lines = new JSONArray();
		if (ids == null) {
			for (Line l : u.cart)
				lines.put(line(l));
		} else {
			for (int i = 0; i < ids.length(); i++) {
				Line l = find(u.cart, ids.getJSONObject(i).optString("id"));
				if (l != null)
					lines.put(line(l));
			}
		}
		if (!balance)
			return ok(lines);
		JSONArray addresses = new JSONArray();
		for (JSONObject a : u.addresses)
			if (a.getInt("state") == 1)
				addresses.put(a);
		for (JSONObject a : u.addresses)
			if (a.getInt("state") != 1)
				addresses.put(a);
		return ok(new JSONObject().put("cartlist", lines).put("address", addresses));
	}

	/** A line from {goodsid, colorid, sizeid, amount}, or null if that good, colour or size is unknown. */
	private Line newLine(JSONObject item) throws JSONException {
		Line l = new Line();
		l.goodsid = item.optInt("goodsid");
		l.colorid = item.optInt("colorid");
		l.sizeid = item.optInt("sizeid");
		l.amount = item.optInt("amount");
		JSONObject g = goods.get(l.goodsid);
		return g == null || size(g, l.colorid, l.sizeid) == null ? null : l;
	}

	private JSONObject cartUpdate(User u, JSONObject q) throws JSONException {
		JSONArray items = array(q, "cartinfo");
		List<Line> adds = new ArrayList<Line>();
		for (int i = 0; i < items.length(); i++) {
			Line l = newLine(items.getJSONObject(i));
			if (l == null)
				return fail("商品不存在");
			adds.add(l);
		}
		for (Line add : adds) {
			Line same = null;
			for (Line l : u.cart)
				if (l.goodsid == add.goodsid && l.colorid == add.colorid && l.sizeid == add.sizeid)
					same = l;
			if (add.amount <= 0)
				continue;
			if (same != null) {
				same.amount += add.amount;
			} else {
				add.id = nextId++;
				u.cart.add(add);
			}
		}
		return ok(new JSONObject().put("cartnum", u.cart.size()));
	}

	private JSONObject cartNumUpdate(User u, JSONObject q) throws JSONException {
		Line l = find(u.cart, q.optString("cartid"));
		if (l == null)
			return fail("购物袋中没有该商品");
		if (q.optInt("amount") <= 0)
			return fail("数量有误");
		l.amount = q.optInt("amount");
		return ok(null);
	}

	private JSONObject cartDel(User u, JSONObject q) throws JSONException {
		JSONArray ids = array(q, "cartlist");
		int removed = 0;
		for (int i = 0; i < ids.length(); i++) {
			Line l = find(u.cart, ids.getJSONObject(i).optString("id"));
			if (l != null && u.cart.remove(l))
				removed++;
		}
		return removed > 0 ? ok(null) : fail("购物袋中没有该商品");
	}

	private JSONObject getWishList(User u) throws JSONException {
		JSONArray out = new JSONArray();
		for (int id : u.wishes) {
			JSONObject g = goods.get(id);
			out.put(new JSONObject().put("goodsinfo", new JSONObject().put("id", id).put("title", g.getString("title"))
					.put("price1", g.getString("price1")).put("price", g.getString("price")).put("picture", picture(g, -1))
					.put("inventory", inventory(g, -1, -1))));
		}
		return ok(out);
	}

	private JSONObject addWish(User u, JSONObject q) throws JSONException {
		int id = q.optInt("goodsid");
		if (!goods.containsKey(id))
			return fail("商品不存在");
		if (!u.wishes.contains(id))
			u.wishes.add(0, id);
		return ok(null);
	}

	// ---- addresses ----

	private static JSONObject address(List<JSONObject> list, String id) throws JSONException {
		for (JSONObject a : list)
			if (a.getString("id").equals(id))
				return a;
		return null;
	}

	private static String check(JSONObject q) {
		for (String key : new String[] { "name", "phone", "address", "area" })
			if (q.optString(key).trim().length() == 0)
				return "请填写完整的收货信息";
		return null;
	}

	private static void fill(JSONObject a, JSONObject q) throws JSONException {
		for (String key : new String[] { "name", "mail", "phone", "address", "area" })
			a.put(key, q.optString(key));
	}

	/**
	 * Also the guest's way in: without a session (sessionid "" or null) a guest (a user with no
	 * phone) is made, and data.sessionid names the session to use from then on (Balance,
	 * addOrder). With a session, data.sessionid is that session. A guest's newest address is its
	 * default; a user's first one is.
	 */
	private JSONObject addAddress(JSONObject q) throws JSONException {
		String sid = q.optString("sessionid");
		boolean none = q.isNull("sessionid") || sid.length() == 0;
		User u = none ? new User() : sessions.get(sid);
		if (u == null)
			return reply("20", "请重新登录");
		if (check(q) != null)
			return fail(check(q));
		if (none)
			sid = session(u);
		JSONObject a = new JSONObject().put("id", "" + nextId++);
		fill(a, q);
		for (JSONObject other : u.addresses)
			if (u.phone == null)
				other.put("state", 0);
		a.put("state", u.addresses.isEmpty() || u.phone == null ? 1 : 0);
		u.addresses.add(a);
		return ok(new JSONObject().put("id", a.getString("id")).put("sessionid", sid));
	}

	private JSONObject getAddressList(User u) throws JSONException {
		return ok(new JSONArray(u.addresses));
	}

	private JSONObject addressUpdate(User u, JSONObject q) throws JSONException {
		JSONObject a = address(u.addresses, q.optString("id"));
		if (a == null)
			return fail("地址不存在");
		if (check(q) != null)
			return fail(check(q));
		fill(a, q);
		return ok(null);
	}

	private JSONObject addressDel(User u, JSONObject q) throws JSONException {
		JSONObject a = address(u.addresses, q.optString("id"));
		if (a == null)
			return fail("地址不存在");
		u.addresses.remove(a);
		if (a.getInt("state") == 1 && !u.addresses.isEmpty())
			u.addresses.get(0).put("state", 1);
		return ok(null);
	}

	private JSONObject chooseAddress(User u, JSONObject q) throws JSONException {
		JSONObject a = address(u.addresses, q.optString("id"));
		if (a == null)
			return fail("地址不存在");
		for (JSONObject other : u.addresses)
			other.put("state", other == a ? 1 : 0);
		return ok(null);
	}

	// ---- orders and returns ----

	private String tn() {
		return String.format("%010d%011d", random.nextInt(1000000000), (long) (random.nextDouble() * 1e11));
	}

	private static boolean closed(Order o) {
		return !o.paid && System.currentTimeMillis() - o.time > ORDER_LIFE * 1000L;
	}

	/**
	 * goodslist holds cart lines ({id, amount}, logged-in checkout; the lines leave the cart) or
	 * goods ({goodsid, colorid, sizeid, amount}, the "notlogin" checkout). Stock is checked, not
	 * taken.
	 */
	private JSONObject addOrder(User u, JSONObject q) throws JSONException {
		if (u.addresses.isEmpty())
			return fail("请先添加收货地址");
		JSONArray items = array(q, "goodslist");
		Order o = new Order();
		List<Line> used = new ArrayList<Line>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Line l;
			if (item.has("id")) {
				Line c = find(u.cart, item.getString("id"));
				if (c == null)
					return fail("购物袋中没有该商品");
				used.add(c);
				l = new Line();
				l.goodsid = c.goodsid;
				l.colorid = c.colorid;
				l.sizeid = c.sizeid;
				l.amount = item.optInt("amount", c.amount);
			} else {
				l = newLine(item);
				if (l == null)
					return fail("商品不存在");
			}
			JSONObject g = goods.get(l.goodsid);
			if (l.amount <= 0)
				return fail("数量有误");
			if (l.amount > inventory(g, l.colorid, l.sizeid))
				return fail(g.getString("title") + " 库存不足");
			o.total += g.getDouble("price") * l.amount;
			o.lines.add(l);
		}
		if (o.lines.isEmpty())
			return fail("没有要结算的商品");
		u.cart.removeAll(used);
		o.id = nextId++;
		o.time = System.currentTimeMillis();
		o.ordernum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(o.time)) + String.format("%04d", o.id);
		o.tn = tn();
		u.orders.add(0, o);
		String titles = "";
		for (Line l : o.lines)
			titles += (titles.length() == 0 ? "" : ",") + goods.get(l.goodsid).getString("title");
		return ok(new JSONObject().put("goodtits", titles).put("allmoney", String.format(Locale.ROOT, "%.2f", o.total))
				.put("ordernum", o.ordernum).put("tn", o.tn));
	}

	private JSONObject getOrderTn(User u, JSONObject q) throws JSONException {
		for (Order o : u.orders)
			if (("" + o.id).equals(q.optString("orderid"))) {
				if (o.paid)
					return fail("订单已支付");
				if (closed(o))
					return fail("订单已关闭");
				o.tn = tn();
				return ok(new JSONObject().put("tn", o.tn));
			}
		return fail("订单不存在");
	}

	private JSONObject getOrderList(User u) throws JSONException {
		JSONArray out = new JSONArray();
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		for (Order o : u.orders) {
			JSONArray list = new JSONArray();
			for (Line l : o.lines) {
				JSONObject g = goods.get(l.goodsid);
				list.put(new JSONObject().put("id", l.goodsid).put("title", g.getString("title")).put("picture", picture(g, l.colorid))
						.put("price", g.getString("price")).put("num", l.amount).put("color", color(g, l.colorid).getString("title"))
						.put("size", size(g, l.colorid, l.sizeid).getString("title")).put("expressname", "").put("expressnum", "")
						.put("expressid", ""));
			}
			String ispay = o.paid ? "Y" : closed(o) ? "L" : "N";
			out.put(new JSONObject().put("id", o.id).put("ordernum", o.ordernum).put("order_date", format.format(new Date(o.time)))
					.put("ispay", ispay).put("losetime", "N".equals(ispay) ? (o.time + ORDER_LIFE * 1000L - now) / 1000 : 0)
					.put("isclose", "L".equals(ispay) ? "Y" : "N").put("allmoney", String.format(Locale.ROOT, "%.2f", o.total))
					.put("goodslist", list));
		}
		return ok(out);
	}

	private JSONObject addBack(User u, JSONObject q) throws JSONException {
		boolean known = false;
		for (Order o : u.orders)
			known |= o.ordernum.equals(q.optString("ordernum").trim());
		if (!known)
			return fail("订单号不存在");
		if (q.optString("nickname").trim().length() == 0)
			return fail("请填写姓名");
		JSONObject b = new JSONObject().put("id", nextId++).put("ordernum", q.optString("ordernum").trim()).put("tel", q.optString("tel"))
				.put("nickname", q.optString("nickname")).put("content", q.optString("content"))
				.put("addTime", System.currentTimeMillis() / 1000).put("status", "X");
		u.backs.add(0, b);
		return ok(null);
	}

	private JSONObject getBackList(User u) throws JSONException {
		return ok(new JSONArray(u.backs));
	}

	private JSONObject getBackInfo(User u, JSONObject q) throws JSONException {
		for (JSONObject b : u.backs)
			if (b.getString("id").equals(q.optString("id")))
				return ok(b);
		return fail("退货申请不存在");
	}
}
