/*
 * Stand-in ISM server, account area: the signed-in user's account info and avatar (uploaded
 * pictures are kept by the questions area's "pictures"), user name, password (the app sends MD5s;
 * a changed password is kept as its MD5, which the sign-in accepts), bound mobile phone (its code
 * from the registration area's "vcode"), bound ID numbers (the registration area's "identifynos"),
 * the settings' feedback ("feedbacks"), and the MA analytics records (Base64 of DES of gzip of
 * JSON, decoded into "analytics"). Real names: table "realnames" of seed/account.json.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AccountEndpoints implements IsmServer.Area {

	/** The DES key of the app's analytics records (MaMobclickAgent) */
	static final String ANALYTICS_DES_KEY = "CHANGEME";

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("user/info", request -> accountInfo(store, request.user()));
		server.route("user/avatar", request -> avatar(store, request.param("userid")));
		server.route("user/avatar/upload", request -> uploadAvatar(store, request));
		server.route("user/name/modify", request -> modifyUsername(store, request.user(),
				request.param("username")));
		server.route("password/modify", request -> modifyPassword(request.user(), request.json()));
		server.route("user/mobilephone/bind", request -> bindMobilephone(store, request.user(),
				request.json()));
		server.route("user/mobilephone/unbind", request -> {
			request.user().remove("mobilephone");
			return Reply.json(new JSONObject().fluentPut("success", true));
		});
		server.route("identifyno/list", request -> identifyNos(store, request.user()));
		server.route("identifyno/unbind", request -> unbindIdentifyNo(store, request.user(),
				request.param("pk_identifyno")));
		server.route("feedback", request -> feedback(store, request.json()));
		server.route("/feedback/submitInfo", request -> analytics(store, request.body));
	}

	/** Lower-case hex MD5 of the text, as the app's PasswordUtil sends a password (null: null). */
	static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * AccountInfoResult: status 0 and the user's real name, user name, mobile phone and e-mail; for
	 * the me tab (vo.Userinfo) also the user row.
	 */
	static Reply accountInfo(Store store, JSONObject user) {
		JSONObject realname = store.find("realnames", "pk_user", user.getString("pk_user"));
		JSONObject data = new JSONObject().fluentPut("username", user.getString("username"))
				.fluentPut("realname", realname == null ? null : realname.getString("realname"))
				.fluentPut("mobilephone", user.getString("mobilephone"))
				.fluentPut("email", user.getString("email"));
		return Reply.json(new JSONObject().fluentPut("status", 0).fluentPut("data", data)
				.fluentPut("user", RegisterEndpoints.shown(user)));
	}

	static Reply avatar(Store store, String pkUser) {
		JSONObject user = store.find("users", "pk_user", pkUser);
		return user == null || user.getString("avatar") == null ? Reply.error(404, "没有头像")
				: QuestionEndpoints.picture(store, user.getString("avatar"));
	}

	/** A multipart upload (field "file"), kept as an uploaded picture: the user's avatar from now on. */
	static Reply uploadAvatar(Store store, Request request) {
		JSONObject user = request.user();
		Reply upload = QuestionEndpoints.upload(store, request);
		if (upload.status != 200) {
			return upload;
		}
		JSONArray pictures = store.table("pictures");
		user.put("avatar", pictures.getJSONObject(pictures.size() - 1).getString("id"));
		return Reply.json(new JSONObject().fluentPut("status", 0));
	}

	/** A blank name or one another user has is refused. */
	static Reply modifyUsername(Store store, JSONObject user, String username) {
		if (username == null || username.trim().isEmpty()) {
			return Reply.error(400, "用户名不能为空");
		}
		JSONObject other = store.find("users", "username", username);
		if (other != null && other != user) {
			return Reply.error(400, "用户名已被使用");
		}
		user.put("username", username);
		return Reply.json(new JSONObject().fluentPut("status", 0));
	}

	/** Body vo.NewPasswdInfo (userid, MD5s of the old and new passwords). */
	static Reply modifyPassword(JSONObject user, JSONObject info) {
		String stored = user.getString("password");
		if (!user.getString("pk_user").equals(info.getString("userid"))) {
			return Reply.error(403, "只能修改自己的密码");
		} else if (!md5(stored).equals(info.getString("oldPasswd")) && !stored.equals(info.getString("oldPasswd"))) {
			return Reply.error(400, "原密码错误");
		}
		user.put("password", info.getString("newPasswd"));
		return Reply.json(new JSONObject().fluentPut("status", 0));
	}

	/** Body vo.User (mobilephone and the code that "vcode" sent to it): the phone becomes the user's. */
	static Reply bindMobilephone(Store store, JSONObject user, JSONObject body) {
		String phone = body.getString("mobilephone");
		JSONObject other = store.find("users", "mobilephone", phone);
		if (other != null && other != user) {
			return Reply.error(400, "该手机号已绑定其他账号");
		}
		JSONObject code = RegisterEndpoints.checkCode(store, "mobilephone", phone, body.getString("verifycode"));
		if (code == null) {
			return Reply.error(400, "验证码错误");
		}
		store.table("vcodes").remove(code);
		user.put("mobilephone", phone);
		return Reply.xml("user", RegisterEndpoints.shown(user));
	}

	/** The user's ID numbers (vo.IdentifyNo, without their passwords). */
	static Reply identifyNos(Store store, JSONObject user) {
		JSONArray list = new JSONArray();
		for (Object row : store.table("identifynos")) {
			JSONObject idno = (JSONObject) row;
			if (user.getString("pk_user").equals(idno.getString("pk_user"))) {
				list.add(new JSONObject().fluentPut("pk_identifyno", idno.getString("pk_identifyno"))
						.fluentPut("identifyno", idno.getString("identifyno"))
						.fluentPut("corporation", idno.getString("corporation")));
			}
		}
		return Reply.json(list);
	}

	static Reply unbindIdentifyNo(Store store, JSONObject user, String pkIdentifyNo) {
		JSONObject idno = store.find("identifynos", "pk_identifyno", pkIdentifyNo);
		if (idno == null || !user.getString("pk_user").equals(idno.getString("pk_user"))) {
			return Reply.error(400, "没有绑定该身份证号");
		}
		idno.remove("pk_user");
		return Reply.json(new JSONObject().fluentPut("success", true));
	}

	/** Body vo.FeedBack: kept with its time. */
	static Reply feedback(Store store, JSONObject feedback) {
		if (feedback.getString("description") == null || feedback.getString("description").trim().isEmpty()) {
			return Reply.error(400, "反馈内容为空");
		}
		store.table("feedbacks").add(feedback.fluentPut("time", System.currentTimeMillis()));
		return Reply.json(new JSONObject().fluentPut("success", true));
	}

	/**
	 * The analytics records: {"action":"save","info":[{device, net, loc, app, corp, viewaction}],
	 * "param":{corp_key, app_key, device_key}}, sent as Base64 of DES of gzip. Each record is kept
	 * in "analytics" with the param.
	 */
	static Reply analytics(Store store, String body) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(ANALYTICS_DES_KEY.getBytes(StandardCharsets.UTF_8))));
		byte[] zipped = cipher.doFinal(Base64.getDecoder().decode(body.trim()));
		JSONObject json = JSON.parseObject(new String(new GZIPInputStream(new ByteArrayInputStream(zipped))
				.readAllBytes(), StandardCharsets.UTF_8));
		if (!"save".equals(json.getString("action"))) {
			return Reply.error(400, "unknown action");
		}
		for (Object info : json.getJSONArray("info")) {
			store.table("analytics").add(((JSONObject) info).fluentPut("param", json.getJSONObject("param")));
		}
		return Reply.text("ok");
	}
}
