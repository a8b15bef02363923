// Stand-in for every server the app calls (app store, file server, ads, login, portal, device monitoring, reports, SOAP work orders, click log, books); JDK HTTP server, answers computed from stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HttpServer per port the app uses (8082, 9000, 7001, 80), all on 127.0.0.1 and sharing one
 * dispatcher by path. The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 * A port can be moved with -Dstubserver.port.N=M, the data folder with -Dstubserver.data=DIR.
 */
public class StubServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final int[] PORTS = { 8082, 9000, 7001, 80 };
	/** Base of the app-store API as the app is configured (R.string.test_serveradress). */
	static final String API = "http://www.appstore.example:8082/fbsapi/api";
	/** File-server prefix (R.string.xFolfer_adress). */
	static final String XFOLDER = "http://www.appstore.example:8082/xfolder/";

	interface Handler {
		void handle(Req r) throws Exception;
	}

	static File dataDir;
	static Properties settings;
	static List<Map<String, String>> apps, packages, ads, books;
	/** SoftId -> number of whole APK downloads served since start. */
	static final Map<String, Integer> downloads = new HashMap<String, Integer>();

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static ExecutorService executor;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub servers listening on 127.0.0.1 ports " + ports() + ", data " + dataDir);
		Thread.currentThread().join();
	}

	/** Loads stubs/data, clears all server-side state and starts listening. */
	public static synchronized void start() throws IOException {
		if (!servers.isEmpty())
			return;
		dataDir = new File(System.getProperty("stubserver.data", "stubs/data"));
		settings = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, "server.properties")), UTF8);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		apps = table("apps.tsv");
		packages = table("packages.tsv");
		ads = table("ads.tsv");
		books = table("books.tsv");
		downloads.clear();
		Accounts.reset();
		Orders.reset();
		routes.clear();
		route();
		executor = Executors.newCachedThreadPool();
		HttpHandler dispatcher = StubServer::dispatch;
		try {
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port(port)), 50);
				s.createContext("/", dispatcher);
				s.setExecutor(executor);
				s.start();
				servers.add(s);
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
		if (executor != null)
			executor.shutdownNow();
		executor = null;
	}

	/** The ad rows the ad server answers from, loaded at start; a test may change them for its own run. */
	public static List<Map<String, String>> ads() {
		return ads;
	}

	static int port(int port) {
		return Integer.parseInt(System.getProperty("stubserver.port." + port, String.valueOf(port)));
	}

	private static String ports() {
		StringBuilder sb = new StringBuilder();
		for (int p : PORTS)
			sb.append(sb.length() == 0 ? "" : ",").append(port(p));
		return sb.toString();
	}

	private static void route() {
		routes.put("/fbsapi/api/app/refinement", r -> softList(r, "refinement"));
		routes.put("/fbsapi/api/app/miniApp", r -> softList(r, "miniApp"));
		routes.put("/fbsapi/api/app/hot", r -> softList(r, "hot"));
		routes.put("/fbsapi/api/app/recommend", StubServer::recommend);
		routes.put("/fbsapi/api/app/intro", StubServer::intro);
		routes.put("/fbsapi/api/app/appcheckupdate", StubServer::checkUpdate);
		routes.put("/fbsapi/api/app/matching", StubServer::matching);
		routes.put("/fbsapi/api/msg/advert", r -> advert(r, r.get("code"), Integer.MAX_VALUE, false));
		routes.put("/fbsapi/api/msg/findSampMsg", r -> advert(r, r.get("cateCode"), r.getInt("msgNum", Integer.MAX_VALUE), true));
		routes.put("/fbsapi/api/client/checkVersion", StubServer::checkVersion);
		routes.put("/zybook/u/p/fzsJson.php", StubServer::bookList);
		routes.put("/zybook/u/p/book.php", StubServer::bookPage);
		Accounts.route(routes);
		Orders.route(routes);
	}

	private static void dispatch(HttpExchange ex) {
		Req r = null;
		try {
			r = new Req(ex);
			Handler h = routes.get(r.path);
			if (h == null && r.path.startsWith("/xfolder/"))
				xfolder(r);
			else if (h == null)
				r.error(404, "no such service: " + r.path);
			else
				h.handle(r);
		} catch (Throwable e) {
			e.printStackTrace();
			if (r != null && !r.sent)
				r.error(500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- app store

	/** The catalogue rows a list request asks for: by path, appTemplateType and searchName. */
	static List<Map<String, String>> select(String kind, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		int type = r.getInt("appTemplateType", 0);
		String search = r.get("searchName");
		String key = search == null ? null : search.trim().toLowerCase(Locale.ROOT);
		for (Map<String, String> a : apps) {
			boolean take;
			if (kind.equals("refinement"))
				take = a.get("flags").contains("b");
			else if (kind.equals("miniApp"))
				take = a.get("flags").contains("m");
			else if (key != null)
				take = a.get("name").toLowerCase(Locale.ROOT).contains(key) || a.get("pkg").toLowerCase(Locale.ROOT).contains(key);
			else if (type == 1 || type == 2)
				take = a.get("kind").equals(String.valueOf(type));
			else
				take = type == 0 || a.get("classId").equals(String.valueOf(type));
			if (take)
				out.add(a);
		}
		return out;
	}

	private static void softList(Req r, String kind) {
		List<Map<String, String>> all = select(kind, r);
		int off = Math.max(0, r.getInt("offSet", 0));
		int size = Math.max(0, r.getInt("pageSize", 20));
		List<Object> list = new ArrayList<Object>();
		for (int i = off; i < all.size() && i < off + size; i++) {
			Map<String, String> a = all.get(i);
			Map<String, Object> o = brief(a);
			o.put("seat", i + 1);
			o.put("appIdMark", a.get("pkg"));
			o.put("versionCode", Integer.parseInt(a.get("versionCode")));
			o.put("treePath", a.get("kind") + "|" + a.get("classId"));
			list.add(o);
		}
		Map<String, Object> res = obj("dataSize", all.size());
		res.put("list", list);
		r.json(res);
	}

	/** The fields every app row carries: id, name, fileSize (MB), dlTime, url (icon), treePathName. */
	static Map<String, Object> brief(Map<String, String> a) {
		Map<String, Object> o = obj("id", a.get("id"));
		o.put("name", a.get("name"));
		o.put("fileSize", String.format(Locale.ROOT, "%.2f", Math.max(0.01, apk(a).length() / 1048576.0)));
		o.put("dlTime", String.valueOf(dlTime(a)));
		o.put("url", "icons/" + a.get("id") + ".png");
		o.put("treePathName", a.get("className"));
		return o;
	}

	static File apk(Map<String, String> a) {
		return new File(dataDir, "xfolder/apk/" + a.get("id") + ".apk");
	}

	static synchronized int dlTime(Map<String, String> a) {
		Integer n = downloads.get(a.get("id"));
		return Integer.parseInt(a.get("dlTime")) + (n == null ? 0 : n);
	}

	static Map<String, String> app(String id) {
		return find(apps, "id", id);
	}

	private static void recommend(Req r) {
		int off = Math.max(0, r.getInt("offSet", 0));
		int size = Math.max(0, r.getInt("pageSize", 10));
		List<Object> list = new ArrayList<Object>();
		for (int i = off; i < packages.size() && i < off + size; i++) {
			Map<String, String> p = packages.get(i);
			List<Object> softs = new ArrayList<Object>();
			long bytes = 0;
			int count = 0;
			for (String id : p.get("apps").split(",")) {
				Map<String, String> a = app(id.trim());
				if (a == null)
					continue;
				Map<String, Object> o = brief(a);
				o.put("rate", Integer.parseInt(a.get("rpLevel")));
				o.put("seat", softs.size() + 1);
				softs.add(o);
				bytes += apk(a).length();
				count += dlTime(a);
			}
			Map<String, Object> o = obj("id", p.get("id"));
			o.put("name", p.get("name"));
			o.put("capacity", softs.size() + "款/" + String.format(Locale.ROOT, "%.2fMB", bytes / 1048576.0));
			o.put("dlTime", String.valueOf(count));
			o.put("seat", i + 1);
			o.put("iconUrl", "icons/p" + p.get("id") + ".png");
			o.put("date", p.get("date"));
			o.put("list", softs);
			list.add(o);
		}
		Map<String, Object> res = obj("dataSize", packages.size());
		res.put("list", list);
		r.json(res);
	}

	private static void intro(Req r) {
		Map<String, String> a = app(r.get("id"));
		if (a == null) {
			r.error(404, "no app " + r.get("id"));
			return;
		}
		Map<String, Object> o = brief(a);
		o.put("desc", a.get("desc"));
		o.put("rpLevel", a.get("rpLevel"));
		o.put("stateDate", a.get("stateDate"));
		o.put("content", "<html><body><h3>" + html(a.get("name")) + "</h3><p>" + html(a.get("desc")) + "</p><p>版本 "
				+ html(a.get("version")) + " · " + o.get("fileSize") + "MB · 更新 " + html(a.get("stateDate")) + " · 下载 "
				+ o.get("dlTime") + " 次</p></body></html>");
		r.json(o);
	}

	/** params=pkg|versionCode,... -> the catalogue apps of those packages that have a higher versionCode. */
	private static void checkUpdate(Req r) {
		List<Object> list = new ArrayList<Object>();
		String params = r.get("params");
		for (String item : params == null ? new String[0] : params.split(",")) {
			int bar = item.lastIndexOf('|');
			if (bar < 0)
				continue;
			Map<String, String> a = find(apps, "pkg", item.substring(0, bar).trim());
			int sent;
			try {
				sent = Integer.parseInt(item.substring(bar + 1).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (a != null && Integer.parseInt(a.get("versionCode")) > sent) {
				Map<String, Object> o = brief(a);
				o.put("appIdMark", a.get("pkg"));
				o.put("version", Integer.parseInt(a.get("versionCode")));
				o.put("seat", list.size() + 1);
				list.add(o);
			}
		}
		r.json(list);
	}

	/** param=T:id[,T:id] -> the APK of each id, with its size and MD5 computed from the file. */
	private static void matching(Req r) throws IOException {
		List<Object> list = new ArrayList<Object>();
		String param = r.get("param");
		for (String item : param == null ? new String[0] : param.split(",")) {
			String id = item.startsWith("T:") ? item.substring(2) : item;
			Map<String, String> a = app(id);
			Map<String, Object> o = obj("id", id);
			if (a == null || !apk(a).isFile()) {
				o.put("match", 0);
			} else {
				o.put("match", 1);
				o.put("appid", a.get("pkg"));
				o.put("name", a.get("name"));
				o.put("size", apk(a).length());
				o.put("url", "apk/" + id + ".apk");
				o.put("version", a.get("version"));
				o.put("md5", md5(readFile(apk(a))));
			}
			list.add(o);
		}
		r.json(obj("list", list));
	}

	private static void advert(Req r, String code, int max, boolean contentAsString) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> ad : ads) {
			if (list.size() >= max || !ad.get("code").equals(code) || app(ad.get("appId")) == null)
				continue;
			Map<String, Object> o = obj("hrefType", ad.get("hrefType"));
			o.put("imgUrl", ad.get("img"));
			o.put("id", ad.get("appId"));
			o.put("href", API + "/app/intro?id=" + ad.get("appId"));
			list.add(o);
		}
		r.json(obj("content", contentAsString ? Json.write(list) : list));
	}

	// ---------------------------------------------------------------- self-update and files

	/** configpath + type=&versioncode=&isPub= -> the update for that client type when its version is older. */
	private static void checkVersion(Req r) {
		List<Object> list = new ArrayList<Object>();
		if (settings.getProperty("update.type").equals(r.get("type"))
				&& Integer.parseInt(settings.getProperty("update.versionCode")) > r.getInt("versioncode", Integer.MAX_VALUE)) {
			Map<String, Object> o = obj("packageVersion", settings.getProperty("update.version"));
			o.put("filePath", "update/configuration.xml");
			list.add(o);
		}
		r.json(obj("list", list));
	}

	/** Files under stubs/data/xfolder, with Range support; update/configuration.xml is built from the update APK (its package element sits under a root, where XmlDom.tags finds it). */
	private static void xfolder(Req r) throws IOException {
		String rel = r.path.substring("/xfolder/".length());
		if (rel.equals("update/configuration.xml")) {
			File apk = new File(dataDir, "xfolder/update/" + settings.getProperty("update.apk"));
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><configuration><package><name>" + html(apk.getName()) + "</name><md5>"
					+ md5(readFile(apk)) + "</md5><increased>" + html(settings.getProperty("update.increased"))
					+ "</increased><majorization>" + html(settings.getProperty("update.majorization")) + "</majorization></package></configuration>";
			r.send(200, "text/xml; charset=utf-8", xml.getBytes(UTF8));
			return;
		}
		if (rel.equals("dataset/models.dat")) {
			r.send(200, "application/octet-stream", Orders.modelDataset());
			return;
		}
		File root = new File(dataDir, "xfolder").getCanonicalFile();
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			r.error(404, "no file " + rel);
			return;
		}
		byte[] bytes = readFile(f);
		String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		String range = r.ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-')).trim();
			from = start.isEmpty() ? 0 : Integer.parseInt(start);
			if (from >= bytes.length) {
				r.ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				r.send(416, "text/plain", new byte[0]);
				return;
			}
		}
		if (from == 0 && rel.startsWith("apk/")) {
			synchronized (StubServer.class) {
				String id = rel.substring(4, rel.length() - 4);
				Integer n = downloads.get(id);
				downloads.put(id, n == null ? 1 : n + 1);
			}
		}
		r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
			byte[] part = new byte[bytes.length - from];
			System.arraycopy(bytes, from, part, 0, part.length);
			r.send(206, type, part);
		} else {
			r.send(200, type, bytes);
		}
	}

	// ---------------------------------------------------------------- books

	private static void bookList(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> b : books) {
			Map<String, Object> o = obj("id", Integer.parseInt(b.get("id")));
			o.put("name", b.get("name"));
			o.put("imgUrl", "http://360.zhangyue.com/xfolder/books/" + b.get("id") + ".png");
			o.put("webUrl", "http://360.zhangyue.com/zybook/u/p/book.php?bookId=" + b.get("id") + "&title=" + enc(b.get("name")));
			list.add(o);
		}
		r.json(obj("list", list));
	}

	private static void bookPage(Req r) {
		Map<String, String> b = find(books, "id", r.get("bookId"));
		if (b == null) {
			r.error(404, "no book " + r.get("bookId"));
			return;
		}
		r.send(200, "text/html; charset=utf-8", ("<html><head><title>" + html(b.get("name")) + "</title></head><body><h3>"
				+ html(b.get("name")) + "</h3></body></html>").getBytes(UTF8));
	}

	// ---------------------------------------------------------------- helpers

	/** A tab-separated file with '#' comments and a header line -> one map per row. */
	static List<Map<String, String>> table(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = null;
		for (String line : new String(readFile(new File(dataDir, name)), UTF8).split("\r?\n")) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t", -1);
			if (head == null) {
				head = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++)
				row.put(head[i], i < cells.length ? cells[i].trim() : "");
			rows.add(row);
		}
		return rows;
	}

	static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		synchronized (rows) {
			for (Map<String, String> row : rows)
				if (row.get(key).equals(value))
					return row;
		}
		return null;
	}

	static Map<String, Object> obj(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request: path, query and form parameters (UTF-8), body; answers once. */
	static final class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final byte[] body;
		boolean sent;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			this.path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery());
			body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, UTF8));
		}

		private void parse(String query) throws IOException {
			if (query == null)
				return;
			for (String pair : query.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		String get(String key) {
			return params.get(key);
		}

		/** A parameter that is present, non-empty and not the text "null" (what the app sends for a missing value). */
		String given(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		void json(Object value) {
			send(200, "application/json; charset=utf-8", Json.write(value).getBytes(UTF8));
		}

		void error(int code, String message) {
			send(code, "application/json; charset=utf-8", Json.write(obj("error", message)).getBytes(UTF8));
		}

		void send(int code, String type, byte[] bytes) {
			try {
				sent = true;
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			} catch (IOException e) {
				// the client went away
			}
		}
	}

	/** Writes maps, lists, strings, numbers, booleans and null as JSON. */
	static final class Json {
		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map) {
				sb.append('{');
				for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext();) {
					Map.Entry<?, ?> e = it.next();
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sb.append(it.hasNext() ? "," : "");
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				List<?> list = (List<?>) v;
				for (int i = 0; i < list.size(); i++) {
					sb.append(i == 0 ? "" : ",");
					write(sb, list.get(i));
				}
				sb.append(']');
			} else {
				String s = v.toString();
				sb.append('"');
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
