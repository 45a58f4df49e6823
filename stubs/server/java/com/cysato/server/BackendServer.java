// Stand-in for the app's HTTP backend: every Config.getApi path, data in memory, operator content from a data file.
package com.cysato.server;

import com.cysato.util.MD5String;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	public static final String DEFAULT_DATA = "stubs/server/data.json";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	interface Handler { Object handle(Req r) throws Fail; }

	/** A failed call: answered as {"success":false,"msg":...}. */
	static class Fail extends Exception {
		Fail(String msg) { super(msg); }
	}

	final Map<String, Handler> routes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final JsonObject data;
	final Accounts accounts;
	final Cameras cameras;
	final Social social;
	private final HttpServer http;
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
		BackendServer s = start(port, args.length > 1 ? args[1] : System.getProperty("data", DEFAULT_DATA));
		System.out.println("Backend listening on http://127.0.0.1:" + s.getPort());
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one) with the given data file. */
	public static BackendServer start(int port, String dataFile) throws IOException {
		return new BackendServer(port, dataFile);
	}

	/** The SMS code last sent to phone and not used yet (what its owner reads off the phone). */
	public String smsCode(String phone) {
		return accounts.smsCodes.get(phone);
	}

	private BackendServer(int port, String dataFile) throws IOException {
		// Only the operator content is read from the data file. Users, tokens, cameras and uploads
		// made through the calls live only in maps of this object, so a new server starts with
		// none of them, unlike the real backend, which keeps its accounts.
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		accounts = new Accounts(this);
		cameras = new Cameras(this);
		social = new Social(this);
		new Content(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	void route(String path, Handler h) { routes.put(path, h); }

	int nextId() { return nextId++; }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/** The operator's entries under key in the data file. */
	List<JsonObject> content(String key) {
		List<JsonObject> l = new ArrayList<>();
		if (data.has(key)) for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> m = map(kv);
		m.put("success", true);
		m.put("msg", msg);
		return m;
	}

	/** One page of all, as page_number/page_size (or pageNumber/pageSize) ask; no size means all. */
	static Map<String, Object> page(List<?> all, Req r) throws Fail {
		Integer n = r.optNum("page_number"), size = r.optNum("page_size");
		if (n == null) n = r.optNum("pageNumber");
		if (size == null) size = r.optNum("pageSize");
		int total = all.size(), num = n == null || n < 1 ? 1 : n;
		int sz = size == null || size < 1 ? Math.max(total, 1) : size, pages = (total + sz - 1) / sz;
		int from = (int) Math.min((long) (num - 1) * sz, total);
		return ok("查询成功", "page", map("pageNumber", num, "pageSize", sz, "totalPage", pages, "totalRow", total,
				"firstPage", num == 1, "lastPage", num >= pages, "list", new ArrayList<>(all.subList(from, Math.min(from + sz, total)))));
	}

	/** One request: its form or multipart fields, uploaded files and the address it came to. */
	class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String base;

		String opt(String k) {
			String v = params.get(k);
			return v == null || v.trim().isEmpty() ? null : v;
		}

		String str(String k) throws Fail {
			String v = opt(k);
			if (v == null) throw new Fail("缺少参数" + k);
			return v;
		}

		Integer optNum(String k) throws Fail {
			String v = opt(k);
			try {
				return v == null ? null : Integer.valueOf(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数错误" + k);
			}
		}

		int num(String k) throws Fail {
			str(k);
			return optNum(k);
		}

		/** A comma-separated id list such as "3,7". */
		List<Integer> ids(String k) throws Fail {
			List<Integer> l = new ArrayList<>();
			for (String p : str(k).split(",")) {
				if (p.trim().isEmpty()) continue;
				try {
					l.add(Integer.valueOf(p.trim()));
				} catch (NumberFormatException e) {
					throw new Fail("参数错误" + k);
				}
			}
			return l;
		}

		/** The caller of a signed call: sign must be MD5String.SignUser(user_id, token of the last login). */
		Accounts.User user() throws Fail {
			String id = opt("user_id"), sign = opt("sign");
			Accounts.User u = null;
			try {
				u = id == null ? null : accounts.users.get(Integer.valueOf(id.trim()));
			} catch (NumberFormatException e) {
				// handled as a bad sign below
			}
			if (u == null || u.token == null || sign == null || !sign.equals(MD5String.SignUser(u.id, u.token)))
				throw new Fail("用户签名错误");
			return u;
		}

		/** A stored path such as "/upload/3.jpg" as a full URL of this server. */
		String url(String p) {
			return p != null && p.startsWith("/") ? base + p : p;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			if (path.startsWith("/upload/")) {
				out = uploads.get(path.substring(8));
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				Handler h = routes.get(path);
				Req r = read(ex);
				Object reply;
				if (h == null) {
					status = 404;
					reply = map("success", false, "msg", "接口不存在");
				} else {
					try {
						reply = h.handle(r);
					} catch (Fail f) {
						reply = map("success", false, "msg", f.getMessage());
					}
				}
				out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(map("success", false, "msg", "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		form(ex.getRequestURI().getRawQuery(), r.params);
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
		else form(new String(body, StandardCharsets.UTF_8), r.params);
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name == null) continue;
			if (file != null) {
				r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
				r.fileNames.put(name, file);
			} else r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
