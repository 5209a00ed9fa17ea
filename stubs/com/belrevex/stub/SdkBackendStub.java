/*
 * Serves every path from one synchronized handler, which records each decoded query under its path
 * before answering so tests can read it back through received. In access, paths other than login,
 * login by channel, init config and the probe need the uid and the accessToken from that uid's
 * latest login. Logging in again with a known passport or channel account reuses its uid but
 * issues a new token.
 */
package com.belrevex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for the SDK's backend, which can't be had here: the access server (login check, role
 * data, server list, init/update config, push tag, network probe) under /access and the charge
 * server (orders, payment notify) under /charge. State is kept in memory; the game servers and the
 * newest SDK version come from backend_data.json beside this class. It is a billing stand-in:
 * nothing marks an order paid.
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.belrevex.stub.SdkBackendStub [-Dexec.args=PORT]
 */
public class SdkBackendStub implements HttpHandler {
	public static final int DEFAULT_PORT = 18686;
	private final int port;
	private final JSONObject data;
	private HttpServer server;
	private long nextUid = 10001;
	private long nextOrderId = 1;
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** passport, or channel + "|" + channel account, to its uid */
	private final Map<String, Long> uids = new HashMap<String, Long>();
	private final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
	private final Map<Long, LinkedList<String>> selectedServers = new HashMap<Long, LinkedList<String>>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

