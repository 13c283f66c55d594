/*
 * Stand-in ISM server, bills, evaluation and reports area: the service bill list (vo.HomeSearchBillVO
 * in, the reply envelope {stateCode, stateMessage, resultValue = vo.HomeInfo}; an invalid session is
 * state -2), a bill's details (vo.ServiceBill as XML), the MA service bills of the user's tenant with
 * their IT systems and problem nodes (JSON), the evaluation items of a person on a bill or of a
 * product module (vo.EvaluatesVO as XML, answered from the evaluations stored so far), the
 * submitted evaluations and comments, and the evaluation report pages (HTML computed from the
 * evaluations). Bills are the rows of table "bills" (shared with the search area), MA bills those of
 * "mabills"; seed/bills.json.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillsEndpoints implements IsmServer.Area {

	/** report page type -> usertype of the evaluated users (department: every user, by org) */
	static final String[][] REPORT_TYPES = {{"consultant", "1"}, {"supporter", "2"}, {"developer", "4"}};

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("bills", request -> billList(store, request));
		server.route("bill", request -> bill(store, request.param("billpk")));
		server.route("ma/bills", request -> maBills(store, request));
		server.route("ma/bill", request -> maBill(store, request));
		server.route("ma/itsystems", request -> filterItems(store, request, "itsystems", "tenantcode",
				request.user().getString("serviceagentcode")));
		server.route("ma/probnodes", request -> filterItems(store, request, "probnodes", "itsystem",
				request.param("itsystem")));
		server.route("evaluate/user", request -> evaluates(store, request.user(), "user",
				request.param("targetuserid"), request.param("billid")));
		server.route("evaluate/product", request -> evaluates(store, request.user(), "product", null,
				request.param("moduleid")));
		server.route("evaluate/user/submit", request -> submitEvaluates(store, request.json()));
		server.route("evaluate/product/submit", request -> submitEvaluates(store, request.json()));
		server.route("comment/user", request -> comment(store, "user", request.json()));
		server.route("comment/product", request -> comment(store, "product", request.json()));
		server.route("evaluate/report", request -> report(store, request.user()));
		server.route("evaluate/report/page", request -> reportPage(store, request.user(), request.param("type")));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	static boolean holds(JSONObject row, String keyword, String... fields) {
		for (String field : fields) {
			if (row.getString(field) != null && row.getString(field).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	static Reply envelope(int stateCode, String message, Object result) {
		return Reply.json(new JSONObject().fluentPut("stateCode", stateCode).fluentPut("stateMessage", message)
				.fluentPut("resultValue", result == null ? null : JSON.toJSONString(result)));
	}

	/**
	 * The service bill list: bills holding the keyword, of the scope (datatype "1": submitted by the
	 * user, "2": handled by the user, else all) and state, newest first; loadtype "1" is the page
	 * older than lastservicebillupdatetime, "0" and "2" (refresh) the first page.
	 */
	static Reply billList(Store store, Request request) throws Exception {
		JSONObject user;
		try {
			user = request.user();
		} catch (Request.SessionInvalid e) {
			return envelope(-2, "session invalid", null);
		}
		JSONObject search = request.json();
		String keyword = search.getString("keyword");
		String scope = search.getString("datatype");
		String field = "1".equals(scope) ? "submitter" : "2".equals(scope) ? "handler" : null;
		String cursor = "1".equals(search.getString("loadtype")) ? search.getString("lastservicebillupdatetime") : null;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (store) {
			for (Object value : store.table("bills")) {
				JSONObject row = (JSONObject) value;
				if ((keyword == null || holds(row, keyword, "title", "company", "billNo"))
						&& (field == null || user.getString("pk_user").equals(row.getString(field)))
						&& (search.getString("status") == null || search.getString("status").equals(row.getString("billState")))
						&& (cursor == null || row.getString("updateTime").compareTo(cursor) < 0)) {
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> b.getString("updateTime").compareTo(a.getString("updateTime")));
		List<JSONObject> page = rows.subList(0, Math.min(search.getIntValue("size"), rows.size()));
		return envelope(200, "", new JSONObject().fluentPut("bills", page).fluentPut("total", rows.size())
				.fluentPut("time", now()));
	}

	/** A bill's details as vo.ServiceBill (XML); a bill of the search's rows shows what it has. */
	static Reply bill(Store store, String billPk) {
		JSONObject row = store.find("bills", "pk", billPk);
		if (row == null) {
			return Reply.error(404, "no such bill");
		}
		JSONObject bill = (JSONObject) row.clone();
		bill.putIfAbsent("probNode", row.getString("node"));
		return Reply.xml("serviceBill", bill);
	}

	/**
	 * The MA service bills of the user's tenant: of the IT system (query), problem node, status
	 * and keyword (form), newest first, rows from..to; the first page sets currTime, later pages
	 * count only bills started by then.
	 */
	static Reply maBills(Store store, Request request) {
		JSONObject user = request.user();
		int from = Integer.parseInt(request.param("from"));
		String currTime = from == 0 || blank(request.param("currTime")) ? now() : request.param("currTime");
		String keyword = request.param("keyword");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (store) {
			for (Object value : store.table("mabills")) {
				JSONObject row = (JSONObject) value;
				if (row.getString("tenantcode").equals(user.getString("serviceagentcode"))
						&& (blank(request.param("itsystem")) || request.param("itsystem").equals(row.getString("pk_itsystem")))
						&& (blank(request.param("pk_probnode")) || request.param("pk_probnode").equals(row.getString("pk_probnode")))
						&& (blank(request.param("pk_status")) || request.param("pk_status").equals(row.getString("billstatus")))
						&& (blank(keyword) || holds(row, keyword, "servbill_title", "servbill_no", "servbill_desc"))
						&& row.getString("starttime").compareTo(currTime) <= 0) {
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> b.getString("starttime").compareTo(a.getString("starttime")));
		int to = Math.min(Integer.parseInt(request.param("to")), rows.size());
		return Reply.json(new JSONObject().fluentPut("currTime", currTime).fluentPut("total", rows.size())
				.fluentPut("bills", rows.subList(Math.min(from, to), to)));
	}

	static Reply maBill(Store store, Request request) {
		request.user();
		JSONObject row = store.find("mabills", "pk_servicebill", request.param("billpk"));
		return row == null ? Reply.error(404, "no such bill") : Reply.json(row);
	}

	/** The choices of an MA filter (rows whose field is the value; "0000" or none: all), after "all". */
	static Reply filterItems(Store store, Request request, String table, String field, String value) {
		request.user();
		JSONArray items = new JSONArray();
		items.add(new JSONObject().fluentPut("value", "0000").fluentPut("name", "全部"));
		for (Object row : store.table(table)) {
			if (blank(value) || "0000".equals(value) || value.equals(((JSONObject) row).getString(field))) {
				items.add(new JSONObject().fluentPut("value", ((JSONObject) row).getString("value"))
						.fluentPut("name", ((JSONObject) row).getString("name")));
			}
		}
		return Reply.json(items);
	}

	/** The evaluation that the user gave the target on the bill, or the module, or null. */
	static JSONObject evaluation(Store store, String from, String to, String subject) {
		for (Object value : store.table("evaluations")) {
			JSONObject row = (JSONObject) value;
			if (from.equals(row.getString("frompkofuser")) && (to == null || to.equals(row.getString("topkofuser")))
					&& subject.equals(to == null ? row.getString("pkofmodule") : row.getString("pkofbill"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * vo.EvaluatesVO (XML): the items of the kind ("user": a person on a bill, "product": a module)
	 * with the answers the user gave before, if any; an unknown person is ecode 1.
	 */
	static Reply evaluates(Store store, JSONObject user, String kind, String targetUserId, String subject) {
		JSONObject vo = new JSONObject().fluentPut("frompkofuser", user.getString("pk_user"))
				.fluentPut("fromusertype", user.getString("usertype"));
		if ("user".equals(kind)) {
			JSONObject target = store.find("users", "pk_user", targetUserId);
			if (target == null) {
				return Reply.xml("evaluatesVO", vo.fluentPut("ecode", 1).fluentPut("errormsg", "没有这个用户：" + targetUserId));
			}
			vo.fluentPut("topkofuser", targetUserId).fluentPut("tousername", target.getString("username"))
					.fluentPut("tousertype", target.getString("usertype")).fluentPut("pkofbill", subject);
		} else {
			vo.put("pkofmodule", subject);
		}
		JSONObject given = evaluation(store, user.getString("pk_user"), targetUserId, subject);
		JSONArray datas = new JSONArray();
		for (Object value : store.table("evaluateitems")) {
			JSONObject item = (JSONObject) ((JSONObject) value).clone();
			if (kind.equals(item.getString("stattype"))) {
				for (Object answer : given == null ? new JSONArray() : given.getJSONArray("datas")) {
					if (item.getString("pkofcode").equals(((JSONObject) answer).getString("pkofcode"))) {
						item.put("issatified", ((JSONObject) answer).getString("issatified"));
					}
				}
				datas.add(item);
			}
		}
		vo.fluentPut("datas", datas).fluentPut("hasBeanEvaluated", given != null).fluentPut("ecode", 0);
		if (given != null) {
			vo.put("evaluateddate", given.getString("evaluateddate"));
		}
		return Reply.xml("evaluatesVO", vo);
	}

	/** A submitted vo.EvaluatesVO: kept (a re-evaluation replaces the earlier one) with its date. */
	static Reply submitEvaluates(Store store, JSONObject body) {
		String to = body.getString("topkofuser");
		String subject = to == null ? body.getString("pkofmodule") : body.getString("pkofbill");
		synchronized (store) {
			store.table("evaluations").remove(evaluation(store, body.getString("frompkofuser"), to, subject));
			store.table("evaluations").add(body.fluentPut("evaluateddate", now()));
		}
		return Reply.text("ok");
	}

	/** A comment on an evaluation (vo.UserCommentVO or vo.ProductCommentVO), kept in "evaluatecomments". */
	static Reply comment(Store store, String kind, JSONObject body) {
		if (blank(body.getString("content"))) {
			return Reply.error(400, "评论内容不能为空");
		}
		store.table("evaluatecomments").add(body.fluentPut("kind", kind).fluentPut("time", now()));
		return Reply.text("ok");
	}

	/** The user's evaluations given and received. */
	static Reply report(Store store, JSONObject user) {
		int given = 0;
		int received = 0;
		for (Object value : store.table("evaluations")) {
			given += user.getString("pk_user").equals(((JSONObject) value).getString("frompkofuser")) ? 1 : 0;
			received += user.getString("pk_user").equals(((JSONObject) value).getString("topkofuser")) ? 1 : 0;
		}
		return Reply.json(new JSONObject().fluentPut("given", given).fluentPut("received", received));
	}

	/**
	 * A report page: per evaluated person of the type (per organisation for "department"), how
	 * many answers were satisfied and unsatisfied.
	 */
	static Reply reportPage(Store store, JSONObject user, String type) {
		String usertype = null;
		for (String[] each : REPORT_TYPES) {
			usertype = each[0].equals(type) ? each[1] : usertype;
		}
		if (usertype == null && !"department".equals(type)) {
			return Reply.error(404, "no such report");
		}
		JSONObject counts = new JSONObject(true);
		for (Object value : store.table("evaluations")) {
			JSONObject target = store.find("users", "pk_user", ((JSONObject) value).getString("topkofuser"));
			if (target != null && (usertype == null || usertype.equals(target.getString("usertype")))) {
				String name = target.getString(usertype == null ? "serviceagentname" : "username");
				int[] count = (int[]) counts.computeIfAbsent(name, key -> new int[2]);
				for (Object answer : ((JSONObject) value).getJSONArray("datas")) {
					String satisfied = ((JSONObject) answer).getString("issatified");
					count["1".equals(satisfied) ? 0 : 1] += blank(satisfied) ? 0 : 1;
				}
			}
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + type
				+ "</title></head><body><table><tr><th></th><th>满意</th><th>不满意</th></tr>");
		for (String name : counts.keySet()) {
			int[] count = (int[]) counts.get(name);
			html.append("<tr><td>").append(name).append("</td><td>").append(count[0]).append("</td><td>")
					.append(count[1]).append("</td></tr>");
		}
		return Reply.html(html.append("</table></body></html>").toString());
	}
}
