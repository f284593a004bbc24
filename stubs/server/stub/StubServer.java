/*
 * Stand-in for the app's server and for the outside hosts it calls (weather XML, driving restriction and violation API):
 * a small HTTP server on 127.0.0.1, state in memory, seeded from stubs/server/data.json (reset() reloads it).
 * Outside hosts are reached through http.proxyHost/http.proxyPort and routed by host. Any image path gets its upload or a placeholder PNG.
 * Tables (table(name)): members valcodes provinces districts brands models terms displacements companies serviceitems marjors phones
 * banners goods providers cars orders comments gifts claims news infos advice usertypes online files weather xianxing violations;
 * data() also holds settings and vegetableprices.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJUlEQVR42mPYsGHDf1pihlELRi0YtWDUglELRi0YtWDUgqFhAQBI3eIbDhxgsQAAAABJRU5ErkJggg==");
	private static final String[] CAR_INTS = { "brandkey", "modelkey", "termkey", "displacementkey" };
	private static final String[] CAR_TEXTS = { "platenumber", "enginenumber", "chassisnumber", "company", "insuretime", "buytime", "owner", "kilometres" };
	private final HttpServer http;
	private final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	private JSONObject db;

	private StubServer(HttpServer http) {
		this.http = http;
	}

	public static StubServer start(int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final StubServer s = new StubServer(h);
		s.reset();
		h.createContext("/", s::handle);
		h.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public synchronized void reset() {
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		blobs.clear();
	}

	public synchronized JSONObject data() {
		return db;
	}

	public synchronized JSONArray table(String name) {
		return db.optJSONArray(name);
	}

	/** First row of the table whose key has the value (compared as text), or null. */
	public synchronized JSONObject find(String table, String key, Object value) {
		for (JSONObject r : rows(table))
			if (r.optString(key).equals(String.valueOf(value)))
				return r;
		return null;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange x) throws IOException {
		int status = 200;
		Object r;
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
			host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			Req q = new Req(x, host.endsWith("weather.sina.com.cn") ? "GBK" : "UTF-8");
			synchronized (this) {
				r = route(host, u.getPath(), q);
			}
			if (r == null) {
				status = 404;
				r = fail(404, "接口不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			r = "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] out;
		String type;
		if (r instanceof byte[]) {
			out = (byte[]) r;
			type = out == PNG ? "image/png" : "image/jpeg";
		} else {
			out = r.toString().getBytes(StandardCharsets.UTF_8);
			String t = r.toString();
			type = (t.startsWith("{") ? "application/json" : t.startsWith("<?xml") ? "text/xml" : "text/plain") + "; charset=utf-8";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** Request parameters from the query and the body (urlencoded or multipart); the first of a duplicate wins. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final List<Object[]> files = new ArrayList<Object[]>();

		Req(HttpExchange x, String cs) throws IOException {
			form(x.getRequestURI().getRawQuery(), cs);
			byte[] b = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.toLowerCase(Locale.US).startsWith("multipart/") && m.find())
				multipart(b, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			else
				form(new String(b, charset(ct, cs)), charset(ct, cs));
		}

		private static String charset(String head, String def) {
			Matcher m = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(head);
			return m.find() ? m.group(1) : def;
		}

		private void form(String s, String cs) throws IOException {
			if (s == null || s.isEmpty())
				return;
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					p.putIfAbsent(URLDecoder.decode(kv.substring(0, e), cs), URLDecoder.decode(kv.substring(e + 1), cs));
			}
		}

		private void multipart(byte[] b, byte[] d) throws IOException {
			for (int i = indexOf(b, d, 0); i >= 0;) {
				int s = i + d.length, h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s), n = h < 0 ? -1 : indexOf(b, d, h);
				if (n < 0)
					break;
				String head = new String(b, s, h - s, StandardCharsets.UTF_8);
				byte[] body = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, n - 2));
				Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (name.find() && file.find())
					files.add(new Object[] { name.group(1), file.group(1), body });
				else if (name.find(0))
					p.putIfAbsent(name.group(1), new String(body, charset(head, "UTF-8")));
				i = n;
			}
		}

		private static int indexOf(byte[] b, byte[] d, int from) {
			outer: for (int i = from; i <= b.length - d.length; i++) {
				for (int j = 0; j < d.length; j++)
					if (b[i + j] != d[j])
						continue outer;
				return i;
			}
			return -1;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k) {
			return (int) Math.round(d(k));
		}

		int size() {
			return i("pageSize") > 0 ? i("pageSize") : 10;
		}
	}

	// ---------------------------------------------------------------- routing

	private Object route(String host, String path, Req q) throws Exception {
		if (path.matches("(?i).*\\.(png|jpe?g|gif)$") || path.startsWith("/upload/") || path.startsWith("/images/")) {
			byte[] b = blobs.get(path.substring(1));
			return b != null ? b : PNG;
		}
		if (host.endsWith("weather.sina.com.cn"))
			return path.equals("/xml.php") ? weather(q.s("city")) : null;
		if (host.endsWith("haoservice.com"))
			return hao(path, q);
		if (path.startsWith("/index.php/Service/"))
			return service(path.substring(19), q);
		switch (path) {
		case "/getAppNewsList.html":
			return news(q);
		case "/uploadInfo.html": {
			int k = nextKey("infos", "infokey");
			JSONArray f = store("upload/info/" + k + "_", q);
			add("infos", new JSONObject().put("infokey", k).put("title", decode(q.s("title"))).put("content", decode(q.s("content"))).put("type", q.s("type"))
					.put("phone", q.s("phone")).put("contactor", decode(q.s("contactor"))).put("appointdate", q.s("appointdate"))
					.put("picture", f.length() > 0 ? f.getJSONObject(0).getString("path") : "").put("createdate", now("yyyy-MM-dd HH:mm:ss")));
			return ok().put("id", k);
		}
		case "/getTPVegetablePrices.html":
			return db.optString("vegetableprices");
		case "/user.php":
			if (!q.s("fun").equals("editusertype"))
				return null;
			add("usertypes", new JSONObject().put("type", q.i("type")).put("time", now("yyyy-MM-dd HH:mm:ss")));
			return ok().put("type", q.i("type"));
		}
		return null;
	}

	private Object service(String name, Req q) throws Exception {
		JSONObject m = member(q.i("memberkey") != 0 ? q.i("memberkey") : q.i("memberKey"));
		switch (name) {
		// ------------------------------------------------ members
		case "Member/login": {
			String n = q.s("loginName");
			for (JSONObject r : rows("members"))
				if (!n.isEmpty() && (n.equals(r.optString("tel")) || n.equals(r.optString("loginName"))) && q.s("pwd").equals(r.optString("pwd")))
					return ok().put("result", new JSONObject(r, new String[] { "memberkey", "memberimg", "tel", "loginName" }));
			return fail(101, "用户名或密码不正确");
		}
		case "Member/sendMessageValCode": {
			String ph = q.s("Phone");
			if (!ph.matches("\\d{11}") || q.s("ValCode").isEmpty())
				return new JSONObject().put("Res", 1).put("message", "手机号格式不正确");
			JSONObject v = find("valcodes", "Phone", ph);
			if (v == null)
				add("valcodes", v = new JSONObject().put("Phone", ph));
			v.put("ValCode", q.s("ValCode")).put("time", now("yyyy-MM-dd HH:mm:ss"));
			JSONObject r = find("members", "tel", ph);
			return new JSONObject().put("Res", 0).put("memberkey", r == null ? 0 : r.optInt("memberkey"));
		}
		case "Member/gr_register": {
			String ph = q.s("phone");
			JSONObject v = find("valcodes", "Phone", ph);
			if (find("members", "tel", ph) != null)
				return fail(101, "用户已经存在");
			if (v == null || !v.optString("ValCode").equals(q.s("valcode")))
				return fail(102, "验证码错误");
			if (q.s("pwd").isEmpty() || q.s("loginName").isEmpty())
				return fail(103, "昵称和密码不能为空");
			int k = nextKey("members", "memberkey");
			add("members", new JSONObject().put("memberkey", k).put("tel", ph).put("loginName", q.s("loginName")).put("pwd", q.s("pwd")).put("Sex", "1")
					.put("age", "").put("memberimg", "").put("score", 0).put("canGetGift", 1));
			return ok().put("memberkey", k);
		}
		case "Member/information":
			return m == null ? fail(103, "用户不存在") : ok().put("result", new JSONObject(m, new String[] { "memberkey", "tel", "loginName", "age", "Sex", "pwd", "memberimg" }));
		case "Member/inputinformation": {
			JSONObject o = find("members", "loginName", q.s("loginName"));
			if (m == null)
				return fail(103, "用户不存在");
			if (o != null && o != m)
				return fail(101, "用户已经存在");
			m.put("Sex", q.s("sex")).put("age", q.s("age")).put("loginName", q.s("loginName"));
			return ok();
		}
		case "Member/gr_changePwd":
			if (m == null || !m.optString("pwd").equals(q.s("pwd")) || q.s("newpwd").isEmpty())
				return fail(101, "原密码不正确");
			m.put("pwd", q.s("newpwd"));
			return ok();
		case "Member/gr_setPwd":
			m = member(q.i("id"));
			if (m == null || q.s("newPwd").isEmpty())
				return fail(103, "用户不存在");
			JSONObject sent = find("valcodes", "Phone", m.optString("tel"));
			if (sent == null || !sent.optString("ValCode").equals(q.s("valcode")))
				return fail(102, "验证码错误");
			m.put("pwd", q.s("newPwd"));
			return ok();
		case "Member/gr_changememberimg": {
			if (m == null || q.files.isEmpty())
				return fail(101, "上传失败");
			String path = store("upload/member/" + m.optInt("memberkey") + "_", q).getJSONObject(0).getString("path");
			m.put("memberimg", path);
			return ok().put("memberimg", path);
		}
		// ------------------------------------------------ catalogue
		case "Main/gr_provinceAllList":
			return list(table("provinces"));
		case "Main/gr_otherAreaList":
			return list(where("districts", "cityid", q.i("id"), "id", "name"));
		case "Main/gr_brandlist":
		case "Main/add_brand":
			return list(table("brands"));
		case "Main/add_model_1":
			return list(where("models", "brandkey", q.i("brandkey")));
		case "Main/add_term":
			return list(where("terms", "modelkey", q.i("modelkey")));
		case "Main/add_displacement":
			return list(where("displacements", "termkey", q.i("termkey")));
		case "Main/gr_companylist":
			return list(table("companies"));
		case "Main/gr_getServiceItemsList":
			return list(table("serviceitems"));
		case "Main/gr_technicianmarjorlist":
			return list(table("marjors"));
		case "Main/gr_phonenumlist":
			return list(table("phones"));
		case "Main/gr_banner":
			return list(table("banners"));
		// ------------------------------------------------ goods
		case "Main/gr_allGoodsList":
		case "Main/gr_searchGoodsList":
		case "Main/gr_getGoodsListByShop": {
			String kw = q.s("keyword").equals("null") ? "" : q.s("keyword");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : rows("goods"))
				if ((q.i("cateId") == 0 || g.optInt("cateId") == q.i("cateId")) && (q.i("shopkey") == 0 || g.optInt("shopkey") == q.i("shopkey"))
						&& g.optString("name").contains(kw))
					l.add(goods(g, q));
			int t = q.i("orderType");
			l.sort(t == 3 ? Comparator.comparingDouble(g -> g.optDouble("discount")) : Comparator.comparingDouble(g -> km(g.optString("distance"))));
			return list(page(l, (Math.max(1, q.i("pageNum")) - 1) * q.size(), q.size()));
		}
		case "Main/gr_allGoodsdetails": {
			JSONObject g = find("goods", "itemkey", q.i("itemkey"));
			return g == null ? fail(101, "商品不存在") : ok().put("result", goods(g, q));
		}
		// ------------------------------------------------ technicians, insurers, errand providers
		case "Main/gr_technicianList":
			return providers("technician", "brandkey", q.i("brandkey"), q);
		case "Main/gr_insuranceList":
			return providers("insurance", "companykey", q.i("companykey"), q);
		case "Main/gr_serviceList":
			return providers("service", "serviceitemkeys", q.i("serviceItemKey"), q);
		case "Main/gr_techniciandetails":
		case "Main/gr_insurancedetails":
		case "Main/gr_servicedetails": {
			JSONObject p = find("providers", "techniciankey", q.i("techniciankey"));
			String kind = name.substring(8, name.length() - 7);
			if (p == null || !kind.equals(p.optString("kind")))
				return fail(101, "服务商不存在");
			return list(new JSONArray().put(provider(p, q)));
		}
		// ------------------------------------------------ comments
		case "Main/showjscomment": {
			int type = q.i("type"), key = type == 1 && q.i("techniciankey") != 0 ? q.i("techniciankey") : q.i("itemkey");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : rows("comments"))
				if (c.optInt("type") == type && c.optInt("key") == key) {
					JSONObject a = member(c.optInt("memberkey"));
					l.add(0, new JSONObject(c, new String[] { "content", "createdate", "score" }).put("loginName", a == null ? "" : a.optString("loginName"))
							.put("memberimg", a == null ? "" : a.optString("memberimg")));
				}
			return list(page(l, q.i("pageStart"), q.size()));
		}
		case "Main/additemcomment":
		case "Main/addjscomment": {
			boolean js = name.equals("Main/addjscomment");
			if (m == null || q.i("score") < 1 || q.i("score") > 5)
				return fail(101, "评论失败");
			int k = nextKey("comments", "commentkey");
			add("comments", new JSONObject().put("commentkey", k).put("key", js ? q.i("techniciankey") : q.i("itemkey"))
					.put("type", js && q.s("type").isEmpty() ? 1 : q.i("type")).put("memberkey", m.optInt("memberkey")).put("content", q.s("content"))
					.put("score", q.i("score")).put("createdate", now("yyyy-MM-dd HH:mm")));
			return ok().put("commentkey", k);
		}
		// ------------------------------------------------ cars
		case "Main/gr_mycarlist": {
			JSONArray a = new JSONArray();
			for (JSONObject c : rows("cars"))
				if (m != null && c.optInt("memberkey") == m.optInt("memberkey"))
					a.put(car(c));
			return list(a);
		}
		case "Main/add_save":
		case "Main/editmycar": {
			JSONObject c = name.equals("Main/add_save") ? new JSONObject() : find("cars", "mycarkey", q.i("mycarkey"));
			if (m == null || c == null || c.has("memberkey") && c.optInt("memberkey") != m.optInt("memberkey"))
				return fail(101, "车辆不存在");
			if (!c.has("mycarkey"))
				add("cars", c.put("mycarkey", nextKey("cars", "mycarkey")).put("memberkey", m.optInt("memberkey")));
			for (String k : CAR_INTS)
				c.put(k, q.i(k));
			for (String k : CAR_TEXTS)
				c.put(k, q.s(k));
			return ok().put("mycarkey", c.optInt("mycarkey"));
		}
		case "Main/delmycar": {
			JSONObject c = find("cars", "mycarkey", q.i("mycarkey"));
			if (m == null || c == null || c.optInt("memberkey") != m.optInt("memberkey"))
				return fail(101, "车辆不存在");
			remove("cars", c);
			return ok();
		}
		// ------------------------------------------------ red packets and coupons
		case "Main/gr_giftlist": {
			JSONArray a = new JSONArray();
			for (JSONObject g : rows("gifts"))
				if (m != null && g.optInt("memberkey") == m.optInt("memberkey") && usable(g))
					a.put(new JSONObject(g, new String[] { "membergiftkey", "giftname", "price", "createdate", "enddate" }));
			return list(a);
		}
		case "Main/getmembergiftinfo":
			return m == null ? fail(101, "用户不存在") : ok().put("score", m.optInt("score")).put("canGetGift", m.optInt("canGetGift"));
		case "Main/getgift": {
			JSONObject st = db.getJSONObject("settings");
			if (m == null || m.optInt("canGetGift") != 1)
				return fail(101, "您已经领取过" + st.optString("giftName") + "了");
			m.put("canGetGift", 0);
			return ok().put("message", "恭喜您获得" + gift(m, "gift") + "，已放入我的红包");
		}
		case "Main/getxcgift": {
			JSONObject st = db.getJSONObject("settings");
			int cost = st.optInt("xcCost");
			if (m == null || m.optInt("score") < cost)
				return fail(101, "积分不足" + cost + "，无法兑换" + st.optString("xcName"));
			m.put("score", m.optInt("score") - cost);
			return ok().put("message", "兑换成功，获得" + gift(m, "xc") + "，扣除" + cost + "积分");
		}
		// ------------------------------------------------ orders
		case "Order/order_genOrder": {
			m = member(q.i("grUserId"));
			if (m == null)
				return fail(101, "用户不存在");
			double amount = q.d("amount"), pay = q.p.containsKey("reallyPay") ? q.d("reallyPay") : amount;
			JSONObject g = q.i("membergiftkey") > 0 ? find("gifts", "membergiftkey", q.i("membergiftkey")) : null;
			if (q.i("membergiftkey") > 0 && (g == null || g.optInt("memberkey") != m.optInt("memberkey") || !usable(g)))
				return fail(102, "优惠券不可用");
			if (g != null) {
				g.put("used", 1);
				pay = Math.max(0, pay - g.optDouble("price"));
			}
			int id = nextKey("orders", "id"), t = q.i("orderType");
			JSONObject goods = t <= 2 ? find("goods", "itemkey", q.i("goodsId")) : null;
			JSONObject o = new JSONObject().put("id", id).put("orderNum", "IC" + now("yyyyMMddHHmmss") + String.format("%04d", id)).put("memberkey", m.optInt("memberkey"))
					.put("itemname", goods != null ? goods.optString("name") : q.s("remark")).put("amount", amount).put("reallyPay", pay).put("payType", 0)
					.put("status", 1).put("orderDate", now("yyyy-MM-dd HH:mm:ss"));
			for (String k : new String[] { "orderType", "goodsId", "orderPaymentTypeName", "genType", "quantity", "mycarkey", "itemcategorykey", "membergiftkey" })
				o.put(k, q.i(k));
			for (String k : new String[] { "remark", "recipients", "phone", "reservationDate", "itemIds" })
				o.put(k, q.s(k));
			add("orders", o);
			return ok().put("id", id).put("orderNum", o.getString("orderNum")).put("remark", q.s("remark")).put("reallyPay", pay);
		}
		case "Order/gr_orderList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : rows("orders"))
				if (o.optInt("memberkey") == q.i("id") && o.optInt("status") == q.i("status"))
					l.add(order(o));
			l.sort(Comparator.comparingInt(o -> -o.optInt("id")));
			return list(page(l, (Math.max(1, q.i("pageNum")) - 1) * q.size(), q.size()));
		}
		case "Order/order_detail": {
			JSONObject o = find("orders", "id", q.i("id"));
			if (o == null)
				return fail(101, "订单不存在");
			int pt = o.optInt("payType") > 0 ? o.optInt("payType") : o.optInt("orderPaymentTypeName");
			return ok().put("result", order(o).put("ordername", o.optString("recipients")).put("orderphone", o.optString("phone"))
					.put("reservationDate", o.optString("reservationDate")).put("payTypeText", pt == 2 ? "微信" : pt == 4 || pt == 1 ? "支付宝" : "")
					.put("payStatusText", o.optInt("payType") > 0 ? "已支付" : "未支付")
					.put("goodsList", new JSONArray().put(new JSONObject().put("name", o.optString("itemname")))));
		}
		case "Order/gr_orderNum": {
			int n1 = 0, n2 = 0;
			for (JSONObject o : rows("orders"))
				if (o.optInt("memberkey") == q.i("id")) {
					n1 += o.optInt("status") == 1 ? 1 : 0;
					n2 += o.optInt("status") == 2 ? 1 : 0;
				}
			return ok().put("num1", n1).put("num2", n2);
		}
		case "Order/pay_complete": {
			JSONObject o = find("orders", "orderNum", q.s("orderNum"));
			if (o == null || o.optInt("status") != 1)
				return fail(101, "订单不存在或已支付");
			o.put("status", 2).put("payType", q.i("payType") > 0 ? q.i("payType") : o.optInt("orderPaymentTypeName")).put("paytime", now("yyyy-MM-dd HH:mm:ss"));
			JSONObject a = member(o.optInt("memberkey"));
			double paid = o.optDouble("reallyPay");
			boolean gift = a != null && paid >= db.getJSONObject("settings").optDouble("payGiftMin");
			if (a != null)
				a.put("score", a.optInt("score") + (int) paid);
			return ok().put("isGetGift", gift ? 1 : 0).put("giftText", gift ? "恭喜您获得" + gift(a, "xc") : "");
		}
		case "Order/order_complete":
		case "Order/order_cancel": {
			boolean cancel = name.equals("Order/order_cancel");
			JSONObject o = find("orders", "id", q.i("id"));
			int s = o == null ? 0 : o.optInt("status");
			if (cancel ? s != 1 && s != 2 : s != 2)
				return fail(101, cancel ? "该订单不能撤销" : "订单未支付或已完成");
			o.put("status", cancel ? 4 : 3).put(cancel ? "canceltime" : "completetime", now("yyyy-MM-dd HH:mm:ss"));
			return ok().put("status", cancel ? 4 : 3);
		}
		// ------------------------------------------------ claims, feedback, online
		case "Main/gr_maintainorder": {
			if (q.i("type") != 1 && q.i("type") != 2)
				return fail(101, "提交失败");
			int k = nextKey("claims", "claimkey");
			JSONObject c = new JSONObject().put("claimkey", k).put("files", store("upload/claim/" + k + "_", q)).put("createdate", now("yyyy-MM-dd HH:mm:ss"));
			for (String f : new String[] { "type", "mycarkey", "companykey" })
				c.put(f, q.i(f));
			for (String f : new String[] { "licensenumber", "username", "telphone", "address", "introduce" })
				c.put(f, q.s(f));
			add("claims", c);
			return ok().put("id", k);
		}
		case "Main/advisecontent":
			if (q.s("content").isEmpty())
				return fail(101, "内容不能为空");
			add("advice", new JSONObject().put("memberkey", q.i("memberkey")).put("content", q.s("content")).put("createdate", now("yyyy-MM-dd HH:mm:ss")));
			return ok();
		case "Main/gr_online":
			add("online", new JSONObject().put("memberkey", q.i("memberkey")).put("time", now("yyyy-MM-dd HH:mm:ss")));
			return ok();
		}
		return null;
	}

	// ---------------------------------------------------------------- outside hosts

	private String weather(String city) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Profiles>";
		for (JSONObject w : rows("weather"))
			if (!city.isEmpty() && w.optString("city").replace("市", "").equals(city.replace("市", "")))
				xml += "<Weather><city>" + w.optString("city") + "</city><figure1>" + w.optString("figure1") + "</figure1><temperature1>" + w.optString("temperature1")
						+ "</temperature1><temperature2>" + w.optString("temperature2") + "</temperature2><savedate_weather>" + now("yyyy-MM-dd") + "</savedate_weather></Weather>";
		return xml + "</Profiles>";
	}

	private JSONObject hao(String path, Req q) throws Exception {
		// Any non-empty key passes here, unlike a keyed API, which rejects keys it did not issue.
		if (q.s("key").isEmpty())
			return new JSONObject().put("error_code", 10001).put("reason", "错误的请求KEY");
		JSONObject ok = new JSONObject().put("error_code", 0).put("reason", "成功");
		switch (path) {
		case "/carservice/xianxing":
			return ok.put("result", where("xianxing", null, 0, "cityname", "cityid"));
		case "/carservice/xianxing/query": {
			JSONObject x = find("xianxing", "cityid", q.s("cityId"));
			if (x == null)
				return new JSONObject().put("error_code", 20001).put("reason", "该城市不限行");
			return ok.put("result", new JSONObject().put("cityid", x.optString("cityid")).put("cityname", x.optString("cityname")).put("date", now("yyyy-MM-dd"))
					.put("data", new JSONArray().put(new JSONObject().put("num", x.optString("num")).put("date", now("yyyy-MM-dd")))));
		}
		case "/weizhang/EasyQuery": {
			if (q.s("plateNumber").isEmpty())
				return new JSONObject().put("error_code", 20002).put("reason", "车牌号不能为空");
			return ok.put("result", where("violations", "plate", q.s("plateNumber"), "date", "area", "act", "money", "fen", "handled"));
		}
		}
		return null;
	}

	// ---------------------------------------------------------------- rows

	private JSONObject news(Req q) throws Exception {
		String type = q.s("type"), col = decode(q.s("column"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject n : rows("news"))
			if ((type.isEmpty() || type.equals("0") || type.equals(n.optString("type"))) && (col.isEmpty() || col.equals(n.optString("column"))))
				l.add(0, n);
		int count = q.i("count") > 0 ? q.i("count") : 10;
		return list(page(l, (Math.max(1, q.i("page")) - 1) * count, count)).put("page", Math.max(1, q.i("page"))).put("total", l.size());
	}

	private JSONObject goods(JSONObject g, Req q) throws Exception {
		return new JSONObject(g.toString()).put("distance", distance(g, q)).put("place", rating(0, g.optInt("itemkey"), g.optInt("place")));
	}

	private JSONObject providers(String kind, String fk, int fv, Req q) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : rows("providers"))
			if (kind.equals(p.optString("kind")) && (q.i("areakey") == 0 || p.optInt("areakey") == q.i("areakey"))
					&& (q.i("subareakey") == 0 || p.optInt("subareakey") == q.i("subareakey"))
					&& (fv == 0 || (p.optJSONArray(fk) != null ? in(p.optJSONArray(fk), fv) : p.optInt(fk) == fv)))
				l.add(provider(p, q));
		int t = q.i("sortType");
		l.sort(t == 1 ? Comparator.comparingDouble(p -> km(p.optString("distance")))
				: t == 2 ? Comparator.comparingInt(p -> -p.optInt("sales")) : t == 3 ? Comparator.comparingInt(p -> -p.optInt("score"))
				: Comparator.comparingInt(p -> p.optInt("techniciankey")));
		return list(page(l, q.i("pageStart"), q.size()));
	}

	private JSONObject provider(JSONObject p, Req q) throws Exception {
		int k = p.optInt("techniciankey"), good = 0, mid = 0, bad = 0;
		for (JSONObject c : rows("comments"))
			if (c.optInt("type") == 1 && c.optInt("key") == k) {
				int s = c.optInt("score");
				good += s >= 4 ? 1 : 0;
				mid += s == 3 ? 1 : 0;
				bad += s <= 2 ? 1 : 0;
			}
		JSONObject d = find("districts", "id", p.optInt("subareakey")), b = find("brands", "brandkey", p.optInt("brandkey")), co = find("companies", "companykey", p.optInt("companykey"));
		JSONArray si = new JSONArray();
		for (JSONObject s : rows("serviceitems"))
			if (in(p.optJSONArray("serviceitemkeys"), s.optInt("serviceitemkey")))
				si.put(new JSONObject(s, new String[] { "serviceitemkey", "serviceItemName" }));
		JSONObject r = new JSONObject(p.toString()).put("technicianphone", p.optString("phone")).put("distance", distance(p, q))
				.put("score", rating(1, k, p.optInt("score"))).put("verygood", good).put("good", mid).put("nogood", bad).put("serviceItemArray", si)
				.put("areaname", d == null ? "" : d.optString("name")).put("preareaname", cityName(p.optInt("areakey")));
		if (!p.has("carname"))
			r.put("carname", b == null ? "" : b.optString("carname"));
		if (co != null)
			r.put("companyname", co.optString("companyname"));
		return r;
	}

	private JSONObject car(JSONObject c) throws Exception {
		JSONObject b = find("brands", "brandkey", c.optInt("brandkey")), mo = find("models", "modelkey", c.optInt("modelkey")),
				t = find("terms", "termkey", c.optInt("termkey")), d = find("displacements", "displacementkey", c.optInt("displacementkey"));
		return new JSONObject(c.toString()).put("carname", b == null ? "" : b.optString("carname")).put("brandimg", b == null ? "" : b.optString("brandimg"))
				.put("modelname", mo == null ? "" : mo.optString("modelname")).put("termnum", t == null ? "" : t.optString("termnum"))
				.put("displacement", d == null ? "" : d.optString("displacement"));
	}

	private JSONObject order(JSONObject o) throws Exception {
		return new JSONObject(o, new String[] { "id", "orderNum", "orderDate", "orderType", "status", "remark", "reallyPay" }).put("amount", o.optDouble("reallyPay"))
				.put("mapList", new JSONArray().put(new JSONObject().put("itemname", o.optString("itemname")).put("itemkey", o.optInt("goodsId"))));
	}

	/** Adds a gift of the settings' kind ("gift" = red packet, "xc" = car-wash coupon) to the member; returns its text. */
	private String gift(JSONObject m, String kind) throws Exception {
		JSONObject st = db.getJSONObject("settings");
		long end = System.currentTimeMillis() + st.optLong("giftDays") * 86400000L;
		add("gifts", new JSONObject().put("membergiftkey", nextKey("gifts", "membergiftkey")).put("memberkey", m.optInt("memberkey"))
				.put("giftname", st.optString(kind + "Name")).put("price", st.optInt(kind + "Price")).put("createdate", now("yyyy-MM-dd"))
				.put("enddate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(end))).put("used", 0));
		return st.optInt(kind + "Price") + "元" + st.optString(kind + "Name");
	}

	private boolean usable(JSONObject g) {
		return g.optInt("used") == 0 && g.optString("enddate").compareTo(now("yyyy-MM-dd")) >= 0;
	}

	/** Average score of the comments on the key, or the seed value when there are none. */
	private int rating(int type, int key, int seed) {
		int n = 0, s = 0;
		for (JSONObject c : rows("comments"))
			if (c.optInt("type") == type && c.optInt("key") == key) {
				n++;
				s += c.optInt("score");
			}
		return n == 0 ? seed : Math.round((float) s / n);
	}

	/** Distance from the request's position (the app swaps the two names; in China the latitude is the smaller value). */
	private static String distance(JSONObject r, Req q) {
		double a = q.d("longitude"), b = q.d("latitude");
		if (a == 0 || b == 0 || !r.has("lat"))
			return r.optString("distance");
		double la = Math.toRadians(Math.min(a, b)), lo = Math.toRadians(Math.max(a, b)), la2 = Math.toRadians(r.optDouble("lat")), lo2 = Math.toRadians(r.optDouble("lng"));
		double c = Math.sin(la) * Math.sin(la2) + Math.cos(la) * Math.cos(la2) * Math.cos(lo - lo2);
		return String.format(Locale.US, "%.1fkm", 6371 * Math.acos(Math.min(1, c)));
	}

	private static boolean in(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optInt(i) == v)
				return true;
		return false;
	}

	private static double km(String s) {
		try {
			return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private String cityName(int id) {
		for (JSONObject p : rows("provinces"))
			for (int i = 0; i < p.optJSONArray("mapList").length(); i++)
				if (p.optJSONArray("mapList").optJSONObject(i).optInt("id") == id)
					return p.optJSONArray("mapList").optJSONObject(i).optString("name");
		return "";
	}

	/** Stores the request's file parts under dir; returns their rows of the files table. */
	private JSONArray store(String dir, Req q) throws Exception {
		JSONArray a = new JSONArray();
		for (Object[] f : q.files) {
			String fn = (String) f[1], path = dir + table("files").length() + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
			blobs.put(path, (byte[]) f[2]);
			JSONObject r = new JSONObject().put("path", path).put("name", f[0]).put("filename", fn).put("size", ((byte[]) f[2]).length);
			add("files", r);
			a.put(r);
		}
		return a;
	}

	// ---------------------------------------------------------------- helpers

	private List<JSONObject> rows(String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** Rows whose key equals the value (all rows when key is null), copied with the given fields only (all when none). */
	private JSONArray where(String table, String key, Object value, String... fields) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows(table))
			if (key == null || r.optString(key).equals(String.valueOf(value)))
				a.put(fields.length == 0 ? r : new JSONObject(r, fields));
		return a;
	}

	private void add(String table, JSONObject row) throws Exception {
		if (db.optJSONArray(table) == null)
			db.put(table, new JSONArray());
		db.getJSONArray(table).put(row);
	}

	private void remove(String table, JSONObject row) {
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i) == row)
				a.remove(i);
	}

	private int nextKey(String table, String key) {
		int k = 0;
		for (JSONObject r : rows(table))
			k = Math.max(k, r.optInt(key));
		return k + 1;
	}

	private JSONObject member(int key) {
		return key == 0 ? null : find("members", "memberkey", key);
	}

	private static JSONArray page(List<JSONObject> l, int start, int size) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, start); i < l.size() && i < start + size; i++)
			a.put(l.get(i));
		return a;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 100);
	}

	private static JSONObject list(JSONArray a) throws Exception {
		return ok().put("results", a);
	}

	private static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String now(String fmt) {
		return new SimpleDateFormat(fmt, Locale.US).format(new Date());
	}
}
