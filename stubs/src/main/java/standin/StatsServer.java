/*
 * Stand-in for the statistics server, which can't be had here: a small working replacement on the
 * JDK's HttpServer. Start it on 127.0.0.1 (port 0 picks a free port) and point the JVM's
 * http.proxyHost/http.proxyPort at it; requests then arrive with the service URL in the request
 * line and are told apart by its last path segment:
 *   .../batch  - the gzip JSON batch as the SDK sends it; the startups, durs, pjumps, cevents and
 *                crashs lists are kept for reading, the reply is {"code":0,"desc":"ok"};
 *   .../config - answers {"logInterval": the interval given to the constructor, in seconds};
 *   .../time   - answers {"currentTime": this server's clock, in ms}; setClockOffset sets how far
 *                that clock runs ahead of this machine's.
 * Every 200 reply is gzip-compressed. failBatches(status) makes later batches fail with that
 * HTTP status (0 accepts them again), as an unreachable or broken server would.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StatsServer {

	public static final String[] LISTS = { "startups", "durs", "pjumps", "cevents", "crashs" };

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final long logInterval;
	private final Map<String, List<Map<String, Object>>> received = new HashMap<String, List<Map<String, Object>>>();
	private volatile int batchFailure;
	private volatile long clockOffset;
	private int batchRequests;

	public StatsServer(long logIntervalSeconds) throws IOException {
		logInterval = logIntervalSeconds;
		for (String list : LISTS) {
			received.put(list, new ArrayList<Map<String, Object>>());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void failBatches(int httpStatus) {
		batchFailure = httpStatus;
	}

	public void setClockOffset(long millis) {
		clockOffset = millis;
	}

	/** Entries of one list (e.g. "cevents") from every accepted batch, in arrival order. */
	public synchronized List<Map<String, Object>> received(String list) {
		return new ArrayList<Map<String, Object>>(received.get(list));
	}

	/** Batch requests seen, accepted or failed. */
	public synchronized int batchRequests() {
		return batchRequests;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String service = path.substring(path.lastIndexOf('/') + 1);
			Map<String, Object> body = readBody(exchange);
			Map<String, Object> reply = new HashMap<String, Object>();
			if ("batch".equals(service)) {
				int failure = batchFailure;
				Map<String, List<Map<String, Object>>> lists = new HashMap<String, List<Map<String, Object>>>();
				for (String list : LISTS) {
					lists.put(list, toMaps(body.get(list)));
				}
				synchronized (this) {
					batchRequests++;
					if (failure == 0) {
						for (String list : LISTS) {
							received.get(list).addAll(lists.get(list));
						}
					}
				}
				if (failure != 0) {
					exchange.sendResponseHeaders(failure, -1);
					return;
				}
				reply.put("code", 0);
				reply.put("desc", "ok");
			} else if ("config".equals(service)) {
				reply.put("logInterval", logInterval);
			} else if ("time".equals(service)) {
				reply.put("currentTime", System.currentTimeMillis() + clockOffset);
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			sendGzip(exchange, gson.toJson(reply));
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	/** The SDK posts gzip-compressed JSON. */
	private Map<String, Object> readBody(HttpExchange exchange) throws IOException {
		Reader reader = new InputStreamReader(new GZIPInputStream(exchange.getRequestBody()), StandardCharsets.UTF_8);
		return gson.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
	}

	/** A batch list: a JSON array of objects, else the batch is malformed (400). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> toMaps(Object entries) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (Object entry : (List<Object>) entries) {
			maps.add((Map<String, Object>) entry);
		}
		return maps;
	}

	private static void sendGzip(HttpExchange exchange, String json) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(json.getBytes(StandardCharsets.UTF_8));
		gzip.close();
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		exchange.sendResponseHeaders(200, bytes.size());
		OutputStream out = exchange.getResponseBody();
		out.write(bytes.toByteArray());
		out.close();
	}
}
