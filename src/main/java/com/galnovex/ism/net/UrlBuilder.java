/*
 * Builds server addresses as strings: a base, then /ism/, then a path, then query pairs with
 * URL-encoded values and with null values left out. The base is ServerConfig's address, or one
 * given by the caller. The public methods differ only in path and parameter names, and the
 * query-object methods first turn a VO's fields into pairs through fastjson. Nothing is sent here.
 */
package com.galnovex.ism.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.vo.BillQueryParamVO;
import com.galnovex.ism.vo.KnowledgeQueryParamVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接请求地址：服务器地址（ServerConfig）+ /ism/路径 + 参数。
 */
public class UrlBuilder {

	/** 地址 base/ism/path?name=value&...，参数按名字、值成对给出，值为 null 的不加 */
	static String build(String base, String path, Object... params) {
		StringBuilder url = new StringBuilder(base).append("/ism/").append(path);
		// The separator becomes '&' only after a pair is written, so skipped pairs leave no stray
		// mark; ("a", null, "b", 2) gives "?b=2".
		char separator = '?';
		// Pairs are read two at a time, and a trailing name with no value is ignored because i + 1
		// must be a valid index. Names are appended without encoding.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append(separator).append(params[i]).append('=')
						.append(encode(String.valueOf(params[i + 1])));
				separator = '&';
			}
		}
		return url.toString();
	}

	/**
	 * The server address is read on every call, so a changed address applies to the next URL
	 * built.
	 */
	static String url(String path, Object... params) {
		return build(ServerConfig.getServerAddress(), path, params);
	}

	/** 查询对象的字段作为参数 */
	static String query(String path, Object queryParam) {
		// fastjson turns the bean into a JSONObject of its properties; the cast fails for a value
		// that does not map to a JSON object, such as a String.
		JSONObject fields = (JSONObject) JSON.toJSON(queryParam);
		// The array holds a name and a value for each field, which is the layout build expects;
		// fields with null values are dropped there.
		Object[] params = new Object[fields.size() * 2];
		int i = 0;
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			params[i++] = field.getKey();
			params[i++] = field.getValue();
		}
		return url(path, params);
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached in practice; if it were,
			// the value would go out unencoded.
			return value;
		}
	}

	// 登录

	/** 移动平台账号登录 */
	public static String getLoginUrl() {
		// There are no pairs, so the result is the base plus "/ism/login" with no "?".
		return url("login");
	}

	/** ISM 账号登录，发到用户填写的 ip:port */
	public static String getIsmLoginUrl(String ipPort) {
		return build("http://" + ipPort, "uap/login");
	}

	/** 域账号登录页 */
	public static String getDomainLoginUrl() {
		return url("domain/login");
	}

	/** 域账号登录页给出的票据换回会话 */
	public static String getDomainTicketUrl(String ticket) {
		// A null ticket drops the pair and leaves the bare domain/ticket address.
		return url("domain/ticket", "ticket", ticket);
	}

	public static String getLoginLogUrl(String deviceId) {
		return url("login/log", "deviceid", deviceId);
	}

	// 注册、密码

	public static String getVerifyCodeUrl(String deviceId, String type) {
		// Each null argument is left out of the query, so getVerifyCodeUrl(d, null) gives
		// "?deviceid=d" only.
		return url("vcode", "deviceid", deviceId, "type", type);
	}

	/** 注册顾问、邮箱找回密码：检查账号或邮箱、发送验证码 */
	public static String getFirstStepUrl() {
		return url("email/firststep");
	}

	/** 注册顾问、邮箱找回密码：提交 */
	public static String getSecondStepUrl() {
		return url("email/secondstep");
	}

	public static String getMobilephoneVcodeUrl() {
		return url("vcode/mobilephone");
	}

	public static String getResetPasswdUrl() {
		return url("password/reset");
	}

	/** 修改密码 */
	public static String buildUrl(String deviceId) {
		// Despite its general name, this builds the password/modify address.
		return url("password/modify", "deviceid", deviceId);
	}

	// 账号

	public static String getUserinfoUrl(String deviceId, String userId) {
		// Pairs appear in argument order, for example "?deviceid=D&userid=U".
		return url("user/info", "deviceid", deviceId, "userid", userId);
	}

	public static String getUserCountsUrl(String deviceId, String userId) {
		return url("user/counts", "deviceid", deviceId, "userid", userId);
	}

	public static String getAvatarUrl(String userId) {
		return url("user/avatar", "userid", userId);
	}

	public static String uploadAvatarUrl(String deviceId, String userId) {
		return url("user/avatar/upload", "deviceid", deviceId, "userid", userId);
	}

	public static String getModifyUsernameUrl(String deviceId, String userId) {
		return url("user/name/modify", "deviceid", deviceId, "userid", userId);
	}

	public static String activitiesUrl(String deviceId, String userId) {
		return url("activities", "deviceid", deviceId, "userid", userId);
	}

	public static String listIdentifyNoUrl(String version, String userId) {
		// The identify-number calls send the app version instead of a device id.
		return url("identifyno/list", "version", version, "userid", userId);
	}

	public static String bindIdentifyNoUrl(String version, String userId) {
		return url("identifyno/bind", "version", version, "userid", userId);
	}

	public static String unbindIdentifyNoUrl(String version, String userId, String identifyNoId) {
		// pk_identifyno comes last, after version and userid.
		return url("identifyno/unbind", "version", version, "userid", userId, "pk_identifyno", identifyNoId);
	}

	public static String bindMobilephoneUrl(String deviceId, String userId) {
		return url("user/mobilephone/bind", "deviceid", deviceId, "userid", userId);
	}

	public static String unbindMobilephoneUrl(String deviceId, String userId) {
		return url("user/mobilephone/unbind", "deviceid", deviceId, "userid", userId);
	}

	// 用户

	public static String getPersonInfoUrl(String deviceId, String userId, String personId) {
		// The person lists come in pairs: a first-page path and the same path with /more, with
		// identical parameters, so only the path tells them apart.
		return url("person/info", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getFollowUrl(String deviceId, String userId, String personId) {
		return url("person/follow", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getFollowersRefreshUrl(String deviceId, String userId, String personId) {
		return url("person/followers", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getFollowersLoadMoreUrl(String deviceId, String userId, String personId) {
		return url("person/followers/more", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String buildFollowingPersonsRefreshUrl(String deviceId, String userId, String personId) {
		return url("person/following", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String buildFollowingPersonsLoadMoreUrl(String deviceId, String userId, String personId) {
		return url("person/following/more", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String buildUsersUrl(String appVersion, String userId) {
		return url("users/search", "appversion", appVersion, "userid", userId);
	}

	// 问题、回答、评论

	public static String getQuestionsAskedUrl(String deviceId, String userId, String personId) {
		return url("questions/asked", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getQuestionsAskedMoreUrl(String deviceId, String userId, String personId) {
		return url("questions/asked/more", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getQuestionsFollowingUrl(String deviceId, String userId, String personId) {
		return url("questions/following", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getQuestionsFollowingMoreUrl(String deviceId, String userId, String personId) {
		return url("questions/following/more", "deviceid", deviceId, "userid", userId, "personid", personId);
	}

	public static String getAnsweredQuestionsUrl(String userId, String token, String personId) {
		// The answered-question and question calls put the token in the query string, not in
		// RequestTask's token header.
		return url("questions/answered", "userid", userId, "token", token, "personid", personId);
	}

	public static String getAnsweredQuestionsMoreUrl(String userId, String token, String personId) {
		return url("questions/answered/more", "userid", userId, "token", token, "personid", personId);
	}

	public static String getQuestionUrl(String userId, String token, String askPk) {
		return url("question", "userid", userId, "token", token, "askpk", askPk);
	}

	public static String getQuestionAnswersMoreUrl(String userId, String token, String askPk) {
		return url("question/answers/more", "userid", userId, "token", token, "askpk", askPk);
	}

	/** 关注或取消关注问题（切换） */
	public static String getQuestionFollowUrl(String userId, String token, String askPk) {
		return url("question/follow", "userid", userId, "token", token, "askpk", askPk);
	}

	/** 对回答的操作 action：approval 赞同、unapproval 反对、helpful 有用 */
	public static String getAnswerActionUrl(String deviceId, String userId, String answerId, String action) {
		// action is spliced into the path without encoding. For example, "helpful" gives
		// "/ism/answer/helpful?deviceid=...".
		return url("answer/" + action, "deviceid", deviceId, "userid", userId, "answerid", answerId);
	}

	public static String addAnswerUrl(String deviceId, String token) {
		// This call and uploadPicUrl pass token where the nearby answer calls pass userid.
		return url("answer/add", "deviceid", deviceId, "token", token);
	}

	public static String uploadPicUrl(String deviceId, String token) {
		return url("pic/upload", "deviceid", deviceId, "token", token);
	}

	public static String getAnswerDetailUrl(String deviceId, String userId, String answerId) {
		return url("answer", "deviceid", deviceId, "userid", userId, "answerid", answerId);
	}

	public static String getReplyListUrl(String deviceId, String userId, String answerId) {
		return url("answer/replies", "deviceid", deviceId, "userid", userId, "answerid", answerId);
	}

	public static String getCommentListUrl(String deviceId, String userId, String answerId) {
		return url("answer/comments", "deviceid", deviceId, "userid", userId, "answerid", answerId);
	}

	public static String getMoreCommentsUrl(String deviceId, String userId, String answerId) {
		return url("answer/comments/more", "deviceid", deviceId, "userid", userId, "answerid", answerId);
	}

	public static String getAddCommentUrl(String deviceId, String userId) {
		return url("comment/add", "deviceid", deviceId, "userid", userId);
	}

	public static String getApprovalUrl(String deviceId, String userId, String commentPk) {
		return url("comment/approval", "deviceid", deviceId, "userid", userId, "commentpk", commentPk);
	}

	public static String getHelpfulUrl(String deviceId, String userId, String commentPk) {
		return url("comment/helpful", "deviceid", deviceId, "userid", userId, "commentpk", commentPk);
	}

	// 领域、动态

	public static String buildDetailUrl(String deviceId, String userId, String domainId) {
		return url("domain", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	public static String buildFollowUrl(String deviceId, String userId, String domainId) {
		return url("domain/follow", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	public static String buildDomainIconUrl(String domainId) {
		return url("domain/icon", "domainid", domainId);
	}

	public static String buildDomainQuestionsUrl(String userId, String currentUserId, String domainId) {
		// userid and currentuserid are separate parameters, and the domain question and
		// followed-domain calls send both.
		return url("domain/questions", "userid", userId, "currentuserid", currentUserId, "domainid", domainId);
	}

	public static String buildDomainQuestionsMoreUrl(String userId, String currentUserId, String domainId) {
		return url("domain/questions/more", "userid", userId, "currentuserid", currentUserId, "domainid", domainId);
	}

	public static String buildFollowedDomainsUrl(String userId, String currentUserId, String personId) {
		return url("domains/followed", "userid", userId, "currentuserid", currentUserId, "personid", personId);
	}

	public static String buildFollowedDomainsMoreUrl(String userId, String currentUserId, String personId) {
		return url("domains/followed/more", "userid", userId, "currentuserid", currentUserId, "personid", personId);
	}

	public static String getDomainDynamicsUrl(String deviceId, String userId, String domainId) {
		return url("domain/dynamics", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	public static String getDomainDynamicsLoadMoreUrl(String deviceId, String userId, String domainId) {
		return url("domain/dynamics/more", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	public static String getDomainFollowersUrl(String deviceId, String userId, String domainId) {
		return url("domain/followers", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	public static String getDomainFollowersLoadMoreUrl(String deviceId, String userId, String domainId) {
		return url("domain/followers/more", "deviceid", deviceId, "userid", userId, "domainid", domainId);
	}

	/** 相关领域 */
	public static String buildRefreshUrl(String deviceId, String token, String domainId, Object relationType) {
		// relationType is an Object, so Integer 2 becomes "2" and null drops the pair.
		return url("domains/related", "deviceid", deviceId, "token", token, "domainid", domainId, "relationtype", relationType);
	}

	public static String buildLoadMoreUrl(String deviceId, String token, String domainId, Object relationType) {
		return url("domains/related/more", "deviceid", deviceId, "token", token, "domainid", domainId, "relationtype", relationType);
	}

	public static String getSearchDomainsUrl(String deviceId, String tenantId) {
		return url("domains/search", "deviceid", deviceId, "tenantid", tenantId);
	}

	public static String getCommunityDynamicsUrl(String deviceId, String userId) {
		return url("dynamics/community", "deviceid", deviceId, "userid", userId);
	}

	public static String getCommunityDynamicsLoadMoreUrl(String deviceId, String userId) {
		return url("dynamics/community/more", "deviceid", deviceId, "userid", userId);
	}

	public static String getDynamicsUrl(String userId, String userPk) {
		return url("dynamics", "userid", userId, "userpk", userPk);
	}

	public static String getMoreDynamicsUrl(String userId, String userPk) {
		return url("dynamics/more", "userid", userId, "userpk", userPk);
	}

	// 搜索、知识

	public static String buildInitUrl(KnowledgeQueryParamVO queryParam) {
		return query("knowledge/search/init", queryParam);
	}

	/**
	 * The single-argument buildRefreshUrl and buildLoadMoreUrl are chosen by the argument's type,
	 * KnowledgeQueryParamVO or BillQueryParamVO. A bare null argument does not compile, because
	 * both overloads match.
	 */
	public static String buildRefreshUrl(KnowledgeQueryParamVO queryParam) {
		return query("knowledge/search", queryParam);
	}

	public static String buildLoadMoreUrl(KnowledgeQueryParamVO queryParam) {
		return query("knowledge/search/more", queryParam);
	}

	/** 输入搜索关键字时的提示 */
	public static String getKeywordSuggestUrl(String keyword) {
		// The keyword is encoded, so "erp cost" becomes "keyword=erp+cost".
		return url("keywords/suggest", "keyword", keyword);
	}

	public static String buildKnowledgeUrl(String knowledgeId) {
		return url("knowledge", "knowledgeid", knowledgeId);
	}

	public static String getSearchKnowledgeUrl(String deviceId, String userId) {
		return url("knowledge/list", "deviceid", deviceId, "userid", userId);
	}

	public static String getSearchKnowledgeMoreUrl(String deviceId, String userId) {
		return url("knowledge/list/more", "deviceid", deviceId, "userid", userId);
	}

	public static String buildListUrl(BillQueryParamVO queryParam) {
		return query("bills/query", queryParam);
	}

	public static String buildRefreshUrl(BillQueryParamVO queryParam) {
		return query("bills/query/refresh", queryParam);
	}

	public static String buildLoadMoreUrl(BillQueryParamVO queryParam) {
		return query("bills/query/more", queryParam);
	}

	public static String buildBillFirstPageUrl(String deviceId, String loginName) {
		// Bills are found here by login name, not by user id.
		return url("bills/search", "deviceid", deviceId, "loginname", loginName);
	}

	public static String buildBillNextPageUrl(String deviceId, String loginName) {
		return url("bills/search/more", "deviceid", deviceId, "loginname", loginName);
	}

	// 主页

	public static String buildMenuUrl(Object screenWidth, String userId, String roleCode) {
		// screenWidth is an Object, so Integer 1080 gives "screenwidth=1080" and null drops the
		// pair.
		return url("menus", "screenwidth", screenWidth, "userid", userId, "rolecode", roleCode);
	}

	public static String buildBadgeUrl(Object screenWidth, String userId) {
		return url("badge", "screenwidth", screenWidth, "userid", userId);
	}

	/** 客户提交服务单的页面 */
	public static String getSubmitBillUrl(String userId) {
		return url("bill/submit", "userid", userId);
	}

	public static String buildProgressUrl(Object screenWidth, String userId) {
		return url("progress", "screenwidth", screenWidth, "userid", userId);
	}

	public static String buildRecommendUrl(String deviceId, String userId, String orgCode) {
		return url("recommend", "deviceid", deviceId, "userid", userId, "orgcode", orgCode);
	}

	public static String buildHotRecommendRefreshUrl(String appVersion, String userId) {
		return url("hot/recommend", "appversion", appVersion, "userid", userId);
	}

	public static String buildHotRecommendLoadMoreUrl(String appVersion, String userId) {
		return url("hot/recommend/more", "appversion", appVersion, "userid", userId);
	}

	public static String buildHotDayRefreshUrl(String deviceId, String userId) {
		return url("hot/day", "deviceid", deviceId, "userid", userId);
	}

	public static String buildHotDayLoadMoreUrl(String deviceId, String userId) {
		return url("hot/day/more", "deviceid", deviceId, "userid", userId);
	}

	public static String buildHotMonthRefreshUrl(String deviceId, String userId) {
		return url("hot/month", "deviceid", deviceId, "userid", userId);
	}

	public static String buildHotMonthLoadMoreUrl(String deviceId, String userId) {
		return url("hot/month/more", "deviceid", deviceId, "userid", userId);
	}

	/** 产品列表 */
	public static String buildRefreshUrl(String deviceId, String token) {
		// These two-String overloads list products. They share names with the knowledge, bill and
		// related-domain builders and differ from them only by parameter types.
		return url("products", "deviceid", deviceId, "token", token);
	}

	public static String buildLoadMoreUrl(String deviceId, String token) {
		return url("products/more", "deviceid", deviceId, "token", token);
	}

	public static String getHomeUrl() {
		return url("market/home");
	}

	public static String getMarketUrl(String deviceId, String tenantCode) {
		return url("market", "deviceid", deviceId, "tenantcode", tenantCode);
	}

	public static String getTrendListUrl(String deviceId, String userId, String serverId) {
		return url("trends", "deviceid", deviceId, "userid", userId, "serverid", serverId);
	}

	/** 动态的页面地址；page 是动态列表给出的页面 */
	public static String getTrendPageUrl(String deviceId, String userId, String page) {
		// page is encoded as a value, so "a/b?c" is sent as "a%2Fb%3Fc" and cannot alter the path
		// or the query.
		return url("trend/page", "deviceid", deviceId, "userid", userId, "page", page);
	}

	public static String messageListUrl(String userId, String token) {
		return url("messages", "userid", userId, "token", token);
	}

	public static String messageLoadMoreUrl(String userId, String token) {
		return url("messages/more", "userid", userId, "token", token);
	}

	public static String clearMessagesUrl(String userId, String token) {
		return url("messages/clear", "userid", userId, "token", token);
	}

	public static String deleteMessageUrl(String userId, String token, String tag) {
		// The tag names the message to delete.
		return url("messages/delete", "userid", userId, "token", token, "tag", tag);
	}

	public static String historyListUrl(String userId, String token) {
		return url("messages/history", "userid", userId, "token", token);
	}

	public static String historyLoadMoreUrl(String userId, String token) {
		return url("messages/history/more", "userid", userId, "token", token);
	}

	public static String buildPollingUrl(String deviceId, String userId, String version) {
		return url("polling", "deviceid", deviceId, "userid", userId, "version", version);
	}

	// 服务单、评价

	public static String getServiceBillListUrl(String deviceId, String userId) {
		return url("bills", "deviceid", deviceId, "userid", userId);
	}

	/** MA 服务单列表，发到会话里的服务器地址 */
	public static String getServiceBillListUrl(String baseUrl, String itsystem,
			String tenantCode, String token, int fromRow, int toRow) {
		// The row bounds are ints boxed as objects, so they are never null and always appear; 0
		// and 20 give "&from=0&to=20".
		return build(baseUrl, "ma/bills", "itsystem", itsystem, "tenantcode", tenantCode, "token", token, "from", fromRow, "to", toRow);
	}

	/** MA 服务单过滤用的 IT 系统 */
	public static String getItsystemListUrl(String baseUrl, String tenantCode, String token) {
		// The MA builders take the base from the caller instead of ServerConfig, but still add
		// "/ism/".
		return build(baseUrl, "ma/itsystems", "tenantcode", tenantCode, "token", token);
	}

	/** MA 服务单过滤用的问题节点（IT 系统的） */
	public static String getProblemnodeListUrl(String baseUrl, String itsystem, String tenantCode, String token) {
		return build(baseUrl, "ma/probnodes", "itsystem", itsystem, "tenantcode", tenantCode, "token", token);
	}

	public static String getServiceBillDetailUrl(String token, String billPk, String userId) {
		return url("ma/bill", "token", token, "billpk", billPk, "userid", userId);
	}

	public static String getBillDetailUrl(String deviceId, String userId, String billPk) {
		return url("bill", "deviceid", deviceId, "userid", userId, "billpk", billPk);
	}

	/** 服务单详情，发到会话里的服务器地址 */
	public static String buildBillDetailUrl(String deviceType, String serverUrl, String billPk) {
		// devicetype comes before billpk, and the base is serverUrl as given.
		return build(serverUrl, "bill", "devicetype", deviceType, "billpk", billPk);
	}

	public static String buildBillUrl(String deviceId, String userName, String billPk) {
		return url("bill", "deviceid", deviceId, "username", userName, "billpk", billPk);
	}

	public static String buildEvaluateReportUrl(String deviceId, String token) {
		return url("evaluate/report", "deviceid", deviceId, "token", token);
	}

	/** 评价报表页面：部门、顾问、开发者、技术支持 */
	public static String buildEvaluateReportPageUrl(String deviceId, String token, String type) {
		return url("evaluate/report/page", "deviceid", deviceId, "token", token, "type", type);
	}

	public static String buildUserEvaluatesUrl(String deviceId, String token, String targetUserId, String serviceBillId) {
		// targetUserId is sent as "targetuserid" and serviceBillId as "billid".
		return url("evaluate/user", "deviceid", deviceId, "token", token, "targetuserid", targetUserId, "billid", serviceBillId);
	}

	public static String buildUserEvaluateSubmitUrl(String deviceId) {
		return url("evaluate/user/submit", "deviceid", deviceId);
	}

	public static String buildProductEvaluatesUrl(String deviceId, String token, String moduleId) {
		return url("evaluate/product", "deviceid", deviceId, "token", token, "moduleid", moduleId);
	}

	public static String buildProductEvaluateSubmitUrl(String deviceId) {
		return url("evaluate/product/submit", "deviceid", deviceId);
	}

	public static String getUserCommentUrl(String deviceId) {
		return url("comment/user", "deviceid", deviceId);
	}

	public static String getProductCommentUrl(String deviceId) {
		return url("comment/product", "deviceid", deviceId);
	}

	public static String buildFeedBackUrl() {
		// There are no pairs, so the result is the base plus "/ism/feedback".
		return url("feedback");
	}
}
