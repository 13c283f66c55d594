/*
 * Stand-in ISM server, registration and password-reset area: verification codes by SMS and e-mail
 * (no SMS or mail can be sent: each code is kept in table "vcodes", where a test reads it), the
 * client registration (mobile/register/registerinfo), the consultant registration and the e-mail
 * reset (email/firststep, email/secondstep), the reset by mobile phone, and binding ID numbers
 * (table "identifynos", seed/register.json). New users and new passwords go into the sign-in's
 * table "users", so they sign in through the real sign-in.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public class RegisterEndpoints implements IsmServer.Area {

	/** RequestTask.RequestType of the app */
	static final String SEND_VCODE_CONSULTANT = "send_vcode_register_consultant";
	static final String SEND_VCODE_CHG_PSWD = "send_vcode_chg_pswd";
	static final String CHG_PSWD_BY_EMAIL = "chg_pswd_by_email";

	static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void register(IsmServer server) {
		Store store = server.store;
		server.route("vcode", request -> clientVcode(store, request.json()));
		server.route("/mobile/register/registerinfo", request -> registerClient(store, request.json()));
		server.route("email/firststep", request -> emailFirstStep(store, request.json()));
		server.route("email/secondstep", request -> emailSecondStep(store, request.json()));
		server.route("vcode/mobilephone", request -> mobilephoneVcode(store, request.json()));
		server.route("password/reset", request -> resetByMobilephone(store, request.json()));
		server.route("identifyno/bind", request -> bindIdentifyno(store, request.user(), request.json()));
	}

	/** A new code for the phone or e-mail (field = "mobilephone" or "email"), kept until used. */
	static String newCode(Store store, String field, String account) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		synchronized (store) {
			store.table("vcodes").remove(store.find("vcodes", field, account));
			store.table("vcodes").add(new JSONObject().fluentPut(field, account)
					.fluentPut("code", code).fluentPut("verified", false));
		}
		return code;
	}

	/** The code row of the account when the code matches (and marks it verified), else null. */
	static JSONObject checkCode(Store store, String field, String account, String code) {
		JSONObject row = store.find("vcodes", field, account);
		if (row == null || code == null || !code.equals(row.getString("code"))) {
			return null;
		}
		row.put("verified", true);
		return row;
	}

	/** The account's verified code row, else null. */
	static JSONObject verified(Store store, String field, String account) {
		JSONObject row = store.find("vcodes", field, account);
		return row != null && row.getBooleanValue("verified") ? row : null;
	}

	/** A user row as it is shown: without its password. */
	static JSONObject shown(JSONObject user) {
		JSONObject shown = (JSONObject) user.clone();
		shown.remove("password");
		return shown;
	}

	/** A new row of table "users" with a new pk_user and its own share code (8 hex digits). */
	static JSONObject newUser(Store store, String userid, String usertype) {
		synchronized (store) {
			int n = store.table("users").size() + 1001;
			while (store.find("users", "pk_user", "u" + n) != null) {
				n++;
			}
			JSONObject user = new JSONObject().fluentPut("pk_user", "u" + n)
					.fluentPut("userid", userid).fluentPut("usertype", usertype)
					.fluentPut("role", usertype).fluentPut("tabmode", usertype)
					.fluentPut("sharecode", String.format("%08x", RANDOM.nextInt()));
			store.table("users").add(user);
			return user;
		}
	}

	/**
	 * Client registration, body vo.SendVerifiyCode: without a code, sends one by SMS (a phone that
	 * is already registered: "id_telephone_mismatch"); with a code, checks it ("validate_error" when
	 * none was sent, "wrong_vcode") and answers the temporary vo.User, whose messages tell of a share
	 * code that no user has.
	 */
	static Reply clientVcode(Store store, JSONObject body) {
		String phone = body.getString("mobilephone");
		String code = body.getString("verifiycode");
		if (code == null) {
			if (store.find("users", "mobilephone", phone) != null) {
				return Reply.error(400, "id_telephone_mismatch");
			}
			newCode(store, "mobilephone", phone);
			return Reply.json(new JSONObject().fluentPut("success", true));
		}
		if (store.find("vcodes", "mobilephone", phone) == null) {
			return Reply.error(400, "validate_error");
		}
		if (checkCode(store, "mobilephone", phone, code) == null) {
			return Reply.error(400, "wrong_vcode");
		}
		JSONObject user = new JSONObject().fluentPut("mobilephone", phone);
		String sharecode = body.getString("psharecode");
		if (sharecode != null && !sharecode.isEmpty()) {
			if (store.find("users", "sharecode", sharecode) == null) {
				user.put("message", new JSONArray().fluentAdd("分享码 " + sharecode + " 无效"));
			} else {
				user.put("psharecode", sharecode);
			}
		}
		return Reply.xml("user", user);
	}

	/**
	 * Registers a client, body vo.User (phone verified by its code, password, user name, ID number
	 * and its password): the new user (user id = phone) is bound to the ID number and belongs to
	 * its company. Errors: "no_exist_identifyno", "identifyno_bind_error" (wrong password),
	 * "register_error" (phone not verified or registered, ID number bound to another user).
	 */
	static Reply registerClient(Store store, JSONObject body) {
		String phone = body.getString("mobilephone");
		JSONObject idno = store.find("identifynos", "identifyno", body.getString("identifyno"));
		if (idno == null) {
			return Reply.error(400, "no_exist_identifyno");
		}
		if (!idno.getString("password").equals(body.getString("idnopassword"))) {
			return Reply.error(400, "identifyno_bind_error");
		}
		JSONObject code = verified(store, "mobilephone", phone);
		if (code == null || store.find("users", "mobilephone", phone) != null
				|| idno.getString("pk_user") != null || body.getString("password") == null) {
			return Reply.error(400, "register_error");
		}
		store.table("vcodes").remove(code);
		JSONObject user = newUser(store, phone, "3").fluentPut("mobilephone", phone)
				.fluentPut("password", body.getString("password"))
				.fluentPut("username", body.getString("username"))
				.fluentPut("psharecode", body.getString("psharecode"))
				.fluentPut("pkofismcustomer", idno.getString("corporation"));
		idno.put("pk_user", user.getString("pk_user"));
		return Reply.xml("user", shown(user));
	}

	/**
	 * email/firststep: vo.SendVerifiyCode sends an e-mail code (consultant registration: the e-mail
	 * must be new; password reset: it must be a user's); vo.User checks the code (reset: type
	 * chg_pswd_by_email; consultant: also that the user name is free).
	 */
	static Reply emailFirstStep(Store store, JSONObject body) {
		String type = body.getString("type");
		String email = body.getString("email");
		boolean bound = store.find("users", "email", email) != null;
		if (SEND_VCODE_CONSULTANT.equals(type) || SEND_VCODE_CHG_PSWD.equals(type)) {
			if (bound != SEND_VCODE_CHG_PSWD.equals(type)) {
				return Reply.error(400, bound ? "该邮箱已注册" : "该邮箱未绑定账号");
			}
			newCode(store, "email", email);
			return Reply.json(new JSONObject().fluentPut("success", true));
		}
		if (!CHG_PSWD_BY_EMAIL.equals(type) && usernameTaken(store, body.getString("username"))) {
			return Reply.error(400, "用户名已被使用");
		}
		if (checkCode(store, "email", email, body.getString("verifycode")) == null) {
			return Reply.error(400, "验证码错误");
		}
		return Reply.json(new JSONObject().fluentPut("success", true));
	}

	static boolean usernameTaken(Store store, String username) {
		return store.find("users", "username", username) != null
				|| store.find("users", "userid", username) != null;
	}

	/**
	 * email/secondstep, body vo.User: the new password of the e-mail's user (type
	 * chg_pswd_by_email, after its code was checked), or a new consultant (user id = user name,
	 * e-mail and its code, password).
	 */
	static Reply emailSecondStep(Store store, JSONObject body) {
		String email = body.getString("email");
		String password = body.getString("password");
		if (CHG_PSWD_BY_EMAIL.equals(body.getString("type"))) {
			JSONObject code = verified(store, "email", email);
			JSONObject user = store.find("users", "email", email);
			if (code == null || user == null) {
				return Reply.error(400, "请先校验邮箱验证码");
			}
			store.table("vcodes").remove(code);
			user.put("password", password);
			return Reply.json(new JSONObject().fluentPut("success", true));
		}
		String username = body.getString("username");
		JSONObject code = checkCode(store, "email", email, body.getString("verifycode"));
		if (code == null) {
			return Reply.error(400, "验证码错误");
		}
		if (usernameTaken(store, username)) {
			return Reply.error(400, "用户名已被使用");
		}
		store.table("vcodes").remove(code);
		JSONObject user = newUser(store, username, "1").fluentPut("username", username)
				.fluentPut("email", email).fluentPut("password", password);
		return Reply.json(shown(user));
	}

	/**
	 * vcode/mobilephone, answers vo.VerificationCode: vo.SendVerifiyCode sends a code to a user's
	 * phone; vo.User (loginName = phone) checks it. An empty code is the refusal.
	 */
	static Reply mobilephoneVcode(Store store, JSONObject body) {
		String code = "";
		String phone = body.getString("loginName");
		if (phone != null) {
			if (checkCode(store, "mobilephone", phone, body.getString("verifycode")) != null) {
				code = body.getString("verifycode");
			}
		} else if (store.find("users", "mobilephone", body.getString("mobilephone")) != null) {
			code = newCode(store, "mobilephone", body.getString("mobilephone"));
		}
		return Reply.xml("verificationCode", new JSONObject().fluentPut("verificationCode", code));
	}

	/**
	 * password/reset, body vo.User (loginName = the phone whose code was checked, password):
	 * answers vo.User with result 1 (changed), 0 (the same password as before) or 2 (refused).
	 */
	static Reply resetByMobilephone(Store store, JSONObject body) {
		String phone = body.getString("loginName");
		JSONObject code = verified(store, "mobilephone", phone);
		JSONObject user = store.find("users", "mobilephone", phone);
		int result = 2;
		if (code != null && user != null) {
			store.table("vcodes").remove(code);
			result = user.getString("password").equals(body.getString("password")) ? 0 : 1;
			user.put("password", body.getString("password"));
		}
		return Reply.xml("user", new JSONObject().fluentPut("result", result));
	}

	/**
	 * identifyno/bind, body vo.IdentifyNo: binds the ID number to the signed-in user and answers
	 * the user's ID numbers. Errors: "no_exist_identifyno", "identifyno_bind_error" (wrong
	 * password), "identifyno_bind_sameuser", "identifyno_bind_others".
	 */
	static Reply bindIdentifyno(Store store, JSONObject me, JSONObject body) {
		JSONObject idno = store.find("identifynos", "identifyno", body.getString("identifyno"));
		String pkUser = me.getString("pk_user");
		if (idno == null) {
			return Reply.error(400, "no_exist_identifyno");
		} else if (!idno.getString("password").equals(body.getString("password"))) {
			return Reply.error(400, "identifyno_bind_error");
		} else if (pkUser.equals(idno.getString("pk_user"))) {
			return Reply.error(400, "identifyno_bind_sameuser");
		} else if (idno.getString("pk_user") != null) {
			return Reply.error(400, "identifyno_bind_others");
		}
		idno.put("pk_user", pkUser);
		JSONArray bound = new JSONArray();
		for (Object row : store.table("identifynos")) {
			if (pkUser.equals(((JSONObject) row).getString("pk_user"))) {
				bound.add(((JSONObject) row).getString("identifyno"));
			}
		}
		return Reply.json(bound);
	}
}
