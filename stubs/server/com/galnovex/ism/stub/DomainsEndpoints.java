/*
 * Stand-in ISM server, domains, dynamics and people area: a domain's details, icon and follow, its
 * followers, questions, dynamics and related (parent or child) domains, the domains a person
 * follows, domain and user search, a person's details, follow, followers and followed persons, and
 * the community feed. Domains are the rows of table "domains" (seed/domains.json), follows the rows
 * of "domainfollows" and "userfollows"; a follow turns the row over, so later counts and lists
 * change. Questions are the rows of "asks" (with the domains in "domainids"), "answers" and
 * "askfollows"; a dynamic is an ask or an answer, so new ones show in the feeds as they come.
 * Lists answer a page of the body's vo.CommonSearchVO: {"datas": rows, "total": n, "loadtime": t}.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class DomainsEndpoints implements IsmServer.Area {

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		route(server, "domain", request -> domainInfo(store, request, false));
		route(server, "domain/icon", request -> {
			JSONObject row = store.find("domains", "pkofdomain", request.param("domainid"));
			return row == null || row.getString("picture") == null ? Reply.error(404, "没有图标")
					: Reply.bytes("image/png", Base64.getDecoder().decode(row.getString("picture")));
		});
		route(server, "domain/follow", request -> domainInfo(store, request, true));
		route(server, "domain/followers", request -> domainFollowers(store, request));
		route(server, "domain/followers/more", request -> domainFollowers(store, request));
		route(server, "domain/questions", request -> domainQuestions(store, request));
		route(server, "domain/questions/more", request -> domainQuestions(store, request));
		route(server, "domain/dynamics", request -> page(request, dynamics(store,
				dynamic -> inDomain(dynamic.getJSONObject("ask"), request.param("domainid")))));
		route(server, "domain/dynamics/more", request -> page(request, dynamics(store,
				dynamic -> inDomain(dynamic.getJSONObject("ask"), request.param("domainid")))));
		route(server, "domains/followed", request -> followedDomains(store, request));
		route(server, "domains/followed/more", request -> followedDomains(store, request));
		route(server, "domains/related", request -> relatedDomains(store, request));
		route(server, "domains/related/more", request -> relatedDomains(store, request));
		route(server, "domains/search", request -> {
			String keyword = request.json().getString("keyword");
			return page(request, domains(store, domain -> contains(domain.getString("domainname"), keyword)));
		});
		route(server, "users/search", request -> {
			String keyword = request.json().getString("keyword");
			return page(request, users(store, user -> contains(user.getString("username"), keyword)));
		});
		route(server, "person/info", request -> personInfo(store, request));
		route(server, "person/follow", request -> Reply.json(new JSONObject().fluentPut("isfollowed",
				follow(store, "userfollows", "pkofuser", request.param("personid"), request.user()) != null ? 1 : 0)));
		route(server, "person/followers", request -> persons(store, request, "pkofuser", "pk_user"));
		route(server, "person/followers/more", request -> persons(store, request, "pkofuser", "pk_user"));
		route(server, "person/following", request -> persons(store, request, "pk_user", "pkofuser"));
		route(server, "person/following/more", request -> persons(store, request, "pk_user", "pkofuser"));
		route(server, "dynamics/community", request -> feed(store, request.user().getString("pk_user"), request));
		route(server, "dynamics/community/more", request -> feed(store, request.user().getString("pk_user"), request));
		route(server, "dynamics", request -> feed(store, request.user().getString("pk_user"), request));
		route(server, "dynamics/more", request -> feed(store, request.user().getString("pk_user"), request));
	}

	/** Endpoints read several tables: each answers with the store to itself. */
	static void route(IsmServer server, String path, IsmServer.Endpoint endpoint) {
		server.route(path, request -> {
			synchronized (server.store) {
				return endpoint.handle(request);
			}
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** The rows of a table that pass the test, in table order. */
	static List<JSONObject> where(Store store, String table, Predicate<JSONObject> test) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : store.table(table)) {
			if (test.test((JSONObject) row)) {
				rows.add((JSONObject) row);
			}
		}
		return rows;
	}

	static int count(Store store, String table, String field, Object value) {
		return where(store, table, row -> String.valueOf(value).equals(row.getString(field))).size();
	}

	/** A blank keyword matches everything. */
	static boolean contains(String text, String keyword) {
		return keyword == null || keyword.trim().isEmpty() || text != null && text.contains(keyword.trim());
	}

	/**
	 * The page the body's vo.CommonSearchVO asks for (index, size): rows newer than its loadtime
	 * (the time of the first page) are left out, so a load-more goes on where the first page was.
	 */
	static Reply page(Request request, List<JSONObject> rows) throws Exception {
		JSONObject search = request.json();
		String loadtime = search.getString("loadtime");
		if (loadtime != null) {
			rows.removeIf(row -> row.getString("time") != null && row.getString("time").compareTo(loadtime) > 0);
		}
		int from = Math.min(search.getIntValue("index"), rows.size());
		int to = Math.min(from + search.getIntValue("size"), rows.size());
		return Reply.json(new JSONObject().fluentPut("datas", rows.subList(from, to))
				.fluentPut("total", rows.size()).fluentPut("loadtime", now()));
	}

	/**
	 * Turns the user's follow of a domain or person over (table "domainfollows" or "userfollows",
	 * field = the followed one's key): the new follow row, or null when it was removed.
	 */
	static JSONObject follow(Store store, String table, String field, String followed, JSONObject user) {
		String pkUser = user.getString("pk_user");
		List<JSONObject> rows = where(store, table,
				row -> pkUser.equals(row.getString("pk_user")) && followed.equals(row.getString(field)));
		if (!rows.isEmpty()) {
			store.table(table).removeAll(rows);
			return null;
		}
		JSONObject row = new JSONObject().fluentPut("pk_user", pkUser).fluentPut(field, followed)
				.fluentPut("time", now());
		store.table(table).add(row);
		return row;
	}

	/**
	 * vo.DomainVO of "domainid" for the user: of "userid" (the details are asked for without the
	 * session), or of the session when following (the follow is turned over first).
	 */
	static Reply domainInfo(Store store, Request request, boolean follow) {
		JSONObject row = store.find("domains", "pkofdomain", request.param("domainid"));
		if (row == null) {
			return Reply.error(404, "没有这个领域");
		}
		if (follow) {
			follow(store, "domainfollows", "pkofdomain", row.getString("pkofdomain"), request.user());
		}
		return Reply.json(domain(store, row, follow ? request.user().getString("pk_user") : request.param("userid")));
	}

	/** vo.DomainVO of a row, with its counts, its parent's name and whether the user follows it. */
	static JSONObject domain(Store store, JSONObject row, String pkUser) {
		String pk = row.getString("pkofdomain");
		JSONObject parent = store.find("domains", "pkofdomain", row.getString("parentdomain"));
		return ((JSONObject) row.clone()).fluentPut("countoffollower", count(store, "domainfollows", "pkofdomain", pk))
				.fluentPut("countofasks", where(store, "asks", ask -> inDomain(ask, pk)).size())
				.fluentPut("parentname", parent == null ? null : parent.getString("domainname"))
				.fluentPut("isfollowed", where(store, "domainfollows", follow -> pk.equals(follow.getString("pkofdomain"))
						&& String.valueOf(pkUser).equals(follow.getString("pk_user"))).size());
	}

	static List<JSONObject> domains(Store store, Predicate<JSONObject> test) {
		List<JSONObject> domains = new ArrayList<JSONObject>();
		for (JSONObject row : where(store, "domains", test)) {
			domains.add(domain(store, row, null));
		}
		return domains;
	}

	static boolean inDomain(JSONObject ask, String pkofdomain) {
		return ask.getJSONArray("domainids") != null && ask.getJSONArray("domainids").contains(pkofdomain);
	}

	static List<JSONObject> users(Store store, Predicate<JSONObject> test) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject row : where(store, "users", test)) {
			users.add(RegisterEndpoints.shown(row));
		}
		return users;
	}

	static Reply domainFollowers(Store store, Request request) throws Exception {
		String pk = request.param("domainid");
		return page(request, users(store, user -> where(store, "domainfollows", follow -> pk.equals(
				follow.getString("pkofdomain")) && user.getString("pk_user").equals(follow.getString("pk_user"))).size() > 0));
	}

	/** vo.DomainAskVO of the domain's questions, newest first. */
	static Reply domainQuestions(Store store, Request request) throws Exception {
		List<JSONObject> asks = new ArrayList<JSONObject>();
		for (JSONObject ask : where(store, "asks", ask -> inDomain(ask, request.param("domainid")))) {
			asks.add(new JSONObject().fluentPut("pkofask", ask.getString("pkofask"))
					.fluentPut("asktitle", ask.getString("asktitle")).fluentPut("time", ask.getString("asktime"))
					.fluentPut("countofanswered", count(store, "answers", "pkofask", ask.getString("pkofask")))
					.fluentPut("countoffollower", count(store, "askfollows", "pkofask", ask.getString("pkofask"))));
		}
		asks.sort(Comparator.comparing((JSONObject ask) -> ask.getString("time")).reversed());
		return page(request, asks);
	}

	/** The domains the person of "personid" follows, in the order followed. */
	static Reply followedDomains(Store store, Request request) throws Exception {
		String person = request.param("personid");
		return page(request, domains(store, domain -> where(store, "domainfollows", follow -> person.equals(
				follow.getString("pk_user")) && domain.getString("pkofdomain").equals(follow.getString("pkofdomain"))).size() > 0));
	}

	/** relationtype 1: the domain's parent; 2: its children. */
	static Reply relatedDomains(Store store, Request request) throws Exception {
		JSONObject row = store.find("domains", "pkofdomain", request.param("domainid"));
		return page(request, "1".equals(request.param("relationtype"))
				? domains(store, domain -> domain.getString("pkofdomain").equals(row.getString("parentdomain")))
				: domains(store, domain -> row.getString("pkofdomain").equals(domain.getString("parentdomain"))));
	}

	/** The persons on one side of the person's follows: field = the person's side, other = theirs. */
	static Reply persons(Store store, Request request, String field, String other) throws Exception {
		String person = request.param("personid");
		return page(request, users(store, user -> where(store, "userfollows", follow -> person.equals(
				follow.getString(field)) && user.getString("pk_user").equals(follow.getString(other))).size() > 0));
	}

	/** vo.Userinfo: the person, whether the user of "userid" follows them, and their counts. */
	static Reply personInfo(Store store, Request request) {
		String person = request.param("personid");
		String pkUser = String.valueOf(request.param("userid"));
		JSONObject user = store.find("users", "pk_user", person);
		if (user == null) {
			return Reply.error(404, "没有这个用户");
		}
		return Reply.json(new JSONObject().fluentPut("user", RegisterEndpoints.shown(user))
				.fluentPut("isfollowed", where(store, "userfollows", follow -> person.equals(follow.getString("pkofuser"))
						&& pkUser.equals(follow.getString("pk_user"))).size())
				.fluentPut("countoffollowers", count(store, "userfollows", "pkofuser", person))
				.fluentPut("countoffollowingusers", count(store, "userfollows", "pk_user", person))
				.fluentPut("countoffolloweddomains", count(store, "domainfollows", "pk_user", person))
				.fluentPut("countoffollowedasks", count(store, "askfollows", "pk_user", person))
				.fluentPut("countofasked", count(store, "asks", "pkofuser", person))
				.fluentPut("countofanswered", where(store, "asks", ask -> where(store, "answers", answer -> person.equals(
						answer.getString("pk_user")) && ask.getString("pkofask").equals(answer.getString("pkofask"))).size() > 0).size()));
	}

	/**
	 * vo.DynamicVO of every ask (type 1, by its asker) and answer (type 2, by who answered) that
	 * passes the test, newest first.
	 */
	static List<JSONObject> dynamics(Store store, Predicate<JSONObject> test) {
		List<JSONObject> dynamics = new ArrayList<JSONObject>();
		for (Object row : store.table("asks")) {
			JSONObject ask = (JSONObject) row;
			dynamics.add(new JSONObject().fluentPut("pkofdynamic", ask.getString("pkofask")).fluentPut("type", 1)
					.fluentPut("time", ask.getString("asktime")).fluentPut("ask", ask)
					.fluentPut("user", store.find("users", "pk_user", ask.getString("pkofuser"))));
		}
		for (Object row : store.table("answers")) {
			JSONObject answer = (JSONObject) row;
			dynamics.add(new JSONObject().fluentPut("pkofdynamic", answer.getString("pkofanswer")).fluentPut("type", 2)
					.fluentPut("time", answer.getString("answertime")).fluentPut("answer", answer)
					.fluentPut("ask", store.find("asks", "pkofask", answer.getString("pkofask")))
					.fluentPut("user", store.find("users", "pk_user", answer.getString("pk_user"))));
		}
		dynamics.removeIf(dynamic -> dynamic.get("user") == null || dynamic.get("ask") == null || !test.test(dynamic));
		for (JSONObject dynamic : dynamics) {
			dynamic.put("user", RegisterEndpoints.shown(dynamic.getJSONObject("user")));
		}
		dynamics.sort(Comparator.comparing((JSONObject dynamic) -> dynamic.getString("time")).reversed());
		return dynamics;
	}

	/**
	 * The user's feed: dynamics of the persons and in the domains the user follows, whose question
	 * holds the keyword of the body.
	 */
	static Reply feed(Store store, String pkUser, Request request) throws Exception {
		String keyword = request.json().getString("keyword");
		return page(request, dynamics(store, dynamic -> contains(dynamic.getJSONObject("ask").getString("asktitle"), keyword)
				&& (where(store, "userfollows", follow -> pkUser.equals(follow.getString("pk_user"))
						&& dynamic.getJSONObject("user").getString("pk_user").equals(follow.getString("pkofuser"))).size() > 0
				|| where(store, "domainfollows", follow -> pkUser.equals(follow.getString("pk_user"))
						&& inDomain(dynamic.getJSONObject("ask"), follow.getString("pkofdomain"))).size() > 0)));
	}
}
