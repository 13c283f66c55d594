/*
 * Stand-in ISM server, main screen area: the home menus of a role (table "menus"; a menu whose url is
 * on this server gets the server's address), the message count badge, the progress banners (the
 * user's open bills), the mall address and page (table "products"), the product list, the trends
 * and their pages (table "trends"), the user's messages and message history (table "messages":
 * clear and delete mark them deleted, so later lists, counts and the badge change), the hot
 * questions (computed from the questions area's "asks", "answers" and "askfollows"), the activities
 * page (table "activities"), the user's counters and service numbers, the bill polling (bills of
 * table "bills" updated after the version), the customer's submit page, the menus' web pages (table
 * "pages") and the update download. Seed: seed/main.json. Lists answer a page of the body's
 * vo.CommonSearchVO as the other areas do: {"datas": rows, "total": n, "loadtime": t}.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainScreenEndpoints implements IsmServer.Area {

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		DomainsEndpoints.route(server, "menus", request -> menus(store, request));
		DomainsEndpoints.route(server, "badge", request -> Reply.json(new JSONObject().fluentPut("count",
				messages(store, request.user(), false).size())));
		DomainsEndpoints.route(server, "progress", request -> progress(store, request));
		DomainsEndpoints.route(server, "progress/image", request -> Reply.bytes("image/png",
				Files.readAllBytes(Paths.get("src/main/res/drawable/appmain_subject_1.png"))));
		DomainsEndpoints.route(server, "bill/page", request -> billPage(store, request.param("billpk")));
		DomainsEndpoints.route(server, "bill/submit", request -> submitBill(store, request));
		DomainsEndpoints.route(server, "page", request -> page(store, request.param("name")));
		DomainsEndpoints.route(server, "user/counts", request -> counts(store, request.user()));
		DomainsEndpoints.route(server, "market", request -> {
			request.user();
			return Reply.json(new JSONObject().fluentPut("url", base(request) + "/ism/market/page"));
		});
		DomainsEndpoints.route(server, "market/page", request -> marketPage(store));
		DomainsEndpoints.route(server, "products", request -> products(store, request));
		DomainsEndpoints.route(server, "products/more", request -> products(store, request));
		DomainsEndpoints.route(server, "trends", request -> trends(store, request));
		DomainsEndpoints.route(server, "trend/page", request -> trendPage(store, request));
		DomainsEndpoints.route(server, "trend/html", request -> trendHtml(store, request.param("page")));
		DomainsEndpoints.route(server, "messages", ownMessages(request -> DomainsEndpoints.page(request,
				messages(store, request.user(), false))));
		DomainsEndpoints.route(server, "messages/more", ownMessages(request -> DomainsEndpoints.page(request,
				messages(store, request.user(), false))));
		DomainsEndpoints.route(server, "messages/history", ownMessages(request -> DomainsEndpoints.page(request,
				messages(store, request.user(), true))));
		DomainsEndpoints.route(server, "messages/history/more", ownMessages(request -> DomainsEndpoints.page(request,
				messages(store, request.user(), true))));
		DomainsEndpoints.route(server, "messages/clear", ownMessages(request -> deleteMessages(store, request.user(),
				request.param("pkofmessages"))));
		DomainsEndpoints.route(server, "messages/delete", ownMessages(request -> deleteMessages(store, request.user(),
				request.param("tag"))));
		DomainsEndpoints.route(server, "hot/recommend", request -> hot(store, request, "recommend"));
		DomainsEndpoints.route(server, "hot/recommend/more", request -> hot(store, request, "recommend"));
		DomainsEndpoints.route(server, "hot/month", request -> hot(store, request, "month"));
		DomainsEndpoints.route(server, "hot/month/more", request -> hot(store, request, "month"));
		DomainsEndpoints.route(server, "hot/day", request -> hot(store, request, "day"));
		DomainsEndpoints.route(server, "hot/day/more", request -> hot(store, request, "day"));
		DomainsEndpoints.route(server, "activities", request -> {
			request.user();
			return Reply.json(new JSONObject().fluentPut("status", 0).fluentPut("data",
					new JSONObject().fluentPut("url", base(request) + "/ism/activities/page")));
		});
		DomainsEndpoints.route(server, "activities/page", request -> html("活动",
				rows(store, "activities", "title", "time", "content")));
		DomainsEndpoints.route(server, "polling", request -> polling(store, request));
		DomainsEndpoints.route(server, "update/ism.apk", request -> apk());
	}

	/** http://host:port of this server as the app sent it. */
	static String base(Request request) {
		return "http://" + request.header("Host");
	}

	static Reply html(String title, String body) {
		return Reply.html("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>");
	}

	/** The table's rows as paragraphs of the fields. */
	static String rows(Store store, String table, String... fields) {
		StringBuilder html = new StringBuilder();
		for (Object row : store.table(table)) {
			html.append("<p>");
			for (String field : fields) {
				html.append(((JSONObject) row).getString(field)).append(' ');
			}
			html.append("</p>");
		}
		return html.toString();
	}

	/** vo.UserMenuVO rows of the role code; a url on this server gets its address. */
	static Reply menus(Store store, Request request) {
		request.user();
		String role = request.param("rolecode");
		JSONArray menus = new JSONArray();
		for (JSONObject row : DomainsEndpoints.where(store, "menus",
				row -> Arrays.asList(row.getString("roles").split(",")).contains(role))) {
			JSONObject menu = (JSONObject) row.clone();
			menu.remove("roles");
			if ("1".equals(menu.getString("isinserver")) && !menu.getString("url").isEmpty()) {
				menu.put("url", base(request) + menu.getString("url"));
			}
			menus.add(menu);
		}
		return Reply.json(menus);
	}

	/** The user's bills (submitted or handled). */
	static List<JSONObject> bills(Store store, String pkUser) {
		return DomainsEndpoints.where(store, "bills", bill -> pkUser.equals(bill.getString("submitter"))
				|| pkUser.equals(bill.getString("handler")));
	}

	/** Banners of the user's open bills: the image and the bill's progress page. */
	static Reply progress(Store store, Request request) {
		JSONArray banners = new JSONArray();
		for (JSONObject bill : bills(store, request.user().getString("pk_user"))) {
			if (!"3".equals(bill.getString("state"))) {
				banners.add(new JSONObject().fluentPut("image", base(request) + "/ism/progress/image")
						.fluentPut("url", base(request) + "/ism/bill/page?billpk=" + bill.getString("pk")));
			}
		}
		return Reply.json(banners);
	}

	static Reply billPage(Store store, String billPk) {
		JSONObject bill = store.find("bills", "pk", billPk);
		if (bill == null) {
			return Reply.error(404, "服务单不存在");
		}
		StringBuilder steps = new StringBuilder();
		for (Object step : bill.getJSONArray("progressList")) {
			steps.append("<p>").append(((JSONObject) step).getString("time")).append(' ')
					.append(((JSONObject) step).getString("message")).append("</p>");
		}
		return html(bill.getString("title"), steps.toString());
	}

	/** GET: the form; POST (title, desc): a new bill of the user, numbered after the others. */
	static Reply submitBill(Store store, Request request) {
		String pkUser = request.param("userid");
		if (!"POST".equals(request.method)) {
			return html("提交服务单", "<form method=\"post\" action=\"/ism/bill/submit?userid=" + pkUser
					+ "\"><input name=\"title\"/><textarea name=\"desc\"></textarea><input type=\"submit\"/></form>");
		}
		String now = DomainsEndpoints.now();
		String pk = String.valueOf(1001 + store.table("bills").size());
		store.table("bills").add(new JSONObject().fluentPut("pk", pk).fluentPut("title", request.param("title"))
				.fluentPut("desc", request.param("desc")).fluentPut("submitter", pkUser).fluentPut("handler", "")
				.fluentPut("state", "1").fluentPut("lastStep", "提交").fluentPut("updateTime", now)
				.fluentPut("billDate", now).fluentPut("progressList", new JSONArray()));
		return html("提交服务单", "<p>服务单 " + pk + " 已提交</p>");
	}

	static Reply page(Store store, String name) {
		JSONObject page = store.find("pages", "name", name);
		return page == null ? Reply.error(404, "页面不存在") : html(page.getString("title"), page.getString("body"));
	}

	/** vo.Userinfo: the six counters and the service numbers (vo.IdentifyNo) of the user. */
	static Reply counts(Store store, JSONObject user) {
		String pkUser = user.getString("pk_user");
		return Reply.json(new JSONObject()
				.fluentPut("countoffollowers", DomainsEndpoints.count(store, "userfollows", "pkofuser", pkUser))
				.fluentPut("countoffolloweddomains", DomainsEndpoints.count(store, "domainfollows", "pk_user", pkUser))
				.fluentPut("countoffollowingusers", DomainsEndpoints.count(store, "userfollows", "pk_user", pkUser))
				.fluentPut("countoffollowedasks", DomainsEndpoints.count(store, "askfollows", "pk_user", pkUser))
				.fluentPut("countofasked", DomainsEndpoints.count(store, "asks", "pkofuser", pkUser))
				.fluentPut("countofanswered", DomainsEndpoints.count(store, "answers", "pk_user", pkUser))
				.fluentPut("idnos", DomainsEndpoints.where(store, "identifynos", row -> pkUser.equals(row.getString("pk_user")))));
	}

	static Reply marketPage(Store store) {
		return html("商城", rows(store, "products", "productname"));
	}

	/** vo.ProductVO rows, newest first. */
	static Reply products(Store store, Request request) throws Exception {
		request.user();
		List<JSONObject> rows = DomainsEndpoints.where(store, "products", row -> true);
		rows.sort(Comparator.comparing((JSONObject row) -> row.getString("time")).reversed());
		return DomainsEndpoints.page(request, rows);
	}

	/** The reply envelope {stateCode, stateMessage, resultValue} of the trend screens. */
	static Reply envelope(int stateCode, String message, Object result) {
		return Reply.json(new JSONObject().fluentPut("stateCode", stateCode).fluentPut("stateMessage", message)
				.fluentPut("resultValue", result == null ? null : JSON.toJSONString(result)));
	}

	/** The trends, newest first: title, content, time and the page key (pageurl). */
	static Reply trends(Store store, Request request) {
		request.user();
		List<JSONObject> trends = new ArrayList<JSONObject>();
		for (Object row : store.table("trends")) {
			JSONObject trend = (JSONObject) row;
			trends.add(new JSONObject().fluentPut("title", trend.getString("title"))
					.fluentPut("content", trend.getString("content")).fluentPut("time", trend.getString("time"))
					.fluentPut("pageurl", trend.getString("pk")));
		}
		trends.sort(Comparator.comparing((JSONObject trend) -> trend.getString("time")).reversed());
		return envelope(200, "", trends);
	}

	/** The address of a trend's page, or state 500 with the message when there is no such trend. */
	static Reply trendPage(Store store, Request request) {
		request.user();
		String page = request.param("page");
		if (store.find("trends", "pk", page) == null) {
			return envelope(500, "动态不存在", null);
		}
		return envelope(200, "", new JSONObject().fluentPut("url", base(request) + "/ism/trend/html?page=" + page));
	}

	static Reply trendHtml(Store store, String page) {
		JSONObject trend = store.find("trends", "pk", page);
		return trend == null ? Reply.error(404, "动态不存在") : html(trend.getString("title"), "<p>"
				+ trend.getString("body") + "</p>");
	}

	/** The message requests name their user: anyone but the token's user is refused (400). */
	static IsmServer.Endpoint ownMessages(IsmServer.Endpoint endpoint) {
		return request -> request.user().getString("pk_user").equals(request.param("userid"))
				? endpoint.handle(request) : Reply.error(400, "userid is not the signed-in user");
	}

	/** vo.DynamicVO rows of the user's messages, newest first; the history holds the deleted ones too. */
	static List<JSONObject> messages(Store store, JSONObject user, boolean history) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (JSONObject row : DomainsEndpoints.where(store, "messages", row -> user.getString("pk_user")
				.equals(row.getString("pk_user")) && (history || !row.getBooleanValue("deleted")))) {
			JSONObject from = store.find("users", "pk_user", row.getString("fromuser"));
			messages.add(new JSONObject().fluentPut("pkofmessage", row.getString("pkofmessage"))
					.fluentPut("type", row.getIntValue("type")).fluentPut("time", row.getString("time"))
					.fluentPut("user", from == null ? null : RegisterEndpoints.shown(from))
					.fluentPut("ask", store.find("asks", "pkofask", row.getString("pkofask")))
					.fluentPut("answer", store.find("answers", "pkofanswer", row.getString("pkofanswer"))));
		}
		messages.sort(Comparator.comparing((JSONObject message) -> message.getString("time")).reversed());
		return messages;
	}

	/** Marks the user's messages of the keys (comma separated) deleted; none of them: 404. */
	static Reply deleteMessages(Store store, JSONObject user, String keys) {
		List<String> pks = Arrays.asList(String.valueOf(keys).split(","));
		List<JSONObject> rows = DomainsEndpoints.where(store, "messages", row -> user.getString("pk_user")
				.equals(row.getString("pk_user")) && pks.contains(row.getString("pkofmessage")));
		if (rows.isEmpty()) {
			return Reply.error(404, "消息不存在");
		}
		for (JSONObject row : rows) {
			row.put("deleted", true);
		}
		return Reply.json(new JSONObject().fluentPut("success", true).fluentPut("deleted", rows.size()));
	}

	/**
	 * vo.HotAskInfoVO rows: recommend = every question by its answers and followers; month / day = the
	 * questions asked in the month / on the day of the newest question, newest first.
	 */
	static Reply hot(Store store, Request request, String kind) throws Exception {
		List<JSONObject> asks = new ArrayList<JSONObject>();
		String newest = "";
		for (Object row : store.table("asks")) {
			JSONObject ask = (JSONObject) row;
			String pk = ask.getString("pkofask");
			List<JSONObject> answers = DomainsEndpoints.where(store, "answers", answer -> pk.equals(answer.getString("pkofask")));
			JSONObject asker = store.find("users", "pk_user", ask.getString("pkofuser"));
			JSONObject hot = new JSONObject().fluentPut("pkofask", pk).fluentPut("asktitle", ask.getString("asktitle"))
					.fluentPut("countofanswered", answers.size())
					.fluentPut("countoffollower", DomainsEndpoints.count(store, "askfollows", "pkofask", pk))
					.fluentPut("userid", ask.getString("pkofuser"))
					.fluentPut("username", asker == null ? "" : asker.getString("username"))
					.fluentPut("time", ask.getString("asktime"));
			if (!answers.isEmpty()) {
				String content = String.valueOf(answers.get(0).getString("content"));
				hot.put("pkofanswer", answers.get(0).getString("pkofanswer"));
				hot.put("shortanswer", content.length() > 30 ? content.substring(0, 30) : content);
			}
			asks.add(hot);
			newest = newest.compareTo(hot.getString("time")) > 0 ? newest : hot.getString("time");
		}
		if ("recommend".equals(kind)) {
			asks.sort(Comparator.comparing((JSONObject hot) -> hot.getIntValue("countofanswered")
					+ hot.getIntValue("countoffollower")).reversed());
		} else {
			String period = newest.substring(0, "month".equals(kind) ? 7 : 10);
			asks.removeIf(hot -> !hot.getString("time").startsWith(period));
			asks.sort(Comparator.comparing((JSONObject hot) -> hot.getString("time")).reversed());
		}
		return DomainsEndpoints.page(request, asks);
	}

	/** vo.Bill rows of the user's bills updated after the version (ts = the update time), oldest first. */
	static Reply polling(Store store, Request request) {
		String version = request.param("version");
		List<JSONObject> bills = new ArrayList<JSONObject>();
		for (JSONObject bill : bills(store, request.user().getString("pk_user"))) {
			if (bill.getString("updateTime").compareTo(version) > 0) {
				bills.add(new JSONObject().fluentPut("pk", bill.getString("pk")).fluentPut("title", bill.getString("title"))
						.fluentPut("lastStep", bill.getString("lastStep")).fluentPut("ts", bill.getString("updateTime")));
			}
		}
		bills.sort(Comparator.comparing((JSONObject bill) -> bill.getString("ts")));
		return Reply.json(bills);
	}

	/** The new version's package: a zip holding the app's manifest. */
	static Reply apk() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
		}
		return Reply.bytes("application/vnd.android.package-archive", bytes.toByteArray());
	}
}