	public SdkBackendStub(int port) {
		this.port = port;
		InputStream is = SdkBackendStub.class.getResourceAsStream("backend_data.json");
		this.data = JSON.parseObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new SdkBackendStub(port).start();
		System.out.println("SdkBackendStub listening on http://localhost:" + port + "/access and /charge");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The queries received on a path (such as "/access/login/saveGameInfo.hl"), oldest first.
	 */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = received.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = parseQuery(rawQuery);
		if (!received.containsKey(path)) {
			received.put(path, new ArrayList<Map<String, String>>());
		}
		received.get(path).add(query);
		byte[] body;
		if (path.startsWith("/access/download/")) {
			body = ("update package " + data.getJSONObject("sdkVersion").getString("versionCode")).getBytes("UTF-8");
		} else if (path.startsWith("/access/")) {
			body = JSON.toJSONString(access(path.substring("/access".length()), query, exchange)).getBytes("UTF-8");
		} else if (path.equals("/charge/validate_belrevex.hl")) {
			body = order(query).getBytes("UTF-8");
		} else if (path.equals("/charge/validate_fastaccess.hl")) {
			body = JSON.toJSONString(orders.containsKey(query.get("orderId"))
					? result("ORDER_UNPAID", "订单未支付", null) : result("ORDER_NOT_EXIST", "订单不存在", null)).getBytes("UTF-8");
		} else {
			body = JSON.toJSONString(result("NOT_FOUND", "接口不存在", null)).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private JSONObject access(String path, Map<String, String> query, HttpExchange exchange) {
		if (path.equals("/login/login.hl")) {
			String passport = query.get("passport");
			String password = query.get("password");
			if (isEmpty(passport) || isEmpty(password)) {
				return result("PARAM_ERROR", "账号和密码不能为空", null);
			}
			if (!passwords.containsKey(passport)) {
				passwords.put(passport, password);
			} else if (!passwords.get(passport).equals(password)) {
				return result("PASSWORD_ERROR", "密码错误", null);
			}
			return result("SUCCESS", "登录成功", login(passport, passport, "fastaccess"));
		}
		if (path.equals("/login/loginByChannel.hl")) {
			String sessionId = query.get("sessionId");
			if (isEmpty(sessionId)) {
				return result("USER_VALIDATE_FAILED", "渠道验证失败", null);
			}
			// with no channelUid the account is the part of the session's token before "."
			String account = query.get("channelUid");
			if (isEmpty(account)) {
				account = sessionId.split("\\|")[0].split("\\.")[0];
			}
			String channel = query.get("channel");
			return result("SUCCESS", "登录成功", login(channel + "|" + account, account, channel));
		}
		if (path.equals("/login/getInitConfig.hl")) {
			JSONObject version = data.getJSONObject("sdkVersion");
			JSONObject value = new JSONObject();
			String current = query.get("sdkVersionCode");
			// An update is offered when sdkVersionCode is absent, is not digits, or is below the
			// data file's versionCode. Otherwise value stays empty.
			if (current == null || !current.matches("[0-9]+") || version.getIntValue("versionCode") > Integer.parseInt(current)) {
				value.put("updateVersion", version.getString("versionCode"));
				value.put("updateType", version.getInteger("updateType"));
				value.put("updateMsg", version.getString("updateMsg"));
				value.put("updateUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/access/download/fastaccess.apk");
			}
			return result("SUCCESS", "成功", value);
		}
		if (path.equals("/test/saveClientRealRequestTime.hl")) {
			return result("SUCCESS", "成功", null);
		}
		JSONObject user = users.get(toLong(query.get("uid")));
		if (user == null || !user.getString("accessToken").equals(query.get("accessToken"))) {
			return result("TOKEN_INVALID", "登录已失效，请重新登录", null);
		}
		if (path.equals("/login/saveGameInfo.hl") || path.equals("/test/xgPushSetTag.hl")) {
			return result("SUCCESS", "成功", null);
		}
		LinkedList<String> selected = selectedServers.get(user.getLong("uid"));
		if (path.equals("/server/selectServer.hl")) {
			// Removing and then adding first keeps each server listed once, with the most recently
			// selected first.
			selected.remove(query.get("serverId"));
			selected.addFirst(query.get("serverId"));
			return result("SUCCESS", "成功", null);
		}
		if (path.equals("/server/getServerList.hl")) {
			JSONArray serverList = data.getJSONArray("servers");
			JSONArray userServerList = new JSONArray();
			for (String serverId : selected) {
				for (int i = 0; i < serverList.size(); i++) {
					if (serverId.equals(serverList.getJSONObject(i).getString("serverId"))) {
						userServerList.add(serverList.getJSONObject(i));
					}
				}
			}
			JSONObject value = new JSONObject();
			value.put("userServerList", userServerList);
			value.put("serverList", serverList);
			return result("SUCCESS", "成功", value);
		}
		return result("NOT_FOUND", "接口不存在", null);
	}

	private JSONObject login(String accountKey, String channelUid, String channel) {
		Long uid = uids.get(accountKey);
		if (uid == null) {
			uid = nextUid++;
			uids.put(accountKey, uid);
			selectedServers.put(uid, new LinkedList<String>());
		}
		JSONObject user = new JSONObject();
		user.put("uid", uid);
		user.put("channelUid", channelUid);
		user.put("channel", channel);
		user.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
		users.put(uid, user);
		return user;
	}

	private String order(Map<String, String> query) throws UnsupportedEncodingException {
		String amount = query.get("amount");
		if (amount == null || !amount.matches("[0-9]+") || Long.parseLong(amount) <= 0) {
			return "failed||金额必须为正整数(分)";
		}
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("orderId", "" + nextOrderId++);
		order.put("productId", query.get("productId"));
		order.put("amount", amount);
		order.put("itemName", query.get("itemName"));
		order.put("callBackInfo", query.get("callBackInfo"));
		orders.put(order.get("orderId"), order);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : order.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append("=")
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		// The answer is ok|| followed by the order as a query string, for example
		// ok||orderId=1&productId=1&amount=100&itemName=x&callBackInfo=cb.
		return "ok||" + sb;
	}

	private static JSONObject result(String code, String desc, Object value) {
		JSONObject result = new JSONObject();
		result.put("code", code);
		result.put("desc", desc);
		result.put("value", value);
		return result;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static Long toLong(String value) {
		return value != null && value.matches("[0-9]+") ? Long.valueOf(value) : null;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
