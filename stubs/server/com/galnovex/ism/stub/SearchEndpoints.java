/*
 * Stand-in ISM server, search and knowledge area: keyword suggestions (table "keywords"), the
 * global search of bills and knowledge articles by keyword and filters (SearchVO; bills as XML,
 * knowledge as JSON), the knowledge search list and the bill query list (first page, pull refresh
 * and load more by time), and each article as an HTML page. Bills are the rows of table "bills"
 * (shared with the bills area), articles those of "knowledge" (seed/search.json); lists are newest
 * first by update time.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchEndpoints implements IsmServer.Area {

	/** bills/query parameter -> bill field; the app sends these values URL-encoded once more */
	static final String[][] BILL_PARAMS = {
		{"identifyno", "identifyno"}, {"param_problemnode", "node"}, {"param_state", "state"},
		{"param_ncversion", "ncversion"}, {"param_dbversion", "dbversion"},
		{"param_eventtype", "eventType"}, {"param_urgency", "urgency"},
	};

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("keywords/suggest", request -> suggest(store, request.user(), request.param("keyword")));
		server.route("bills/search", request -> billSearch(store, request, false));
		server.route("bills/search/more", request -> billSearch(store, request, true));
		server.route("knowledge/list", request -> knowledgeSearch(store, request, false));
		server.route("knowledge/list/more", request -> knowledgeSearch(store, request, true));
		server.route("knowledge/search/init", request -> knowledgeList(store, request, "init"));
		server.route("knowledge/search", request -> knowledgeList(store, request, "refresh"));
		server.route("knowledge/search/more", request -> knowledgeList(store, request, "more"));
		server.route("bills/query", request -> billList(store, request, "init"));
		server.route("bills/query/refresh", request -> billList(store, request, "refresh"));
		server.route("bills/query/more", request -> billList(store, request, "more"));
		server.route("knowledge", request -> article(store, request.param("knowledgeid")));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** A request that names its user (by a field) instead of sending the token: that user must be signed in. */
	static void signedIn(Store store, String field, String value) {
		JSONObject user = store.find("users", field, value);
		if (user == null || !store.hasSession(user)) {
			throw new Request.SessionInvalid();
		}
	}

	static String decode(String value) throws Exception {
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	/** Rows of the table whose title holds the keyword and whose fields equal the filters (empty: any), newest first. */
	static List<JSONObject> rows(Store store, String table, String timeField, String keyword, String... filters) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (store) {
			for (Object value : store.table(table)) {
				JSONObject row = (JSONObject) value;
				boolean match = keyword == null || row.getString("title").toLowerCase(Locale.ROOT)
						.contains(keyword.trim().toLowerCase(Locale.ROOT));
				for (int i = 0; i + 1 < filters.length; i += 2) {
					String filter = filters[i + 1];
					match &= filter == null || filter.isEmpty() || filter.equals(row.getString(filters[i]));
				}
				if (match) {
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> b.getString(timeField).compareTo(a.getString(timeField)));
		return rows;
	}

	/** The rows before (older) or after (newer) a time; a null time holds every row. */
	static List<JSONObject> since(List<JSONObject> rows, String timeField, String time, boolean newer) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			int order = time == null ? 0 : row.getString(timeField).compareTo(time);
			if (time == null || (newer ? order > 0 : order < 0)) {
				result.add(row);
			}
		}
		return result;
	}

	static <T> List<T> page(List<T> rows, int index, int size) {
		return rows.subList(Math.min(index, rows.size()), Math.min(index + size, rows.size()));
	}

	/** vo.KeyWordVO rows holding the typed text, most searched first. */
	static Reply suggest(Store store, JSONObject user, String keyword) {
		List<JSONObject> keywords = new ArrayList<JSONObject>();
		for (Object row : store.table("keywords")) {
			if (((JSONObject) row).getString("keyword").contains(keyword)) {
				keywords.add((JSONObject) row);
			}
		}
		keywords.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
		return Reply.json(page(keywords, 0, 10));
	}

	/** A bill or an article as a result row (vo.BillResultVO, vo.KnowledgeResultVO). */
	static JSONObject resultRow(JSONObject row, String timeField) {
		return new JSONObject().fluentPut("pk", row.getString("pk")).fluentPut("title", row.getString("title"))
				.fluentPut("updatetime", row.getString(timeField)).fluentPut("ts", row.getString(timeField))
				.fluentPut("numberofsatisfied", row.getString("numberofsatisfied"));
	}

	/**
	 * vo.BillResultInfo as XML for a vo.SearchVO in XML: bills whose title holds keyWord, of the
	 * problem node and state; the next page (index, size) counts only bills no newer than loadTime.
	 */
	static Reply billSearch(Store store, Request request, boolean more) throws Exception {
		signedIn(store, "userid", request.param("loginname"));
		JSONObject search = request.json();
		JSONObject bill = search.getJSONObject("billSearchVO");
		List<JSONObject> rows = rows(store, "bills", "updateTime", search.getString("keyWord"),
				"node", bill.getString("problemNode"), "state", bill.getString("status"));
		String loadTime = more ? bill.getString("loadTime") : now();
		List<JSONObject> shown = more ? since(rows, "updateTime", loadTime + "\uffff", false) : rows;
		JSONArray billList = new JSONArray();
		for (JSONObject row : page(shown, more ? bill.getIntValue("index") : 0, bill.getIntValue("size"))) {
			billList.add(resultRow(row, "updateTime"));
		}
		return Reply.xml("billResultInfo", new JSONObject().fluentPut("total", rows.size())
				.fluentPut("billList", billList).fluentPut("loadTime", loadTime));
	}

	/** vo.KnowledgeResultInfo for a vo.SearchVO in JSON: the same for articles of a domain. */
	static Reply knowledgeSearch(Store store, Request request, boolean more) throws Exception {
		signedIn(store, "pk_user", request.param("userid"));
		JSONObject search = request.json();
		JSONObject knowledge = search.getJSONObject("knowledgeSearchVO");
		List<JSONObject> rows = rows(store, "knowledge", "updatetime", search.getString("keyWord"),
				"domainKey", knowledge.getString("domainKey"));
		String loadTime = more ? knowledge.getString("loadTime") : now();
		List<JSONObject> shown = more ? since(rows, "updatetime", loadTime + "\uffff", false) : rows;
		JSONArray knowledgeList = new JSONArray();
		for (JSONObject row : page(shown, more ? knowledge.getIntValue("index") : 0, knowledge.getIntValue("size"))) {
			knowledgeList.add(resultRow(row, "updatetime"));
		}
		return Reply.json(new JSONObject().fluentPut("total", rows.size())
				.fluentPut("knowledgeList", knowledgeList).fluentPut("loadTime", loadTime));
	}

	/**
	 * The knowledge search list (vo.KnowledgeQueryParamVO as parameters): the first initLoadCount
	 * articles, every article newer than refreshTime, or eachLoadCount older than lastItemCreateTime.
	 */
	static Reply knowledgeList(Store store, Request request, String load) throws Exception {
		request.user();
		List<JSONObject> rows = rows(store, "knowledge", "updatetime", decode(request.param("param_keyword")));
		List<JSONObject> shown = load.equals("init") ? page(rows, 0, Integer.parseInt(request.param("initLoadCount")))
				: load.equals("refresh") ? since(rows, "updatetime", request.param("refreshTime"), true)
				: page(since(rows, "updatetime", request.param("lastItemCreateTime"), false), 0,
						Integer.parseInt(request.param("eachLoadCount")));
		JSONArray knowledgeList = new JSONArray();
		for (JSONObject row : shown) {
			knowledgeList.add(resultRow(row, "updatetime"));
		}
		return Reply.json(new JSONObject().fluentPut("total", rows.size())
				.fluentPut("knowledgeList", knowledgeList).fluentPut("loadTime", now()));
	}

	/**
	 * The bill query list (vo.BillQueryParamVO as parameters) as vo.HomeInfo: bills matching every
	 * given filter, paged like the knowledge list; time is this reply's time (the next refreshTime).
	 */
	static Reply billList(Store store, Request request, String load) throws Exception {
		request.user();
		String[] filters = new String[BILL_PARAMS.length * 2];
		for (int i = 0; i < BILL_PARAMS.length; i++) {
			filters[2 * i] = BILL_PARAMS[i][1];
			filters[2 * i + 1] = decode(request.param(BILL_PARAMS[i][0]));
		}
		List<JSONObject> rows = rows(store, "bills", "updateTime", decode(request.param("param_keyword")), filters);
		List<JSONObject> shown = load.equals("init") ? page(rows, 0, Integer.parseInt(request.param("initLoadCount")))
				: load.equals("refresh") ? since(rows, "updateTime", request.param("refreshTime"), true)
				: page(since(rows, "updateTime", request.param("lastBillCreateTime"), false), 0,
						Integer.parseInt(request.param("eachLoadCount")));
		return Reply.json(new JSONObject().fluentPut("bills", shown).fluentPut("total", rows.size())
				.fluentPut("time", now()));
	}

	/** An article as an HTML page. */
	static Reply article(Store store, String knowledgeId) {
		JSONObject row = store.find("knowledge", "pk", knowledgeId);
		if (row == null) {
			return Reply.error(404, "no such article");
		}
		return Reply.html("<html><head><meta charset=\"UTF-8\"><title>" + row.getString("title")
				+ "</title></head><body><h1>" + row.getString("title") + "</h1><p>" + row.getString("updatetime")
				+ "</p>" + row.getString("content") + "</body></html>");
	}
}
