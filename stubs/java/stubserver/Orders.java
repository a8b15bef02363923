// Stand-in SOAP work-order service and sales-report service for the app (part of stubserver): reports count the orders submitted to it.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

/**
 * SOAP 1.1 at /WebServicePro/services/SampOutWebService: the request body holds the method element
 * with one child per property; the reply is METHODResponse with one child "out". Payloads are
 * Base64(DES/CBC/PKCS5Padding) with the key and IV of server.properties (CryptoUtil's).
 */
class Orders {
	static final String NS = "http://ws.http.websamp.lx.com/";
	/** Submitted orders: element name -> text, as the app sent them. */
	static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	static final Set<String> issuedIds = new HashSet<String>();
	static List<Map<String, String>> models;
	private static int sequence;

	static void reset() throws IOException {
		models = StubServer.table("models.tsv");
		synchronized (Orders.class) {
			orders.clear();
			issuedIds.clear();
			sequence = 0;
		}
	}

	static void route(Map<String, Handler> routes) {
		routes.put("/WebServicePro/services/SampOutWebService", Orders::soap);
		for (final String mode : new String[] { "bsDaily", "bsMonthly", "bsApp", "bsModel" }) {
			routes.put("/ssFront/front/reports/rptBi/" + mode, r -> report(r, mode));
		}
	}

	// ---------------------------------------------------------------- SOAP

