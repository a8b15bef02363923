// Stand-in login, sign-up, region, device-monitoring and click-log services for the app (part of stubserver).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

/** Users from users.tsv plus those who sign up; tokens, devices and click logs live in memory. */
class Accounts {
	static List<Map<String, String>> users, regions;
	/** authToken -> user row. */
	static final Map<String, Map<String, String>> tokens = new HashMap<String, Map<String, String>>();
	/** device id -> last values it sent. */
	static final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	/** Uploaded click logs: deviceId and data, in arrival order. */
	static final List<String[]> clickLogs = new ArrayList<String[]>();

	static void reset() throws IOException {
		users = Collections.synchronizedList(StubServer.table("users.tsv"));
		regions = StubServer.table("regions.tsv");
		synchronized (Accounts.class) {
			tokens.clear();
			devices.clear();
			clickLogs.clear();
		}
	}

	static void route(Map<String, Handler> routes) {
		routes.put("/fbsapi/api/user/login", Accounts::login);
		routes.put("/fbsapi/api/web/signup/submit", Accounts::signUp);
		routes.put("/fbsapi/api/web/region", Accounts::regions);
		routes.put("/fbsapi/api/jk/registerDevice", Accounts::registerDevice);
		routes.put("/fbsapi/api/jk/deviceShake", Accounts::deviceShake);
		routes.put("/fbsapi/api/jk/clickLog", Accounts::clickLog);
	}

	/** The user an authToken was issued to, or null. */
	static synchronized Map<String, String> user(String token) {
		return token == null ? null : tokens.get(token);
	}

	// ?userName=&[userStaffName=]&password= : a common login (no staff name) or a staff login of an account
	private static void login(Req r) {
		String name = r.get("userName"), staff = r.given("userStaffName"), password = r.get("password");
		Map<String, String> u = null;
		synchronized (users) {
			for (Map<String, String> row : users)
				if (row.get("userName").equals(name) && row.get("staff").equals(staff == null ? "-" : staff)
						&& row.get("password").equals(password))
					u = row;
		}
		if (u == null) {
			r.json(result("false", "用户名或密码错误"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (Accounts.class) {
			tokens.put(token, u);
		}
		Map<String, Object> user = StubServer.obj("staffCode", u.get("userName"));
		user.put("fOperUserId", u.get("userId"));
		user.put("userName", u.get("alias"));
		user.put("channelId", u.get("channelId"));
		user.put("userType", u.get("userType"));
		user.put("regionId", u.get("regionId"));
		user.put("email", u.get("email"));
		user.put("channel", StubServer.obj("treePath", u.get("treePath")));
		Map<String, Object> info = StubServer.obj("user", user);
		if (staff != null) {
			user.put("mobile", u.get("mobile"));
			Map<String, Object> cp = StubServer.obj("cpUserId", u.get("cpUserId"));
			cp.put("staffName", u.get("staffName"));
			cp.put("userName", u.get("staff"));
			cp.put("id", u.get("staffId"));
			info.put("cpStaff", cp);
		} else {
			info.put("exUserInfo", StubServer.obj("operUserId", u.get("userId")));
		}
		Map<String, Object> value = StubServer.obj("authToken", token);
		value.put("userInfo", info);
		Map<String, Object> res = StubServer.obj("success", "true");
		res.put("valueObject", value);
		r.json(res);
	}

	// userName, password, regionId (a city, or a province that has none), optional aliasName, email, mobile; userType from the URL
	private static void signUp(Req r) {
		String name = r.given("userName"), password = r.given("password"), regionId = r.given("regionId");
		if (name == null || password == null || regionId == null) {
			r.json(result("false", "注册信息不完整"));
			return;
		}
		Map<String, String> region = StubServer.find(regions, "regionId", regionId);
		if (region == null || (region.get("pid").equals("0") && StubServer.find(regions, "pid", regionId) != null)) {
			r.json(result("false", "请选择所在城市"));
			return;
		}
		synchronized (users) {
			int maxId = 0;
			for (Map<String, String> row : users) {
				if (row.get("userName").equalsIgnoreCase(name)) {
					r.json(result("false", "账号已存在"));
					return;
				}
				maxId = Math.max(maxId, Integer.parseInt(row.get("userId")));
			}
			Map<String, String> u = new LinkedHashMap<String, String>();
			u.put("userName", name);
			u.put("staff", "-");
			u.put("password", password);
			u.put("userId", String.valueOf(maxId + 1));
			u.put("alias", r.given("aliasName") == null ? name : r.given("aliasName"));
			u.put("channelId", StubServer.settings.getProperty("signup.channelId"));
			u.put("treePath", StubServer.settings.getProperty("signup.treePath"));
			u.put("regionId", regionId);
			u.put("userType", r.given("userType") == null ? "SHQD_GR" : r.given("userType"));
			u.put("email", r.given("email") == null ? "" : r.given("email"));
			u.put("mobile", r.given("mobile") == null ? "" : r.given("mobile"));
			u.put("staffId", "-");
			u.put("cpUserId", "-");
			u.put("staffName", "-");
			users.add(u);
		}
		r.json(result("true", "注册成功"));
	}

	private static Map<String, Object> result(String success, String message) {
		Map<String, Object> m = StubServer.obj("success", success);
		m.put("message", message);
		return m;
	}

	private static void regions(Req r) {
		String pid = r.given("pid") == null ? "0" : r.get("pid");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : regions) {
			if (!row.get("pid").equals(pid))
				continue;
			Map<String, Object> o = StubServer.obj("regionId", row.get("regionId"));
			o.put("regionName", row.get("regionName"));
			list.add(o);
		}
		Map<String, Object> res = StubServer.obj("list", list);
		res.put("listSize", list.size());
		r.json(res);
	}

	// the id is derived from the device's imei and mac, so a device keeps its id when it registers again
	private static void registerDevice(Req r) {
		String id = "PAD" + StubServer.md5((r.get("imei") + "|" + r.get("mac")).getBytes(StubServer.UTF8)).substring(0, 12);
		synchronized (Accounts.class) {
			devices.put(id, new HashMap<String, String>(r.params));
		}
		Map<String, Object> res = StubServer.obj("id", id);
		res.put("interval", interval());
		r.json(res);
	}

	/** Heartbeat (id only) or daily report (id and statistics): known ids get success 1, others 0 (register again). */
	private static void deviceShake(Req r) {
		boolean known;
		synchronized (Accounts.class) {
			Map<String, String> d = devices.get(r.get("id"));
			known = d != null;
			if (known)
				d.putAll(r.params);
		}
		Map<String, Object> res = StubServer.obj("success", known ? 1 : 0);
		res.put("interval", interval());
		r.json(res);
	}

	private static int interval() {
		return Integer.parseInt(StubServer.settings.getProperty("interval"));
	}

	// POST deviceId, data = "[{a..g},...]": stored as sent
	private static void clickLog(Req r) {
		String device = r.given("deviceId"), data = r.given("data");
		boolean ok = device != null && data != null && data.trim().startsWith("[");
		if (ok) {
			synchronized (Accounts.class) {
				clickLogs.add(new String[] { device, data });
			}
		}
		r.json(StubServer.obj("success", ok));
	}
}
