/*
 * Stand-in ISM server, sign-in area: the mobile-platform login, the ISM account login (sent to the
 * ip:port the user types), the domain login page with its ticket, the login log, and the update
 * module's version check (MaUpdateAgent). Users are the rows of table "users", app versions those of
 * "appversions" (seed/signin.json); a login checks the stored password and opens a session.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class SignInEndpoints implements IsmServer.Area {

	/** How long a session lasts, ms */
	static final long SESSION_MS = 2 * 60 * 60 * 1000L;

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("login", request -> login(store, request.json(), "userid"));
		server.route("uap/login", request -> ismLogin(store, request.json()));
		server.route("domain/login", request -> domainLogin(store, request));
		server.route("domain/ticket", request -> ticket(store, request.param("ticket")));
		server.route("login/log", request -> loginLog(store, request));
		server.route("/uf_vmgr_itf/vmgr/appversion", request -> appVersion(store, request));
	}

	/** The user whose field (or mobile phone) is the account and whose password (or its MD5, once changed) matches, or null. */
	static JSONObject check(Store store, String field, String account, String password) {
		JSONObject user = store.find("users", field, account);
		if (user == null) {
			user = store.find("users", "mobilephone", account);
		}
		return user != null && (user.getString("password").equals(password)
				|| user.getString("password").equals(AccountEndpoints.md5(password))) ? user : null;
	}

	/** The cloud's ticket (vo.IsmCloudVO): header with code, message, expiry and tab mode, body obj = vo.Userinfo. */
	static JSONObject cloudTicket(Store store, JSONObject user) {
		JSONObject header = new JSONObject();
		JSONObject body = new JSONObject();
		if (user == null) {
			header.put("code", "1");
			header.put("msg", "用户名或密码错误");
		} else {
			header.put("code", "0");
			header.put("msg", "");
			header.put("expiretime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(new Date(System.currentTimeMillis() + SESSION_MS)));
			header.put("tabmode", user.getString("tabmode"));
			JSONObject userinfo = new JSONObject();
			userinfo.put("token", store.openSession(user));
			JSONObject shown = (JSONObject) user.clone();
			shown.remove("password");
			userinfo.put("user", shown);
			userinfo.put("modules", user.get("modules"));
			body.put("obj", userinfo);
		}
		JSONObject ticket = new JSONObject();
		ticket.put("header", header);
		ticket.put("body", body);
		return ticket;
	}

	/** Body vo.UserLogin (username, password, terminalinfo). */
	static Reply login(Store store, JSONObject login, String field) {
		return Reply.json(cloudTicket(store, check(store, field, login.getString("username"),
				login.getString("password"))));
	}

	/** vo.IsmLoginVO: the ISM (UAP) account check and, when it passes, the cloud's ticket. */
	static Reply ismLogin(Store store, JSONObject login) {
		JSONObject user = check(store, "ismaccount", login.getString("username"),
				login.getString("password"));
		JSONObject ism = new JSONObject();
		ism.put("success", user != null);
		ism.put("returncode", user != null ? 0 : 1);
		ism.put("msg", user != null ? "" : "ISM 账号或密码错误");
		if (user != null) {
			JSONObject info = new JSONObject();
			info.put("username", user.getString("username"));
			info.put("usercode", user.getString("ismaccount"));
			ism.put("result_data", info);
		}
		JSONObject result = new JSONObject();
		result.put("success", user != null);
		result.put("ism", ism);
		result.put("ismCloud", user != null ? cloudTicket(store, user) : null);
		return Reply.json(result);
	}

	/** GET: the login form; POST: a right domain account goes on to domain/ticket, a wrong one sees the form again. */
	static Reply domainLogin(Store store, Request request) {
		String error = "";
		if ("POST".equals(request.method)) {
			JSONObject user = check(store, "domainaccount", request.param("user"),
					request.param("password"));
			if (user != null) {
				String ticket = store.openSession(user);
				store.table("tickets").add(new JSONObject().fluentPut("ticket", ticket)
						.fluentPut("pk_user", user.getString("pk_user")));
				return Reply.redirect("/ism/domain/ticket?ticket=" + ticket);
			}
			error = "<p class=\"error\">域账号或密码错误</p>";
		}
		return Reply.html("<html><body>" + error + "<form method=\"post\" action=\"/ism/domain/login\">"
				+ "<input name=\"user\"/><input name=\"password\" type=\"password\"/>"
				+ "<input type=\"submit\"/></form></body></html>");
	}

	/** A ticket of the domain login, once: the cloud's ticket with the access token in its header. */
	static Reply ticket(Store store, String ticket) {
		JSONObject row = store.find("tickets", "ticket", ticket);
		if (row == null) {
			return Reply.error(401, "无效的票据");
		}
		store.table("tickets").remove(row);
		JSONObject user = store.find("users", "pk_user", row.getString("pk_user"));
		JSONObject reply = cloudTicket(store, user);
		reply.getJSONObject("header").put("accesstoken", ticket);
		return Reply.json(reply);
	}

	/** Body vo.LoginLogVO, kept in table "loginlogs" with the user of the session. */
	static Reply loginLog(Store store, Request request) throws Exception {
		JSONObject log = request.json();
		log.put("pk_user", request.user().getString("pk_user"));
		log.put("deviceid", request.param("deviceid"));
		store.table("loginlogs").add(log);
		return Reply.json(new JSONObject().fluentPut("success", true));
	}

	/**
	 * The update check: body Base64 of {"appkey"}; reply Base64 of {"result":[code, desc], "info":
	 * [versionName, showInfo, content, url]} from the app's row of "appversions" (code E000) or E001;
	 * the row's url is a path on this server.
	 */
	static Reply appVersion(Store store, Request request) {
		String appkey = com.alibaba.fastjson.JSON.parseObject(new String(Base64.getDecoder()
				.decode(request.body.trim()), StandardCharsets.UTF_8)).getString("appkey");
		JSONObject version = store.find("appversions", "appkey", appkey);
		JSONObject reply = new JSONObject();
		if (version == null) {
			reply.put("result", new String[] { "E001", "no version of " + appkey });
		} else {
			reply.put("result", new String[] { "E000", "" });
			reply.put("info", new String[] { version.getString("versionName"),
					version.getString("showInfo"), version.getString("content"),
					"http://" + request.header("Host") + version.getString("url") });
		}
		return Reply.text(Base64.getEncoder().encodeToString(reply.toJSONString()
				.getBytes(StandardCharsets.UTF_8)));
	}
}
