/*
 * Keeps the logged-in user's session as entries in the user_session SharedPreferences, through
 * static accessors that each open the preferences and commit synchronously. saveLogin copies the
 * login ticket's fields, and clear removes everything except the four keys that refill the login
 * form. Keys suffixed with a user id hold search history, refresh times and version markers per
 * user. String getters return null for keys never stored.
 */
package com.galnovex.ism.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.vo.IsmCloudVO;
import com.galnovex.ism.vo.IsmHeaderVO;
import com.galnovex.ism.vo.ProductPortalVO;
import com.galnovex.ism.vo.User;
import com.galnovex.ism.vo.Userinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户会话：登录保存的账号、密码（CredentialCrypto 加密）、登录方式、服务器、用户和令牌等，
 * 存在 SharedPreferences 里，各页面从这里读取。
 */
public class UserSession {

	static final String PREFS_NAME = "user_session";

	/**
	 * Requires ISMApplication.getInstance to be available whenever any accessor runs.
	 */
	private static SharedPreferences prefs() {
		return ISMApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, null);
	}

	private static void put(String key, String value) {
		// commit writes on the calling thread, so each setter blocks on disk I/O. Storing null
		// removes the key.
		prefs().edit().putString(key, value).commit();
	}

	/** 退出登录：清掉会话，只留下下次登录要填的账号、密码、登录方式和 ip:port */
	public static void clear() {
		// Keys come from getAll and are removed on one editor that commits once, so the keep list
		// here alone decides which fields survive logout.
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : prefs().getAll().keySet()) {
			if (!key.equals("account") && !key.equals("password")
					&& !key.equals("login_type") && !key.equals("ip_port")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/** 保存的登录密码的加密密钥 */
	static final String PASSWORD_KEY = "CHANGEME";

	/**
	 * 登录成功：保存登录方式、账号、加密后的密码、服务器地址和票据里的会话（令牌、过期时间、
	 * 标签模式、用户和所属机构）
	 */
	public static void saveLogin(String loginType, String account, String password,
			String serverUrl, IsmCloudVO ticket) throws Exception {
		// The ticket must carry a header, a body object and a user, or a NullPointerException
		// occurs before anything is stored. If encryption then fails, the login type and account
		// are already saved.
		IsmHeaderVO header = ticket.getHeader();
		Userinfo info = ticket.getBody().getObj();
		User user = info.getUser();
		setLoginType(loginType);
		setAccount(account);
		// A null password removes the stored one rather than encrypting it.
		setPassword(password == null ? null : CredentialCrypto.encrypt(password, PASSWORD_KEY));
		setServerUrl(serverUrl);
		setToken(info.getToken());
		setAccessToken(header.getAccesstoken());
		setExpireTime(header.getExpiretime());
		setTabMode(header.getTabmode());
		setUserId(user.getPk_user());
		setUserName(user.getUsername());
		setUserType(user.getUsertype());
		setRole(user.getRole());
		setPhone(user.getMobilephone());
		// Bind status is derived rather than read: "1" when the user has a mobile number, and "0"
		// when it is null or empty.
		setBindStatus(TextUtils.isEmpty(user.getMobilephone()) ? "0" : "1");
		setTenantId(user.getPkofismcustomer());
		setOrgCode(user.getServiceagentcode());
		setOrgName(user.getServiceagentname());
		// Modules are stored as a JSON string and read back by getProductCount and
		// getProductPortalVO.
		setProducts(info.getModules());
	}

	/** 登录账号 */
	public static String getAccount() { return get("account"); }
	public static void setAccount(String account) { put("account", account); }

	/** 加密后的登录密码 */
	public static String getPassword() { return get("password"); }
	public static void setPassword(String password) { put("password", password); }

	/** 登录方式："1" 移动平台，"2" 域账号，"3" ISM 域账号 */
	public static String getLoginType() { return get("login_type"); }
	public static void setLoginType(String loginType) { put("login_type", loginType); }

	/** ISM 账号登录的 ip:port */
	public static String getIpPort() { return get("ip_port"); }
	/**
	 * saveLogin does not write ip_port, but clear keeps it.
	 */
	public static void setIpPort(String ipPort) { put("ip_port", ipPort); }

	public static String getUserId() { return get("user_id"); }
	/**
	 * saveLogin fills this from the user's pk_user, and DeviceUtil.getUserId reads it.
	 */
	public static void setUserId(String userId) { put("user_id", userId); }

	public static String getUserName() { return get("user_name"); }
	public static void setUserName(String userName) { put("user_name", userName); }

	/** 会话令牌，请求时带上 */
	public static String getToken() { return get("token"); }
	public static void setToken(String token) { put("token", token); }

	/** 域账号登录得到的访问令牌 */
	public static String getAccessToken() { return get("access_token"); }
	public static void setAccessToken(String accessToken) { put("access_token", accessToken); }

	/** 会话过期时间，TimeUtil 的格式 */
	public static String getExpireTime() { return get("expire_time"); }
	/**
	 * Stored as given from the ticket header; TimeUtil.isExpired can test it in its pattern.
	 */
	public static void setExpireTime(String expireTime) { put("expire_time", expireTime); }

	public static String getTenantId() { return get("tenant_id"); }
	public static void setTenantId(String tenantId) { put("tenant_id", tenantId); }

	public static String getOrgCode() { return get("org_code"); }
	public static void setOrgCode(String orgCode) { put("org_code", orgCode); }

	public static String getOrgName() { return get("org_name"); }
	public static void setOrgName(String orgName) { put("org_name", orgName); }

	/** 用户的产品模块（vo.ProductPortalVO 的列表），评价报表的产品一行用：个数和第一个 */
	public static void setProducts(List products) { put("products", JSON.toJSONString(products)); }
	public static int getProductCount() {
		// The count falls back to 0 when parsing yields no list.
		List products = JSON.parseArray(get("products"));
		return products == null ? 0 : products.size();
	}
	public static ProductPortalVO getProductPortalVO() {
		// Only the first module is returned, and an empty list gives null.
		List<ProductPortalVO> products = JSON.parseArray(get("products"), ProductPortalVO.class);
		return products == null || products.isEmpty() ? null : products.get(0);
	}

	/** 主页标签模式，"3" 时首页标题不同 */
	public static String getTabMode() { return get("tab_mode"); }
	public static void setTabMode(String tabMode) { put("tab_mode", tabMode); }

	/** 用户类型："1"、"2"，"3" 为客户 */
	public static String getUserType() { return get("user_type"); }
	public static void setUserType(String userType) { put("user_type", userType); }

	/** 角色编码，见 constant.UserRole */
	public static String getRole() { return get("role"); }
	public static void setRole(String role) { put("role", role); }

	/** 服务器地址 */
	public static String getServerUrl() { return get("server_url"); }
	public static void setServerUrl(String serverUrl) { put("server_url", serverUrl); }

	public static String getServerId() { return get("server_id"); }
	public static void setServerId(String serverId) { put("server_id", serverId); }

	public static String getCurrentModule() { return get("current_module"); }
	public static void setCurrentModule(String currentModule) { put("current_module", currentModule); }

	/** 绑定的手机号 */
	public static String getPhone() { return get("phone"); }
	public static void setPhone(String phone) { put("phone", phone); }

	public static String getBindStatus() { return get("bind_status"); }
	/**
	 * saveLogin writes "1" or "0" here, depending on the phone number.
	 */
	public static void setBindStatus(String bindStatus) { put("bind_status", bindStatus); }

	public static String getLanguageCode() { return get("language_code"); }
	public static void saveLanguageCode(String languageCode) { put("language_code", languageCode); }

	/**
	 * Returns 0 until an index has been saved.
	 */
	public static int getLanguageIndex() { return prefs().getInt("language_index", 0); }
	public static void saveLanguageIndex(int index) { prefs().edit().putInt("language_index", index).commit(); }

	/** 首页的滑动提示只显示一次 */
	public static boolean isShowSwipeHint() { return prefs().getBoolean("show_swipe_hint", true); }
	/**
	 * Defaults to true, so the hint shows until false is stored.
	 */
	public static void setShowSwipeHint(boolean show) { prefs().edit().putBoolean("show_swipe_hint", show).commit(); }

	/** 搜索历史，按用户保存，新的在前 */
	public static String[] getSearchHistory(String userId) {
		String history = get("search_history_" + userId);
		// History is one newline-joined string, and an empty stored value gives an empty array
		// instead of the single empty entry that split would produce.
		return history == null || history.length() == 0 ? new String[0] : history.split("\n");
	}

	/** 搜索过的关键字放到历史最前面，去掉重复的 */
	public static void addSearchHistory(String userId, String keyword) {
		// For example, with history "b\na", adding "a" first removes the old "a" and then stores
		// "a\nb".
		List<String> history = new ArrayList<String>(Arrays.asList(getSearchHistory(userId)));
		history.remove(keyword);
		history.add(0, keyword);
		put("search_history_" + userId, TextUtils.join("\n", history));
	}

	/**
	 * Storing null removes the key, so getSearchHistory then returns an empty array.
	 */
	public static void clearSearchHistory(String userId) { put("search_history_" + userId, null); }

	public static void saveRefreshTime(String userId, String refreshTime) { put("refresh_time_" + userId, refreshTime); }

	/** 轮询服务用的单据版本 */
	public static String getVersion(String userId) { return get("version_" + userId); }
	/**
	 * Version is kept per user under version_ plus the user id, for the polling service.
	 */
	public static void saveVersion(String userId, String version) { put("version_" + userId, version); }
	/**
	 * Reads the per-user cached_max_version_ key and returns null until something stores it.
	 */
	public static String getCachedMaxVersion(String userId) { return get("cached_max_version_" + userId); }
}
