/*
 * Stand-in for the pay server, a billing service that cannot be had here and is not rebuilt: a
 * plain HTTP server on 127.0.0.1 that serves the SDK's endpoints under /hades/api from a small
 * in-memory store, so the SDK's code can run. Runs and tests reach it by pointing
 * http.proxyHost/http.proxyPort at it (requests arrive with the SDK's absolute URLs).
 *
 * Store: payment types, products (sku -> name, price), orders. An order is created unpaid (status
 * N) from the posted parameters and stays so until markPaid(orderNumber) is called by a test.
 * Failures answer HTTP 400 with {"errorCode": ..., "errorMsg": ...}, errorCode being the SDK's
 * ErrorInfo description (invalid.sku, invalid.item.quantity, ...).
 *
 * Endpoints (POST form parameters; the SDK adds appKey, timestamp and sign to each):
 *   /paymentTypes      -> [{name, typeCode, channelCode, logoUrl}]
 *   /order/product     -> {orderNumber, qrCode, marketName, price, quantity, totalAmount, username,
 *                          thumbnail}; by sku, or without sku by externalProductId, marketName, price
 *   /order/status      orderNumbers=a,b -> {orders: [{orderNumber, status}]}
 *   /order/completion  orderNumber -> "OC" once paid (CG becomes OC), else the unchanged status
 *   /order/list        username, master, [orderStatus], page, pageNum -> {username, orders: [...]}
 *   /consumer/hasbuy   sku, username -> {result, msg, content}: content is the number of the
 *                      user's paid (CG or OC) order of that sku, "" when there is none
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayServer implements HttpHandler {

	private static final String BASE = "/hades/api";

	private final HttpServer server;

	private final Gson gson = new Gson();

	private final List<Map<String, Object>> paymentTypes = new ArrayList<Map<String, Object>>();

	private final Map<String, Object[]> products = new HashMap<String, Object[]>();

	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();

	private final Map<String, Failure> failNext = new HashMap<String, Failure>();

	private int orderCount;

	private PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		addPaymentType("QR Pay", "QRPAY", "QRPAY_SCAN");
		addPaymentType("Wallet", "WALLET", "WALLET_SCAN");
		addPaymentType("Bank Card", "CARD", "CARD_SCAN");
		addPaymentType("Coins", "COIN", "COIN_SCAN");
	}

	/** Starts a server on 127.0.0.1 at a free port. */
	public static PayServer start() throws IOException {
		PayServer payServer = new PayServer();
		payServer.server.start();
		return payServer;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addPaymentType(String name, String typeCode, String channelCode) {
		Map<String, Object> type = new LinkedHashMap<String, Object>();
		type.put("name", name);
		type.put("typeCode", typeCode);
		type.put("channelCode", channelCode);
		type.put("logoUrl", "http://api.paysdk.example/hades/img/" + typeCode + ".png");
		paymentTypes.add(type);
	}

	public synchronized void addProduct(String sku, String marketName, double price) {
		products.put(sku, new Object[] { marketName, price });
	}

	/** A test's own call: the order has been charged (status CG). */
	public synchronized void markPaid(String orderNumber) {
		orders.get(orderNumber).put("status", "CG");
	}

	/** Status of an order (N, CG, OC), null when unknown. */
	public synchronized String status(String orderNumber) {
		Map<String, Object> order = orders.get(orderNumber);
		return order == null ? null : (String) order.get("status");
	}

	/** The next request to the endpoint (e.g. "/order/product") answers this HTTP status and errorCode. */
	public synchronized void failNext(String endpoint, int status, String errorCode) {
		failNext.put(endpoint, new Failure(status, errorCode, "failNext"));
	}

	/** Parameters of the last request to an endpoint such as "/order/list", null if none came. */
	public synchronized Map<String, String> lastParams(String endpoint) {
		return lastParams.get(endpoint);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			synchronized (this) {
				if (path.startsWith(BASE)) {
					path = path.substring(BASE.length());
					lastParams.put(path, params);
				}
				Failure failure = failNext.remove(path);
				if (failure != null) {
					throw failure;
				}
				answer = answer(path, params);
			}
		} catch (Failure failure) {
			code = failure.status;
			answer = error(failure.errorCode, failure.getMessage());
		} catch (RuntimeException e) {
			code = 500;
			answer = error("server.error", String.valueOf(e));
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String path, Map<String, String> p) throws Failure {
		if (path.equals("/paymentTypes")) {
			return paymentTypes;
		} else if (path.equals("/order/product")) {
			return createOrder(p);
		} else if (path.equals("/order/status")) {
			List<Map<String, Object>> states = new ArrayList<Map<String, Object>>();
			for (String number : value(p, "orderNumbers").split(",")) {
				Map<String, Object> order = orders.get(number);
				if (order != null) {
					Map<String, Object> state = new LinkedHashMap<String, Object>();
					state.put("orderNumber", number);
					state.put("status", order.get("status"));
					states.add(state);
				}
			}
			return single("orders", states);
		} else if (path.equals("/order/completion")) {
			Map<String, Object> order = orders.get(value(p, "orderNumber"));
			if ("CG".equals(order.get("status"))) {
				order.put("status", "OC");
			}
			return order.get("status");
		} else if (path.equals("/order/list")) {
			return listOrders(p);
		} else if (path.equals("/consumer/hasbuy")) {
			String sku = value(p, "sku");
			if (!products.containsKey(sku)) {
				throw new Failure(400, "invalid.sku", "unknown sku " + sku);
			}
			String orderNumber = "";
			for (Map<String, Object> order : orders.values()) {
				if (sku.equals(order.get("sku")) && value(p, "username").equals(order.get("username"))
						&& value(p, "appKey").equals(order.get("appKey"))
						&& ("CG".equals(order.get("status")) || "OC".equals(order.get("status")))) {
					orderNumber = (String) order.get("orderNumber");
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("result", "200");
			result.put("msg", "ok");
			result.put("content", orderNumber);
			return result;
		}
		throw new Failure(404, "not.found", "no endpoint " + path);
	}

	private Object createOrder(Map<String, String> p) throws Failure {
		int quantity;
		try {
			quantity = Integer.parseInt(value(p, "quantity"));
		} catch (NumberFormatException e) {
			quantity = 0;
		}
		if (quantity <= 0) {
			throw new Failure(400, "invalid.item.quantity", "bad quantity");
		}
		String paymentTypeCode = p.get("paymentTypeCode");
		String sku = p.get("sku");
		String marketName;
		double price;
		if (sku != null && sku.length() > 0) {
			Object[] product = products.get(sku);
			if (product == null) {
				throw new Failure(400, "invalid.sku", "unknown sku " + sku);
			}
			marketName = (String) product[0];
			price = (Double) product[1];
		} else {
			require(p.get("externalProductId"), "need.sku.externalProductId");
			marketName = require(p.get("marketName"), "marketName.empty");
			try {
				price = Double.parseDouble(value(p, "price"));
			} catch (NumberFormatException e) {
				price = -1;
			}
			if (price <= 0) {
				throw new Failure(400, "invalid.price", "bad price");
			}
		}
		String orderNumber = "SO" + port() + "-" + (++orderCount);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("productSku", sku);
		item.put("externalProductId", p.get("externalProductId"));
		item.put("status", "N");
		item.put("price", price);
		item.put("total", (int) Math.round(price * quantity));
		item.put("quantity", quantity);
		item.put("productMarketName", marketName);
		item.put("prdImg", p.get("productImg"));
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("orderNumber", orderNumber);
		order.put("description", marketName);
		order.put("total", price * quantity);
		order.put("status", "N");
		order.put("paymentType", paymentTypeCode);
		order.put("paymentChannel", p.get("paymentChannelCode"));
		order.put("appKey", p.get("appKey"));
		order.put("currency", "CNY");
		order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("param1", p.get("param1"));
		order.put("items", single(null, item));
		order.put("sku", sku);
		order.put("username", p.get("username"));
		order.put("master", p.get("master"));
		orders.put(orderNumber, order);

		Map<String, Object> signed = new LinkedHashMap<String, Object>();
		signed.put("orderNumber", orderNumber);
		signed.put("qrCode", "http://api.paysdk.example/hades/pay?orderNumber=" + orderNumber);
		signed.put("marketName", marketName);
		signed.put("price", price);
		signed.put("quantity", quantity);
		signed.put("totalAmount", price * quantity);
		signed.put("username", p.get("username"));
		signed.put("thumbnail", p.get("productImg"));
		return signed;
	}

	private Object listOrders(Map<String, String> p) {
		String status = p.get("orderStatus");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders.values()) {
			if (value(p, "username").equals(order.get("username")) && value(p, "master").equals(order.get("master"))
					&& value(p, "appKey").equals(order.get("appKey"))
					&& (status == null || status.equals(order.get("status")))) {
				found.add(order);
			}
		}
		int page = number(p.get("page"), 1);
		int pageNum = number(p.get("pageNum"), found.size());
		int from = Math.min(found.size(), Math.max(0, (page - 1) * pageNum));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("username", p.get("username"));
		result.put("orders", found.subList(from, Math.min(found.size(), from + pageNum)));
		return result;
	}

	private static Map<String, String> error(String errorCode, String errorMsg) {
		Map<String, String> error = new LinkedHashMap<String, String>();
		error.put("errorCode", errorCode);
		error.put("errorMsg", errorMsg);
		return error;
	}

	private static Object single(String key, Object value) {
		if (key == null) {
			List<Object> list = new ArrayList<Object>();
			list.add(value);
			return list;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static String require(String value, String errorCode) throws Failure {
		if (value == null || value.length() == 0) {
			throw new Failure(400, errorCode, errorCode);
		}
		return value;
	}

	private static String value(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private static int number(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form == null || form.length() == 0) {
			return params;
		}
		for (String pair : form.split("&")) {
			int index = pair.indexOf('=');
			String key = index < 0 ? pair : pair.substring(0, index);
			String val = index < 0 ? "" : pair.substring(index + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static final class Failure extends Exception {
		final int status;
		final String errorCode;

		Failure(int status, String errorCode, String message) {
			super(message);
			this.status = status;
			this.errorCode = errorCode;
		}
	}
}