	private static void soap(Req r) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element method = null;
		try {
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
			Element body = child(root, "Body");
			method = body == null ? root : first(body);
		} catch (Exception e) {
			// answered as a fault below
		}
		String name = method == null ? "" : method.getLocalName();
		String out;
		if (name.equals("getWorkOrderId")) {
			out = workOrderId(decrypt(text(method, "VERIFY_CODE")));
		} else if (name.equals("submitWorkOrder")) {
			out = submit(decrypt(text(method, "submitWorkOrder")));
		} else if (name.equals("getMobileSynData")) {
			byte[] data = modelDataset();
			out = "<ROOT><ERROR_MESS>成功</ERROR_MESS><ERROR_ID>0</ERROR_ID><MOBILE_DATASET><PATH>" + StubServer.XFOLDER
					+ "dataset/models.dat</PATH><MD5>" + StubServer.md5(data) + "</MD5></MOBILE_DATASET></ROOT>";
		} else {
			r.send(500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ StubServer.html("unknown operation " + name) + "</faultstring></soap:Fault>"));
			return;
		}
		r.send(200, "text/xml; charset=utf-8", envelope("<ns1:" + name + "Response xmlns:ns1=\"" + NS + "\"><out>"
				+ encrypt("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + out) + "</out></ns1:" + name + "Response>"));
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StubServer.UTF8);
	}

	private static String workOrderId(String request) throws Exception {
		String code = request == null ? null : text(parse(request), "VERIFY_CODE");
		if (!StubServer.settings.getProperty("verifyCode").equals(code))
			return "<ROOT><WORK_ORDER_ID></WORK_ORDER_ID><ERROR_ID>1</ERROR_ID><ERROR_MESS>校验码错误</ERROR_MESS></ROOT>";
		String id;
		synchronized (Orders.class) {
			id = "WO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence);
			issuedIds.add(id);
		}
		return "<ROOT><WORK_ORDER_ID>" + id + "</WORK_ORDER_ID><ERROR_ID>0</ERROR_ID><ERROR_MESS>成功</ERROR_MESS></ROOT>";
	}

	private static String submit(String request) throws Exception {
		Map<String, String> order = new LinkedHashMap<String, String>();
		if (request != null) {
			for (Node n = parse(request).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					order.put(n.getNodeName(), n.getTextContent().trim());
		}
		String id = order.get("WORK_ORDER_ID");
		synchronized (Orders.class) {
			if (id == null || !issuedIds.contains(id))
				return "<ROOT><ERROR_ID>2</ERROR_ID><ERROR_MESS>工单号无效</ERROR_MESS></ROOT>";
			for (Map<String, String> o : orders)
				if (id.equals(o.get("WORK_ORDER_ID")))
					return "<ROOT><ERROR_ID>3</ERROR_ID><ERROR_MESS>工单数据已存在</ERROR_MESS></ROOT>";
			orders.add(order);
		}
		return "<ROOT><ERROR_ID>0</ERROR_ID><ERROR_MESS>成功</ERROR_MESS></ROOT>";
	}

	/** The phone-model dataset: enc("MODEL_ID,MODEL_NAME") per model, joined by "abcd1234". */
	static byte[] modelDataset() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> m : models)
			sb.append(sb.length() == 0 ? "" : "abcd1234").append(encrypt(m.get("modelId") + "," + m.get("modelName")));
		return sb.toString().getBytes(StubServer.UTF8);
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes(StubServer.UTF8))).getDocumentElement();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			String ln = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n instanceof Element && ln.equals(localName))
				return (Element) n;
		}
		return null;
	}

	private static Element first(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String text(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(
				StubServer.settings.getProperty("des.key").getBytes(StubServer.UTF8))),
				new IvParameterSpec(StubServer.settings.getProperty("des.iv").getBytes(StubServer.UTF8)));
		return c;
	}

	static String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StubServer.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** null when the text is missing or not a payload of this key. */
	static String decrypt(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StubServer.UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- reports

	/** Counts per bucket: first installs, reinstalls, failures, upgrades, phones, new phones. */
	static final class Count {
		int s, rs, f, u;
		final Set<String> imeis = new HashSet<String>(), newImeis = new HashSet<String>();

		Map<String, Object> rates(String keyName, String key) {
			Map<String, Object> m = StubServer.obj(keyName, key);
			m.put("aiSAmount", String.valueOf(s));
			m.put("newImei", String.valueOf(newImeis.size()));
			m.put("imeiAmount", String.valueOf(imeis.size()));
			m.put("aiUAmount", String.valueOf(u));
			m.put("aiRsAmount", String.valueOf(rs));
			return m;
		}
	}

	/**
	 * Needs an authToken issued by the login (else HTTP 500, which makes the app log in again).
	 * Only orders of the channel asked (LEV_CHANNEL_ID) and region asked (the operator's region)
	 * are counted. In each order SUCCEE_APPS count as first installs, REPEAT_APPS as reinstalls,
	 * FAIL_APPS as failures; an installed app that the same phone had in an earlier order is an
	 * upgrade; a phone is new in the bucket of its first order.
	 */
	private static void report(Req r, String mode) {
		if (Accounts.user(r.given("authToken")) == null) {
			r.error(500, "authToken expired");
			return;
		}
		String from, to;
		if (mode.equals("bsDaily") || mode.equals("bsApp")) {
			from = String.valueOf(r.get("fromDt"));
			to = String.valueOf(r.get("toDt"));
		} else {
			String month = mode.equals("bsModel") ? "-" + r.get("mn") : "";
			from = r.get("year") + (month.isEmpty() ? "-01" : month) + "-01";
			to = r.get("year") + (month.isEmpty() ? "-12" : month) + "-31";
		}
		Map<String, Count> buckets = new TreeMap<String, Count>();
		Count total = new Count();
		Map<String, String> firstBucket = new HashMap<String, String>();
		Set<String> had = new HashSet<String>();
		for (Map<String, String> o : scoped(r)) {
			String date = String.valueOf(o.get("LOCAL_DATE"));
			String day = date.length() >= 10 ? date.substring(0, 10) : date;
			String imei = String.valueOf(o.get("IMEI"));
			boolean inRange = day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
			String key = mode.equals("bsDaily") ? day : mode.equals("bsMonthly") ? day.substring(0, Math.min(7, day.length()))
					: mode.equals("bsModel") ? String.valueOf(o.get("MODEL_ID")) : null;
			if (!firstBucket.containsKey(imei))
				firstBucket.put(imei, inRange ? key : "");
			String[][] lists = { apps(o.get("SUCCEE_APPS")), apps(o.get("REPEAT_APPS")), apps(o.get("FAIL_APPS")) };
			for (int kind = 0; kind < 3; kind++) {
				for (String app : lists[kind]) {
					boolean upgrade = kind < 2 && !had.add(imei + "|" + app);
					if (!inRange)
						continue;
					for (Count c : new Count[] { total, bucket(buckets, key != null ? key : app) }) {
						c.s += kind == 0 ? 1 : 0;
						c.rs += kind == 1 ? 1 : 0;
						c.f += kind == 2 ? 1 : 0;
						c.u += upgrade ? 1 : 0;
					}
				}
			}
			if (inRange && key != null) {
				for (Count c : new Count[] { total, bucket(buckets, key) }) {
					c.imeis.add(imei);
					if (key.equals(firstBucket.get(imei)))
						c.newImeis.add(imei);
				}
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<String, Count> e : buckets.entrySet()) {
			Count c = e.getValue();
			if (mode.equals("bsDaily") || mode.equals("bsMonthly")) {
				rows.add(c.rates("bsKey", e.getKey()));
			} else if (mode.equals("bsApp")) {
				Map<String, String> a = StubServer.app(e.getKey());
				Map<String, Object> m = StubServer.obj("appName", a == null ? e.getKey() : a.get("name"));
				m.put("aiFAmount", String.valueOf(c.f));
				m.put("aiRsAmount", String.valueOf(c.rs));
				m.put("aiSAmount", String.valueOf(c.s));
				m.put("aiUAmount", String.valueOf(c.u));
				rows.add(m);
			} else {
				Map<String, String> model = StubServer.find(models, "modelId", e.getKey());
				Map<String, Object> m = StubServer.obj("modelName", model == null ? e.getKey() : model.get("modelName"));
				m.put("factoryName", model == null ? "" : model.get("factoryName"));
				m.put("aiAmount", String.valueOf(c.s + c.rs));
				rows.add(m);
			}
		}
		if (mode.equals("bsApp") || mode.equals("bsModel"))
			Collections.sort(rows, (a, b) -> amount(b) - amount(a));
		int size = r.getInt("pageSize", rows.size()), page = r.getInt("currentPage", 1);
		List<Object> paged = new ArrayList<Object>();
		for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++)
			paged.add(rows.get(i));
		String name = mode.equals("bsDaily") ? "BS_DAILY" : mode.equals("bsMonthly") ? "BS_MONTHLY" : mode.equals("bsApp") ? "BS_APP" : "BS_MODELID";
		Map<String, Object> res = StubServer.obj("rptBiSearchVo", StubServer.obj("mode", name));
		res.put("dataList", paged);
		if (mode.equals("bsDaily") || mode.equals("bsMonthly"))
			res.put("bsMdStat", total.rates("bsKey", from + "~" + to));
		r.json(res);
	}

	private static int amount(Object row) {
		Map<?, ?> m = (Map<?, ?>) row;
		return Integer.parseInt(String.valueOf(m.containsKey("aiAmount") ? m.get("aiAmount") : m.get("aiSAmount")));
	}

	private static Count bucket(Map<String, Count> buckets, String key) {
		Count c = buckets.get(key);
		if (c == null)
			buckets.put(key, c = new Count());
		return c;
	}

	private static String[] apps(String joined) {
		Set<String> out = new LinkedHashSet<String>();
		for (String s : joined == null ? new String[0] : joined.split(":"))
			if (!s.trim().isEmpty())
				out.add(s.trim());
		return out.toArray(new String[0]);
	}

	/** The stored orders of the channel and region asked, oldest first. */
	private static List<Map<String, String>> scoped(Req r) {
		String channel = r.given("channelId"), region = r.given("regionId");
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (Orders.class) {
			for (Map<String, String> o : orders) {
				if (channel != null && !channel.equals(o.get("LEV_CHANNEL_ID")))
					continue;
				Map<String, String> operator = StubServer.find(Accounts.users, "userId", String.valueOf(o.get("OPER_USER_ID")));
				if (region != null && (operator == null || !region.equals(operator.get("regionId"))))
					continue;
				out.add(o);
			}
		}
		Collections.sort(out, (a, b) -> String.valueOf(a.get("LOCAL_DATE")).compareTo(String.valueOf(b.get("LOCAL_DATE"))));
		return out;
	}
}
