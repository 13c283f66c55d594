/*
 * Stand-in ISM server, questions area: a question with its answers (viewing counts it, following
 * switches), answers (written, their detail, approval / unapproval / helpful once each), comments
 * and replies (posted, approval and helpful switch), a person's asked, followed and answered
 * questions, and uploaded pictures. Rows of seed/questions.json: "asks", "askfollows",
 * "answers", "answeractions", "comments", "commentactions", "pictures"; people are the "users" of
 * the sign-in seed. Lists are newest first; a first page sets loadtime, later pages (index = rows
 * held) keep to the rows of that time.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class QuestionEndpoints implements IsmServer.Area {

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("question", request -> question(store, request));
		server.route("question/answers/more", request -> Reply.json(answerPage(store, request,
				request.param("askpk"))));
		server.route("question/follow", request -> follow(store, request.user(), request.param("askpk")));
		server.route("answer/add", request -> addAnswer(store, request.user(), request.json()));
		server.route("pic/upload", request -> upload(store, request));
		server.route("pic", request -> picture(store, request.param("id")));
		server.route("answer", request -> answer(store, request.param("answerid"), request.param("userid")));
		for (String action : new String[] { "approval", "unapproval", "helpful" }) {
			server.route("answer/" + action, request -> answerAction(store, request.user(),
					request.param("answerid"), action));
		}
		server.route("answer/comments", request -> comments(store, request, true));
		server.route("answer/comments/more", request -> comments(store, request, false));
		server.route("answer/replies", request -> thread(store, request.param("answerid")));
		server.route("comment/add", request -> addComment(store, request.user(), request.json()));
		server.route("comment/approval", request -> commentAction(store, request.user(),
				request.param("commentpk"), "approval"));
		server.route("comment/helpful", request -> commentAction(store, request.user(),
				request.param("commentpk"), "helpful"));
		server.route("questions/asked", request -> personQuestions(store, request, "asked"));
		server.route("questions/asked/more", request -> personQuestions(store, request, "asked"));
		server.route("questions/following", request -> personQuestions(store, request, "following"));
		server.route("questions/following/more", request -> personQuestions(store, request, "following"));
		server.route("questions/answered", request -> answered(store, request));
		server.route("questions/answered/more", request -> answered(store, request));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String base(Request request) {
		return "http://" + request.header("Host");
	}

	/** The paging of a list request (CommonSearchVO: index, size, loadtime), none for a GET. */
	static JSONObject paging(Request request) throws Exception {
		return request.body.trim().isEmpty() ? new JSONObject() : request.json();
	}

	/**
	 * A page of the rows that pass, newest first by the time field: rows from index, size of them,
	 * none newer than the first page's loadtime.
	 */
	static List<JSONObject> page(Store store, String table, Predicate<JSONObject> filter,
			String timeField, JSONObject paging) {
		String loadtime = paging.getString("loadtime");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : store.table(table)) {
			JSONObject r = (JSONObject) row;
			if (filter.test(r) && (loadtime == null || r.getString(timeField).compareTo(loadtime) <= 0)) {
				rows.add(r);
			}
		}
		rows.sort(Comparator.comparing((JSONObject r) -> r.getString(timeField)).reversed());
		int from = Math.min(paging.getIntValue("index"), rows.size());
		int size = paging.containsKey("size") ? paging.getIntValue("size") : 10;
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	static int count(Store store, String table, String field, Object value, String action) {
		int n = 0;
		for (Object row : store.table(table)) {
			JSONObject r = (JSONObject) row;
			if (String.valueOf(value).equals(r.getString(field))
					&& (action == null || action.equals(r.getString("action")))) {
				n++;
			}
		}
		return n;
	}

	static JSONObject findBy(Store store, String table, String field, Object value, String user,
			String action) {
		for (Object row : store.table(table)) {
			JSONObject r = (JSONObject) row;
			if (String.valueOf(value).equals(r.getString(field)) && user.equals(r.getString("pk_user"))
					&& (action == null || action.equals(r.getString("action")))) {
				return r;
			}
		}
		return null;
	}

	static String userName(Store store, String pkUser) {
		JSONObject user = pkUser == null ? null : store.find("users", "pk_user", pkUser);
		return user == null ? null : user.getString("username");
	}

	/** vo.AskInfoVO of a question for the user: its counts and whether the user follows it. */
	static JSONObject ask(Store store, JSONObject question, String pkUser, String base) {
		JSONObject ask = (JSONObject) question.clone();
		ask.put("askcontent", question.getString("askcontent").replace("\"/ism/", "\"" + base + "/ism/"));
		JSONArray domains = new JSONArray();
		for (Object domainId : question.getJSONArray("domainids")) {
			JSONObject domain = store.find("domains", "pkofdomain", domainId);
			domains.add(new JSONObject().fluentPut("pkofdomain", domainId).fluentPut("domainname",
					domain == null ? null : domain.getString("domainname")));
		}
		ask.put("domains", domains);
		ask.put("countofanswered", count(store, "answers", "pkofask", question.get("pkofask"), null));
		ask.put("countoffollowed", count(store, "askfollows", "pkofask", question.get("pkofask"), null));
		ask.put("isfollowed", findBy(store, "askfollows", "pkofask", question.get("pkofask"),
				pkUser, null) != null ? 1 : 0);
		return ask;
	}

	/** vo.AnswerVO of an answer row for the user. */
	static JSONObject answerVO(Store store, JSONObject row, String pkUser) {
		String pk = row.getString("pkofanswer");
		JSONObject vo = (JSONObject) row.clone();
		vo.put("user", new JSONObject().fluentPut("pk_user", row.getString("pk_user"))
				.fluentPut("username", userName(store, row.getString("pk_user"))));
		vo.put("countofapproval", count(store, "answeractions", "pkofanswer", pk, "approval"));
		vo.put("countofunapproval", count(store, "answeractions", "pkofanswer", pk, "unapproval"));
		vo.put("countofhelpful", count(store, "answeractions", "pkofanswer", pk, "helpful"));
		vo.put("countofcomment", count(store, "comments", "pkanswer", pk, null));
		for (String action : new String[] { "approval", "unapproval", "helpful" }) {
			vo.put("is" + action, pkUser != null
					&& findBy(store, "answeractions", "pkofanswer", pk, pkUser, action) != null ? 1 : 0);
		}
		return vo;
	}

	/** vo.CommonSearchResultInfo: a page of a question's answers and its loadtime. */
	static JSONObject answerPage(Store store, Request request, String askPk) throws Exception {
		JSONObject paging = paging(request);
		String pkUser = request.user().getString("pk_user");
		JSONArray datas = new JSONArray();
		for (JSONObject row : page(store, "answers", r -> askPk.equals(r.getString("pkofask")),
				"answertime", paging)) {
			datas.add(answerVO(store, row, pkUser));
		}
		return new JSONObject().fluentPut("datas", datas).fluentPut("loadtime",
				paging.containsKey("loadtime") ? paging.getString("loadtime") : now());
	}

	/** vo.AskResultInfo: the question (viewed once more) and its first answers. */
	static Reply question(Store store, Request request) throws Exception {
		JSONObject question = store.find("asks", "pkofask", request.param("askpk"));
		if (question == null) {
			return Reply.error(404, "问题不存在");
		}
		question.put("countofviewed", question.getIntValue("countofviewed") + 1);
		return Reply.json(new JSONObject().fluentPut("ask", ask(store, question,
				request.user().getString("pk_user"), base(request))).fluentPut("answerinfo",
				answerPage(store, request, question.getString("pkofask"))));
	}

	/** Follows the question or, when followed, stops: the new state and count. */
	static Reply follow(Store store, JSONObject user, String askPk) {
		if (store.find("asks", "pkofask", askPk) == null) {
			return Reply.error(404, "问题不存在");
		}
		String pkUser = user.getString("pk_user");
		JSONObject row = findBy(store, "askfollows", "pkofask", askPk, pkUser, null);
		if (row != null) {
			store.table("askfollows").remove(row);
		} else {
			store.table("askfollows").add(new JSONObject().fluentPut("pkofask", askPk)
					.fluentPut("pk_user", pkUser));
		}
		return Reply.json(new JSONObject().fluentPut("isfollowed", row == null ? 1 : 0)
				.fluentPut("countoffollowed", count(store, "askfollows", "pkofask", askPk, null)));
	}

	/** Body vo.AnswerVO (content, pkofask): the new answer as XML; content with no text or picture is turned down in plain text. */
	static Reply addAnswer(Store store, JSONObject user, JSONObject answer) {
		if (store.find("asks", "pkofask", answer.getString("pkofask")) == null) {
			return Reply.text("问题不存在");
		}
		String content = answer.getString("content");
		if (content == null || content.replaceAll("<(?!img)[^>]*>", "").replace("&nbsp;", " ")
				.replace('\u00a0', ' ').trim().isEmpty()) {
			return Reply.text("回答内容不能为空");
		}
		JSONObject row = new JSONObject().fluentPut("pkofanswer", "a" + (5001 + store.table("answers").size()))
				.fluentPut("pkofask", answer.getString("pkofask")).fluentPut("pk_user", user.getString("pk_user"))
				.fluentPut("answertime", now()).fluentPut("content", answer.getString("content"));
		store.table("answers").add(row);
		JSONObject vo = answerVO(store, row, user.getString("pk_user"));
		vo.remove("user");
		return Reply.xml("answerVO", vo);
	}

	/** A multipart upload (field "file"): kept in "pictures"; vo.UploadPicResultVO with its addresses. */
	static Reply upload(Store store, Request request) {
		request.user();
		String raw = new String(request.bytes, StandardCharsets.ISO_8859_1);
		String type = request.header("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		int part = raw.indexOf("name=\"file\"");
		if (part < 0) {
			return Reply.error(400, "没有上传文件");
		}
		int start = raw.indexOf("\r\n\r\n", part) + 4;
		byte[] data = raw.substring(start, raw.indexOf("\r\n" + boundary, start))
				.getBytes(StandardCharsets.ISO_8859_1);
		String id = "pic" + (1 + store.table("pictures").size());
		store.table("pictures").add(new JSONObject().fluentPut("id", id).fluentPut("type", "image/jpeg")
				.fluentPut("data", Base64.getEncoder().encodeToString(data)));
		String url = base(request) + "/ism/pic?id=" + id;
		return Reply.xml("uploadPicResultVO", new JSONObject().fluentPut("compressurl", url + "&size=compress")
				.fluentPut("originalurl", url));
	}

	static Reply picture(Store store, String id) {
		JSONObject picture = store.find("pictures", "id", id);
		return picture == null ? Reply.error(404, "图片不存在") : Reply.bytes(picture.getString("type"),
				Base64.getDecoder().decode(picture.getString("data")));
	}

	/** vo.AnswerDetailVO for the user of the userid parameter (the screen sends no token). */
	static Reply answer(Store store, String answerId, String pkUser) {
		JSONObject row = store.find("answers", "pkofanswer", answerId);
		return row == null ? Reply.error(404, "回答不存在") : Reply.json(answerVO(store, row, pkUser));
	}

	/** Approval, unapproval or helpful, once per user: the answer's new count. */
	static Reply answerAction(Store store, JSONObject user, String answerId, String action) {
		if (store.find("answers", "pkofanswer", answerId) == null) {
			return Reply.error(404, "回答不存在");
		}
		if (findBy(store, "answeractions", "pkofanswer", answerId, user.getString("pk_user"), action) == null) {
			store.table("answeractions").add(new JSONObject().fluentPut("pkofanswer", answerId)
					.fluentPut("pk_user", user.getString("pk_user")).fluentPut("action", action));
		}
		return Reply.json(new JSONObject().fluentPut("count", count(store, "answeractions", "pkofanswer",
				answerId, action)));
	}

	/** vo.CommentVO of a comment row for the user. */
	static JSONObject commentVO(Store store, JSONObject row, String pkUser) {
		String pk = row.getString("pkcomment");
		JSONObject vo = (JSONObject) row.clone();
		vo.put("username", userName(store, row.getString("pkuser")));
		vo.put("replyusername", userName(store, row.getString("pkreplyuser")));
		vo.put("countofapproval", count(store, "commentactions", "pkcomment", pk, "approval"));
		vo.put("isapproval", findBy(store, "commentactions", "pkcomment", pk, pkUser, "approval") != null ? 1 : 0);
		vo.put("ishelpful", count(store, "commentactions", "pkcomment", pk, "helpful") > 0 ? 1 : 0);
		return vo;
	}

	/** An answer's comments: {"total", "loadtime", "datas": [vo.CommentVO]}, a first page or a later one. */
	static Reply comments(Store store, Request request, boolean first) throws Exception {
		String answerId = request.param("answerid");
		String pkUser = request.user().getString("pk_user");
		JSONObject paging = paging(request);
		JSONArray datas = new JSONArray();
		for (JSONObject row : page(store, "comments", r -> answerId.equals(r.getString("pkanswer")),
				"commenttime", paging)) {
			datas.add(commentVO(store, row, pkUser));
		}
		return Reply.json(new JSONObject().fluentPut("total", count(store, "comments", "pkanswer", answerId, null))
				.fluentPut("loadtime", first ? now() : paging.getString("loadtime")).fluentPut("datas", datas));
	}

	/** The thread of a comment: vo.AskAndAnswerVO of its answer and question. */
	static Reply thread(Store store, String commentPk) {
		JSONObject comment = store.find("comments", "pkcomment", commentPk);
		if (comment == null) {
			return Reply.error(404, "评论不存在");
		}
		JSONObject answer = store.find("answers", "pkofanswer", comment.getString("pkanswer"));
		JSONObject question = store.find("asks", "pkofask", answer.getString("pkofask"));
		String text = answer.getString("content").replaceAll("<[^>]*>", "");
		return Reply.json(new JSONObject().fluentPut("pkofask", question.getString("pkofask"))
				.fluentPut("asktitle", question.getString("asktitle"))
				.fluentPut("pkofanswer", answer.getString("pkofanswer"))
				.fluentPut("pkofuser", answer.getString("pk_user"))
				.fluentPut("username", userName(store, answer.getString("pk_user")))
				.fluentPut("answertime", answer.getString("answertime"))
				.fluentPut("shortcontent", text.length() > 100 ? text.substring(0, 100) : text));
	}

	/** Body vo.CommentVO (content, pkanswer, pid and pkreplyuser of a reply) from the signed-in user. */
	static Reply addComment(Store store, JSONObject user, JSONObject comment) {
		if (store.find("answers", "pkofanswer", comment.getString("pkanswer")) == null) {
			return Reply.error(404, "回答不存在");
		}
		if (comment.getString("content") == null || comment.getString("content").trim().isEmpty()) {
			return Reply.error(400, "评论内容不能为空");
		}
		JSONObject row = new JSONObject().fluentPut("pkcomment", "c" + (6001 + store.table("comments").size()))
				.fluentPut("pkanswer", comment.getString("pkanswer")).fluentPut("pkuser", user.getString("pk_user"))
				.fluentPut("content", comment.getString("content")).fluentPut("commenttime", now())
				.fluentPut("pid", comment.getString("pid")).fluentPut("pkreplyuser", comment.getString("pkreplyuser"));
		store.table("comments").add(row);
		return Reply.json(commentVO(store, row, user.getString("pk_user")));
	}

	/** Approval or helpful of a comment: given, or taken back when the user gave it. */
	static Reply commentAction(Store store, JSONObject user, String commentPk, String action) {
		if (store.find("comments", "pkcomment", commentPk) == null) {
			return Reply.error(404, "评论不存在");
		}
		JSONObject row = findBy(store, "commentactions", "pkcomment", commentPk, user.getString("pk_user"), action);
		if (row != null) {
			store.table("commentactions").remove(row);
		} else {
			store.table("commentactions").add(new JSONObject().fluentPut("pkcomment", commentPk)
					.fluentPut("pk_user", user.getString("pk_user")).fluentPut("action", action));
		}
		return Reply.json(commentVO(store, store.find("comments", "pkcomment", commentPk),
				user.getString("pk_user")));
	}

	/** A person's asked or followed questions: an XML list of vo.CommonItemVO. */
	static Reply personQuestions(Store store, Request request, String which) throws Exception {
		request.user();
		String personId = request.param("personid");
		Predicate<JSONObject> filter = "asked".equals(which) ? q -> personId.equals(q.getString("pkofuser"))
				: q -> findBy(store, "askfollows", "pkofask", q.get("pkofask"), personId, null) != null;
		StringBuilder xml = new StringBuilder("<list>");
		for (JSONObject q : page(store, "asks", filter, "asktime", paging(request))) {
			String pk = q.getString("pkofask");
			xml.append(Reply.xml("commonItemVO", new JSONObject().fluentPut("pkofask", pk)
					.fluentPut("asktitle", q.getString("asktitle"))
					.fluentPut("countofanswered", count(store, "answers", "pkofask", pk, null))
					.fluentPut("countoffollower", count(store, "askfollows", "pkofask", pk, null))).body);
		}
		return new Reply(200, "application/xml", xml.append("</list>").toString());
	}

	/** A person's answers: {"loadtime", "datas": [vo.UserExpAnsweredVO]}. */
	static Reply answered(Store store, Request request) throws Exception {
		request.user();
		String personId = request.param("personid");
		JSONObject paging = paging(request);
		JSONArray datas = new JSONArray();
		for (JSONObject a : page(store, "answers", r -> personId.equals(r.getString("pk_user")),
				"answertime", paging)) {
			String text = a.getString("content").replaceAll("<[^>]*>", "");
			datas.add(new JSONObject().fluentPut("pkofanswer", a.getString("pkofanswer"))
					.fluentPut("pkofask", a.getString("pkofask"))
					.fluentPut("asktitle", store.find("asks", "pkofask", a.getString("pkofask")).getString("asktitle"))
					.fluentPut("countofapproval", count(store, "answeractions", "pkofanswer", a.getString("pkofanswer"), "approval"))
					.fluentPut("shortanswer", text.length() > 100 ? text.substring(0, 100) : text));
		}
		return Reply.json(new JSONObject().fluentPut("loadtime", paging.containsKey("loadtime")
				? paging.getString("loadtime") : now()).fluentPut("datas", datas));
	}
}
