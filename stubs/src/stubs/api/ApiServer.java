// Stand-in for the app's own API server (ZenmeNexApiClient.BASE_URL): a small working replacement
// on 127.0.0.1 (JDK HttpServer). Reference data (cities, services, car models, airports, flights,
// drivers, coupons, the latest version and its file) is read from the files in stubs/data, or in the
// folder named by the system property zenmenex.stub.data. Users, codes, tokens, balances, orders,
// recharges and feedback are kept in memory. Answers are {"code":0,"data":...} or
// {"code":<non-zero>,"msg":"..."}. The SMS that would carry a login/register code is an outside
// service: the code issued is printed instead. Recharges are billing: they stay unpaid.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ApiServer {

	private static final double REACH = 5000; // metres between a free driver and the point
	private static final double SPEED = 35; // km/h, as OrderBeginActivity reckons
	private static final int PAGE = 10;
	private static final List<Integer> ACTIVE = Arrays.asList(3, 4, 6, 7); // a driver is on the order
	private static final String[] FEES = { "amount", "travel_time", "exceed_km", "exceed_time_fee", "exceed_km_fee",
			"kongshi_km", "kongshi_fee", "night_service_charge", "air_service_charge", "park_charge",
			"high_speed_charge", "dispatch_charge" };
	private static final String[] DRIVER = { "chauffeur_name", "chauffeur_login_name", "chauffeur_phone",
			"car_name" };

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final File dataDir = new File(System.getProperty("zenmenex.stub.data", "stubs/data"));
	private final HttpServer server;

	private final List<Map<String, String>> cities;
	private final List<Map<String, String>> services;
	private final Map<String, List<Map<String, String>>> cars;
	private final List<Map<String, String>> airports;
	private final List<Map<String, String>> flights;
	private final List<Map<String, String>> drivers;
	private final Map<String, Integer> coupons = new HashMap<>();
	private final Map<String, String> version;

	private final Map<String, Map<String, Object>> users = new HashMap<>(); // phone -> uname, phone, amount
	private final Map<String, String> codes = new HashMap<>(); // phone -> code
	private final Map<String, String> tokens = new HashMap<>(); // token -> phone
	private final LinkedList<Map<String, Object>> orders = new LinkedList<>(); // newest first
	private final Map<String, String> owners = new HashMap<>(); // order_sn -> phone
	private final Map<String, Map<String, Object>> recharges = new HashMap<>(); // pay_sn -> recharge
	private final List<String> feedbacks = new ArrayList<>();
	private final Random random = new Random();
	private int sequence;

	private ApiServer(int port) throws IOException {
		Type list = new TypeToken<List<Map<String, String>>>() {
		}.getType();
		cities = read("cities.json", list);
		services = read("services.json", list);
		cars = read("cars.json", new TypeToken<Map<String, List<Map<String, String>>>>() {
		}.getType());
		airports = read("airports.json", list);
		flights = read("flights.json", list);
		drivers = read("drivers.json", list);
		List<Map<String, String>> cards = read("coupons.json", list);
		for (Map<String, String> card : cards) {
			coupons.put(card.get("card_no"), Integer.parseInt(card.get("amount")));
		}
		version = read("version.json", new TypeToken<Map<String, String>>() {
		}.getType());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ApiServer.this.handle(exchange);
			}
		});
	}

	public static ApiServer start(int port) {
		try {
			ApiServer api = new ApiServer(port);
			api.server.start();
			return api;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return String.format("http://127.0.0.1:%d/api/", server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(api.baseUrl());
	}

	// ====================test hooks==============

	/**
	 * Puts an order in the given status; a finished order (1 or 5) gets its trip fees.
	 */
	public synchronized void setOrderStatus(String orderSn, int status) {
		Map<String, Object> order = order(orderSn);
		order.put("status", status);
		if (status == 1 || status == 5) {
			settle(order);
		}
	}

	/**
	 * Changes a field of an order, as the driver's side would (where the car is, its prices).
	 */
	public synchronized void setOrderField(String orderSn, String key, Object value) {
		order(orderSn).put(key, value);
	}

	/**
	 * Copies of all orders, newest first.
	 */
	public synchronized List<Map<String, Object>> orders() {
		List<Map<String, Object>> copy = new ArrayList<>();
		for (Map<String, Object> order : orders) {
			copy.add(new LinkedHashMap<>(order));
		}
		return copy;
	}

	/**
	 * Copies of all recharges, each with the query it was asked with (no token).
	 */
	public synchronized List<Map<String, Object>> recharges() {
		List<Map<String, Object>> copy = new ArrayList<>();
		for (Map<String, Object> recharge : recharges.values()) {
			copy.add(new LinkedHashMap<>(recharge));
		}
		return copy;
	}

	/**
	 * The last code sent to the phone and not yet used.
	 */
	public synchronized String issuedCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * Makes the given version number the latest one (its file stays the same).
	 */
	public synchronized void setLatestVersion(String latest) {
		version.put("version", latest);
	}

	public synchronized List<String> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	// ====================HTTP==============

	private static final class Page {
		final String type;
		final byte[] body;

		Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		Object answer;
		try {
			answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			answer = error(10001, "参数错误");
		}
		int status = 200;
		if (answer == null) {
			status = 404;
			answer = error(10404, "没有这个接口");
		}
		Page page = answer instanceof Page ? (Page) answer
				: new Page("application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		exchange.getResponseHeaders().set("Content-Type", page.type);
		// one request a connection: no client waits on a kept-alive connection the server has dropped
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, page.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(page.body);
		out.close();
	}

	private Object answer(String path, Map<String, String> q) throws IOException {
		switch (path) {
		case "city/getCity":
			return ok(keyed(page(cities, q, cities.size()), "city_id"));
		case "car/getService":
			return ok(keyed(services, "sid"));
		case "car/getCarService":
			if (find(services, "sid", q.get("sid")) == null) {
				return error(10001, "没有这项服务");
			}
			List<Map<String, String>> models = cars.get(q.get("city_id"));
			// A city without models gets an empty array, as a server does for no rows.
			return ok(models == null ? new ArrayList<Object>() : keyed(models, "lid"));
		case "car/getAroundCar":
			return aroundCar(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
		case "airport/getCityAirport":
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> airport : airports) {
				if (airport.get("city_id").equals(q.get("city_id"))) {
					found.add(airport);
				}
			}
			return ok(keyed(found, "id"));
		case "flight/getFlight":
			return flight(q.get("flight_no"), q.get("date"));
		case "user/loginAuthCode":
			if (!users.containsKey(q.get("phone"))) {
				return error(10002, "该手机号码尚未注册,请先注册");
			}
			return ok(issue(q.get("phone")));
		case "user/login":
			if (!users.containsKey(q.get("phone"))) {
				return error(10002, "该手机号码尚未注册,请先注册");
			}
			return checkCode(q) ? ok(newToken(q.get("phone"))) : error(10003, "验证码错误");
		case "user/registerCode":
			if (blank(q.get("phone"))) {
				return error(10001, "请填写手机号码");
			}
			if (users.containsKey(q.get("phone"))) {
				return error(10004, "该手机号码已经注册");
			}
			return ok(issue(q.get("phone")));
		case "user/register":
			return register(q);
		case "user/userInfo":
			Map<String, Object> user = user(q);
			return user == null ? expired() : ok(user);
		case "user/card":
			return card(q);
		case "order/mkOrder":
			return mkOrder(q);
		case "order/getOrder":
			return listOrders(q);
		case "order/orderInfo":
			Map<String, Object> order = order(q.get("order_sn"));
			return order == null ? error(10013, "订单不存在") : ok(order);
		case "order/cancelOrder":
			return cancel(q);
		case "order/orderScore":
			return score(q);
		case "pay/recharge":
			return recharge(q);
		case "pay/alipayWeb":
			return alipayPage(recharges.get(q.get("pay_sn")));
		case "app/version":
			Map<String, String> latest = new LinkedHashMap<>();
			latest.put("version", version.get("version"));
			latest.put("url", baseUrl() + "download/" + version.get("file"));
			return ok(latest);
		case "app/feedback":
			if (blank(q.get("content"))) {
				return error(10001, "反馈内容不能为空");
			}
			feedbacks.add(q.get("content"));
			return ok("感谢您的反馈");
		case "app/moreApps":
			return new Page("text/html; charset=UTF-8", file("more_apps.html"));
		default:
			if (path.equals("download/" + version.get("file"))) {
				return new Page("application/vnd.android.package-archive", file(version.get("file")));
			}
			return null;
		}
	}

	// ====================answers==============

	private Object aroundCar(double latitude, double longitude) {
		List<Map<String, Object>> near = new ArrayList<>();
		int nearest = -1;
		for (Map<String, String> driver : freeDrivers()) {
			int metres = (int) distance(latitude, longitude, Double.parseDouble(driver.get("latitude")),
					Double.parseDouble(driver.get("longitude")));
			if (metres <= REACH) {
				Map<String, Object> car = new LinkedHashMap<>();
				car.put("latitude", driver.get("latitude"));
				car.put("longitude", driver.get("longitude"));
				car.put("distance", metres);
				near.add(car);
				nearest = nearest < 0 ? metres : Math.min(nearest, metres);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("recent_distance", Math.max(nearest, 0));
		data.put("arrival_time", nearest < 0 ? 0 : minutes(nearest));
		data.put("location_list", near);
		return ok(data);
	}

	private Object flight(String flightNo, String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			format.parse(date);
		} catch (ParseException e) {
			return error(10001, "日期格式错误");
		}
		for (Map<String, String> flight : flights) {
			if (flight.get("flight_no").equalsIgnoreCase(flightNo)) {
				Map<String, String> data = new LinkedHashMap<>(flight);
				data.put("FlightDate", date);
				return ok(data);
			}
		}
		return error(10020, "未查询到该航班的信息");
	}

	private Object register(Map<String, String> q) {
		String phone = q.get("phone");
		if (blank(q.get("uname")) || blank(phone)) {
			return error(10001, "请填写完整信息");
		}
		if (users.containsKey(phone)) {
			return error(10004, "该手机号码已经注册");
		}
		if (!checkCode(q)) {
			return error(10003, "验证码错误");
		}
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("uname", q.get("uname"));
		user.put("phone", phone);
		user.put("amount", 0);
		users.put(phone, user);
		return ok(newToken(phone));
	}

	private Object card(Map<String, String> q) {
		Map<String, Object> user = user(q);
		if (user == null) {
			return expired();
		}
		Integer value = coupons.remove(q.get("card_no"));
		if (value == null) {
			return error(10005, "优惠券已经使用或者失效");
		}
		user.put("amount", (Integer) user.get("amount") + value);
		return ok(user);
	}

	private Object mkOrder(Map<String, String> q) {
		Map<String, Object> user = user(q);
		if (user == null) {
			return expired();
		}
		List<Map<String, String>> models = cars.get(q.get("city_id"));
		Map<String, String> car = models == null ? null : find(models, "lid", q.get("car_type"));
		double[] from = point(q.get("train_address"));
		if (find(services, "sid", q.get("service_type")) == null || car == null || from == null
				|| blank(q.get("uname")) || blank(q.get("user_phone"))) {
			return error(10016, "订单信息不完整,下单失败");
		}
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("order_sn", serial(""));
		order.putAll(q);
		order.remove("token");
		order.put("sid", Integer.parseInt(q.get("service_type")));
		order.put("lid", Integer.parseInt(q.get("car_type")));
		order.put("status", 0);
		order.put("base_price", car.get("base_price"));
		order.put("km_price", car.get("km_price"));
		order.put("time_price", car.get("time_price"));
		order.put("score", 0);
		for (String fee : FEES) {
			order.put(fee, 0);
		}
		for (String key : DRIVER) {
			order.put(key, "");
		}
		order.put("chauffeur_id", "");
		order.put("chauffuer_latitude", "");
		order.put("chauffuer_longitude", "");
		Map<String, String> driver = null;
		double best = REACH;
		for (Map<String, String> free : freeDrivers()) {
			double metres = distance(from[0], from[1], Double.parseDouble(free.get("latitude")),
					Double.parseDouble(free.get("longitude")));
			if (metres <= best) {
				best = metres;
				driver = free;
			}
		}
		if (driver != null) {
			order.put("status", 3);
			for (String key : DRIVER) {
				order.put(key, driver.get(key));
			}
			order.put("chauffeur_id", driver.get("id"));
			order.put("chauffuer_latitude", driver.get("latitude"));
			order.put("chauffuer_longitude", driver.get("longitude"));
		}
		orders.addFirst(order);
		owners.put((String) order.get("order_sn"), (String) user.get("phone"));
		return ok(order);
	}

	private Object listOrders(Map<String, String> q) {
		Map<String, Object> user = user(q);
		if (user == null) {
			return expired();
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> order : orders) {
			if (user.get("phone").equals(owners.get(order.get("order_sn")))) {
				mine.add(order);
			}
		}
		return ok(page(mine, q, PAGE));
	}

	private Object cancel(Map<String, String> q) {
		Map<String, Object> user = user(q);
		if (user == null) {
			return expired();
		}
		Map<String, Object> order = order(q.get("order_sn"));
		if (order == null || !user.get("phone").equals(owners.get(q.get("order_sn")))) {
			return error(10013, "订单不存在");
		}
		int status = (Integer) order.get("status");
		if (status == 4 || status == 5 || status == 8) {
			return error(10012, "服务已经开始,不能取消订单");
		}
		if (status == 2) {
			return error(10012, "订单已经取消");
		}
		order.put("status", 2);
		return ok(q.get("order_sn"));
	}

	private Object score(Map<String, String> q) {
		Map<String, Object> order = order(q.get("order_sn"));
		if (order == null) {
			return error(10013, "订单不存在");
		}
		int score = Integer.parseInt(q.get("score"));
		if (score < 1 || score > 5) {
			return error(10001, "评分只能是1到5星");
		}
		int status = (Integer) order.get("status");
		if (status != 1 && status != 5) {
			return error(10014, "订单还没有完成,不能评价");
		}
		order.put("score", score);
		order.put("comment", q.get("content") == null ? "" : q.get("content"));
		return ok(q.get("order_sn"));
	}

	private Object recharge(Map<String, String> q) throws UnsupportedEncodingException {
		Map<String, Object> user = user(q);
		if (user == null) {
			return expired();
		}
		long amount = Long.parseLong(q.get("amount"));
		String type = q.get("type");
		if (amount <= 0 || blank(q.get("phone"))
				|| !Arrays.asList("unionpay", "alipay", "alipay_web").contains(type)) {
			return error(10001, "充值信息有误");
		}
		String sn = serial("P");
		// amount comes as yuan * 10000 (PayActivity)
		String yuan = String.format("%.2f", amount / 10000.0);
		Map<String, Object> recharge = new LinkedHashMap<>(q);
		recharge.remove("token");
		recharge.put("pay_sn", sn);
		recharge.put("payer", user.get("phone"));
		recharge.put("paid", false);
		recharges.put(sn, recharge);
		if ("unionpay".equals(type)) {
			return ok(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><recharge><orderId>%s</orderId>"
					+ "<amount>%s</amount><phone>%s</phone></recharge>", sn, yuan, q.get("phone")));
		}
		if ("alipay".equals(type)) {
			Map<String, String> data = new LinkedHashMap<>();
			data.put("content", URLEncoder.encode(String.format(
					"out_trade_no=\"%s\"&subject=\"帐户充值\"&body=\"为%s充值\"&total_fee=\"%s\"", sn, q.get("phone"), yuan),
					"UTF-8"));
			data.put("sign", ""); // no key is made for signing
			return ok(data);
		}
		return ok(baseUrl() + "pay/alipayWeb?pay_sn=" + sn);
	}

	private Object alipayPage(Map<String, Object> recharge) {
		if (recharge == null) {
			return null;
		}
		String html = String.format("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>支付宝网页支付</title></head>"
				+ "<body><h3>帐户充值</h3><p>订单号:%s</p><p>充值号码:%s</p><p>金额:%.2f元</p><p>状态:未支付</p></body></html>",
				recharge.get("pay_sn"), recharge.get("phone"), Long.parseLong((String) recharge.get("amount")) / 10000.0);
		return new Page("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ====================state==============

	private String issue(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return "验证码已发送";
	}

	private boolean checkCode(Map<String, String> q) {
		String code = codes.get(q.get("phone"));
		if (code == null || !code.equals(q.get("code"))) {
			return false;
		}
		codes.remove(q.get("phone"));
		return true;
	}

	private String newToken(String phone) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		tokens.put(token, phone);
		return token;
	}

	/**
	 * An order or pay number: the prefix, the time to the second and a running number.
	 */
	private String serial(String prefix) {
		return String.format("%s%s%04d", prefix, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), ++sequence);
	}

	private Map<String, Object> user(Map<String, String> q) {
		String phone = tokens.get(q.get("token"));
		return phone == null ? null : users.get(phone);
	}

	private Map<String, Object> order(String orderSn) {
		for (Map<String, Object> order : orders) {
			if (order.get("order_sn").equals(orderSn)) {
				return order;
			}
		}
		return null;
	}

	private List<Map<String, String>> freeDrivers() {
		List<Map<String, String>> free = new ArrayList<>(drivers);
		for (Map<String, Object> order : orders) {
			if (ACTIVE.contains(order.get("status"))) {
				free.remove(find(drivers, "id", (String) order.get("chauffeur_id")));
			}
		}
		return free;
	}

	/**
	 * Trip fees: the straight line from pick-up to drop-off at SPEED; the base price covers the
	 * first hour, each further half hour costs time_price, each kilometre km_price (fen).
	 */
	private void settle(Map<String, Object> order) {
		double[] from = point((String) order.get("train_address"));
		double[] to = point((String) order.get("getoff_address"));
		int metres = from == null || to == null ? 0 : (int) distance(from[0], from[1], to[0], to[1]);
		int minutes = minutes(metres);
		int kmFee = Integer.parseInt((String) order.get("km_price")) * metres / 1000;
		int timeFee = Integer.parseInt((String) order.get("time_price")) * (int) Math.ceil(Math.max(0, minutes - 60) / 30.0);
		order.put("travel_time", minutes);
		order.put("exceed_km", metres);
		order.put("exceed_km_fee", kmFee);
		order.put("exceed_time_fee", timeFee);
		order.put("amount", Integer.parseInt((String) order.get("base_price")) + kmFee + timeFee);
	}

	// ====================helpers==============

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", 0);
		answer.put("data", data);
		return answer;
	}

	private static Map<String, Object> error(int code, String msg) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", code);
		answer.put("msg", msg);
		return answer;
	}

	private static Map<String, Object> expired() {
		return error(10007, "您的帐号登陆已经失效,请重新登陆");
	}

	private static Map<String, Map<String, String>> keyed(List<Map<String, String>> rows, String key) {
		Map<String, Map<String, String>> keyed = new LinkedHashMap<>();
		for (Map<String, String> row : rows) {
			keyed.put(row.get(key), row);
		}
		return keyed;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static int number(Map<String, String> q, String key, int otherwise) {
		return blank(q.get(key)) ? otherwise : Math.max(0, Integer.parseInt(q.get(key)));
	}

	/**
	 * The rows from the query's offset (0 if none), at most its limit (or the given one) of them.
	 */
	private static <T> List<T> page(List<T> rows, Map<String, String> q, int limit) {
		int offset = Math.min(number(q, "offset", 0), rows.size());
		return rows.subList(offset, Math.min(offset + number(q, "limit", limit), rows.size()));
	}

	/**
	 * "latitude,longitude[,]" to degrees, or null.
	 */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int minutes(int metres) {
		return (int) Math.ceil(metres / 1000.0 / SPEED * 60);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		try {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return q;
	}

	private byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(dataDir, name).toPath());
	}

	private <T> T read(String name, Type type) throws IOException {
		return gson.fromJson(new String(file(name), StandardCharsets.UTF_8), type);
	}
}
