/*
 * Holds only constants for the instant-messaging client; there are no methods and no instance
 * state. The constants come in two kinds. The first kind is configuration key names, which are
 * strings that identify a setting, and in most cases the string is the constant's own name. The
 * second kind is DEFAULT_ values: hosts, ports, feature flags, and REST path templates that start
 * with /sysadmin and contain %s placeholders to fill with String.format. A key and its default
 * usually share a name apart from the DEFAULT_ prefix. The number of placeholders in each template
 * fixes how many arguments its caller must pass.
 */
package com.galnovex.sns.im.core;

/**
 * 
 * IM服务配置平台常量类
 * 
 *
 */
public class YYIMConfigConstants {

	/**
	 * Im短服务器地址
	 */
	public static final String IM_SHORT_SERVER = "IM_SHORT_SERVER";

	/**
	 * 多租户的appkey
	 */
	public static final String APP_KEY = "APP_KEY";

	/**
	 * 暂时的appkey
	 */
	public static final String APPKEY_TEMP = "APPKEY_TEMP";

	/**
	 * Key name whose value is its own name. It sits beside APP_KEY and APPKEY_TEMP as another
	 * app-key setting, and no default is declared for it here.
	 */
	public static final String CUSTOM_APPKEY = "CUSTOM_APPKEY";

	/**
	 * Key name that parallels ETP_KEY in the same way CUSTOM_APPKEY parallels APP_KEY. No DEFAULT_
	 * value is declared for it in this class.
	 */
	public static final String CUSTOM_ETPKEY = "CUSTOM_ETPKEY";

	/**
	 * Im短服务器协议(http或https)
	 */
	public static final String IM_SHORT_SCHEME = "IM_SHORT_SCHEME";
	/**
	 * Im服务器ip地址
	 */
	public static final String IM_SERVER = "IM_SERVER";

	/**
	 * Im服务器名称
	 */
	public static final String IM_SERVER_NAME = "IM_SERVER_NAME";

	/**
	 * Im服务器端口
	 */
	public static final String IM_SERVER_PORT = "IM_SERVER_PORT";
	/**
	 * SSL端加密接口
	 */
	public static final String IM_SSL_SERVER_PORT = "IM_SSL_SERVER_PORT";

	/**
	 * 是否使用ssl连接连云服务器
	 */
	public static final String IS_SLL_CONNECT = "IS_SLL_CONNECT";

	/**
	 * Im app标识
	 */
	public static final String APP_IDENTIFY = "APP_IDENTIFY";
	/**
	 * Im app版本
	 */
	public static final String APP_VERSION = "APP_VERSION";

	/**
	 * QRCODE_URL
	 */

	public static final String QRCODE_URL = "QRCODE_URL";

	/**
	 * qrcodetext
	 */
	public final static String QRCODE_INFO = "GALNOVEX_IM_QRCODE_INFO";
	

	/**
	 *二维码 接口
	 */

	public static final String CREATE_QRCODE = "GALNOVEX_IM_CREATE_QRCODE";

	/**
	 * 云服务器servlet
	 */
	public static final String TOKEN_SERVLET = "TOKEN_SERVLET";

	/**
	 * Im云服务器端口
	 */
	public static final String SERVLET_PORT = "SERVLET_PORT";
	/**
	 * SSL servlet端口
	 */
	public static final String SSL_SERVLET_PORT = "SSL_SERVLET_PORT";
	/**
	 * Im文件上传config
	 */
	public static final String FILE_SERVER = "FILE_SERVER";

	/**
	 * 文件上传服务器
	 */
	public static final String UPLOAD_FILE_SERVER = "UPLOAD_FILE_SERVER";

	/**
	 * Key for the upload servlet setting. Unlike UPLOAD_FILE_SERVER, it has no matching DEFAULT_
	 * constant, so any fallback value has to come from elsewhere.
	 */
	public static final String UPLOAD_FILE_SERVLET = "UPLOAD_FILE_SERVLET";

	/**
	 * 修改密码servlet
	 */
	public static final String MODIFY_PASSWORD_SERVLET = "MODIFY_PASSWORD_SERVLET";

	/**
	 * 群组域名前缀
	 */
	public static final String CHATGROUP_DOMAIN_PREFIX = "CHATGROUP_DOMAIN_PREFIX";

	/**
	 * 查看文档
	 */
	public static final String VIEW_MESSAGE_FILE = "VIEW_MESSAGE_FILE";
	/**
	 * config获取xmpp协议格式的账号(account@domain)
	 */
	public static final String FULL_ACCOUNT = "FULL_ACCOUNT";

	/**
	 * config获取xmpp协议格式的账号(account)
	 */
	public static final String ACCOUNT = "ACCOUNT";

	/**
	 * Key for the user id, kept separate from ACCOUNT and FULL_ACCOUNT, which hold the bare
	 * account and account@domain forms.
	 */
	public static final String USER_ID = "USER_ID";

	/**
	 * config获取密码
	 */
	public static final String TOKEN = "TOKEN";

	/**
	 * config获取临时密码过期时间
	 */
	public static final String EXPIRATION = "EXPIRATION";

	/**
	 * config获取etpKey
	 */
	public static final String ETP_KEY = "ETP_KEY";

	/**
	 * config获取租户是否从服务器加载联系人
	 */
	public static final String ROSTER_LOADED_IN_CUSTOMER = "ROSTER_LOADED_IN_CUSTOMER";

	/**
	 * config获取是否成功登录过
	 */
	public static final String IS_EVER_LOGIN_SUCCESS = "IS_EVER_LOGIN_SUCCESS";

	/**
	 * config获取租户是否从服务器加载群组成员
	 */
	public static final String MEMBER_LOADED_IN_CUSTOMER = "MEMBER_LOADED_IN_CUSTOMER";

	/**
	 * config获取租户是否过服务器加载群组
	 */
	public static final String CHATGROUP_LOADED_IN_CUSTOMER = "CHATGROUP_LOADED_IN_CUSTOMER";

	/**
	 * Flag key whose default is DEFAULT_TOKEN_LOADED_IN_CUSTOMER, which is false.
	 */
	public static final String TOKEN_LOADED_IN_CUSTOMER = "TOKEN_LOADED_IN_CUSTOMER";
	/**
	 * Key with no DEFAULT_ counterpart in this class. Its value repeats its name, as most keys
	 * here do.
	 */
	public static final String SET_INIT_CHAT_VERSION = "SET_INIT_CHAT_VERSION";

	/**
	 * config获取租户是否从服务器加载群组显示名
	 */
	public static final String CHATGROUP_SHOW_NAME = "CHATGROUP_SHOW_NAME";

	/**
	 * Group message reminder key, declared without a default value here.
	 */
	public static final String CHATGROUP_MSG_REMIND = "CHATGROUP_MSG_REMIND";
	/**
	 * 租户标识
	 */
	public static final String COMPANY_IDENTIFER = "COMPANY_IDENTIFER";

	/**
	 * 同步链接
	 */
	public static final String SERVLET_TIME = "SERVLET_TIME";

	/**
	 * 租户是否从服务器加载用户
	 */
	public static final String USER_LOADED_IN_CUSTOMER = "USER_LOADED_IN_CUSTOMER";

	/**
	 * 最后一次拉取group ts
	 */
	public static final String GALNOVEX_IM_GROUP_MAX_TS = "GALNOVEX_IM_GROUP_MAX_TS2";

	/**
	 * 是否按版本加载群组
	 */
	public static final String GALNOVEX_IM_LOAD_CHATGROUP_BY_VERSION = "GALNOVEX_IM_LOAD_CHATGROUP_BY_VERSION";

	/**
	 * 最近联系人加载的ts
	 */
	public static final String USER_LOAD_RECENTCHAT_TS = "USER_LOAD_RECENTCHAT_TS";
	
	/**
	 * 通知消息同步上次的ts
	 */
	public static final String USER_LOAD_DIGEST  = "USER_LOAD_DIGEST";
	/**
	 * 群组助手水位
	 */
	public static final String GET_GROUP_ASSISTANT_URL = "GET_GROUP_ASSISTANT_URL";
	/**
	 * 获取最近联系人URL
	 */
	public static final String GET_LOAD_RECENTCHAT_URL = "GET_LOAD_RECENTCHAT_URL";

	/**
	 * 移除最近联系人URL
	 */
	public static final String REMOVE_RECENT_CHAT_URL = "REMOVE_RECENT_CHAT_URL";

    /**
     * 获取公众号list
     */
    public static final String LOAD_PUBACCOUNT_LIST_URL = "LOAD_PUBACCOUNT_LIST_URL";

    /**
     * 获取公众号版本
     */
    public static final String GET_LOAD_PUBACCOUNT_TS = "GET_LOAD_PUBACCOUNT_TS";

    /**
     * 用户是否浏览过订阅号
     */
    public static final String USER_VIEWED_SUBSRIBED= "USER_VIEWED_SUBSRIBED";

    /**
     * 删除用户历史记录URL
     */
    public static final String GET_DEL_RECENTCHAT_URL = "GET_DEL_RECENTCHAT_URL";
	/**
	 * 用户是否浏览过群组助手
	 */
	public static final String USER_VIEWED_GROUP_ASSISTANT = "USER_VIEWED_GROUP_ASSISTANT";
	  
	/**
	 * 设置用户信息
	 */
	public static final String GET_SET_USERPROFILE_URL = "GET_SET_USERPROFILE_URL";
	

	/**
	 * 自动添加联系人
	 */
	public static final String AUTO_ACCEPT_ROSTER = "AUTO_ACCEPT_ROSTER";
	/**
	 * 自动拒绝添加联系人
	 */
	public static final String AUTO_REFUSE_ROSTER = "AUTO_REFUSE_ROSTER";

	/**
	 * 是否开启流量
	 */
	public static final String IS_TRAFFIC_ON = "IS_TRAFFIC_ON";
	
	/**
	 * 音视频会议地址
	 */
	public static final String IM_CONFERENCE_URL = "IM_CONFERENCE_URL";
	
	/**
	 * 会议vendor key请求地址
	 */
	public static final String RTC_VENDOR_KEY_URL = "RTC_VENDOR_KEY_URL";
	
	/**
	 * 会议vendor key
	 */
	public static final String RTC_VENDOR_KEY = "RTC_VENDOR_KEY";
	
	/**
	 * 获取活跃群组地址
	 */
	public static final String GET_ACTIVE_CHATGROUPS_URL = "GET_ACTIVE_CHATGROUPS_URL";
	/**
	 * 活跃群组加载的ts
	 */
	public static final String GET_ACTIVE_CHATGROUPS_LOAD_TS = "GET_ACTIVE_CHATGROUPS_LOAD_TS";
	/**
	 * 群消息历史地址
	 */
	public static final String GET_CHAT_GROUP_MESSAGE_HISTORY = "GET_CHAT_GROUP_MESSAGE_HISTORY";
	/**
	 * 添加群管理员
	 */
	public static final String GET_CHATGROUP_ADD_ADMIN_URL = "GET_CHATGROUP_ADD_ADMIN_URL";
	
	/**
	 * 撤销群管理员
	 */
	public static final String GET_CHATGROUP_DEL_ADMIN_URL = "GET_CHATGROUP_DEL_ADMIN_URL";
	
	/**
	 * 设置群组安全模式
	 */
	public static final String GET_CHATGROUP_SAFEMODE_URL = "GET_CHATGROUP_SAFEMODE_URL";

	/**
	 * 查询最近免打扰联系人
	 */
	public static final String GET_SILENCE_MODE_URL = "GET_SILENCE_MODE_URL";

	/**
	 * 设置免打扰时段
	 */
	public static final String GET_SET_NO_INTERRPTION_URL = "GET_SET_NO_INTERRPTION_URL";
	/**
	 * 撤销消息
	 */
	public static final String MESSAGE_REVOKE = "MESSAGE_REVOKE";
	/**
	 * 撤销群消息
	 */
	public static final String GROUP_MESSAGE_REVOKE = "GROUP_MESSAGE_REVOKE";
	/**
	 * 查询群消息已读人员
	 */
	public static final String GET_MUC_READ_MEMBERS_URL = "GET_MUC_READ_MEMBERS_URL";
	/**
	 * 查询群消息已读状态
	 */
	public static final String GET_MUC_READ_STATE_URL = "GET_MUC_READ_STATE_URL";

	/**
	 * 编辑群公告
	 */
	public static final String GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL = "GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL";

	/**
	 * 踢除在线用户
	 */
	public static final String GET_KICK_ONLINE_CLIENT_URL = "GET_KICK_ONLINE_CLIENT_URL";

	/**
	 * 获得在线用户列表
	 */
	public static final String GET_ONLINE_CLIENT_LIST_URL = "GET_ONLINE_CLIENT_LIST_URL";

	/**
	 * 群组版本下载
	 */
	public static final String GROUP_MESSAGE_VERSION_SERVER = "GROUP_MESSAGE_VERSION_SERVER";

	/**
	 * 消息版本下载
	 */
	public static final String MESSAGE_VERSION_SERVER = "MESSAGE_VERSION_SERVER";

	/**
	 * 消息版本
	 */
	public static final String MESSAGE_VERSION = "MESSAGE_VERSION";

	/**
	 * 获取离线消息
	 */
	public static final String GET_MESSSAGE_DIGEST = "GET_MESSSAGE_DIGEST";
	
	/**
	 * 视频会议地址
	 */
	public static final String CONFERENCE_URL = "CONFERENCE_URL";
	
	/**
	 * 文件下载服务器
	 */
	public static final String DOWNLOAD_FILE_SERVER = "DOWNLOAD_FILE_SERVER";

	/**
	 * 获取消息预览html地址
	 */
	public static final String DOC_VIEW_URL = "DOC_VIEW_URL";

	/**
	 * Key for the pub-account URL. This class declares no DEFAULT_ value for it.
	 */
	public static final String ESN_PUBACCOUNT_URL = "ESN_PUBACCOUNT_URL";

	/**
	 * Key for the server URL. The closest default is DEFAULT_ESN_SHORT_SERVLET, which is an
	 * absolute http URL rather than a /sysadmin relative path.
	 */
	public static final String ESN_SERVER_URL = "ESN_SERVER_URL";

	/**
	 * Key whose default, DEFAULT_ESN_SPACE_TOKEN_URL, is a relative template with four %s
	 * placeholders.
	 */
	public static final String ESN_SPACE_TOKEN_URL = "ESN_SPACE_TOKEN_URL";
	
	/**
	 * 网络录播地址
	 */
	public static final String NET_MEETING_RECORED = "NET_MEETING_RECORED";
	/**
	 * Key paired with DEFAULT_GET_NET_MEETING_RECORED_DETAIL, a template with four placeholders.
	 */
	public static final String NET_MEETING_RECORED_DETAIL = "NET_MEETING_RECORED_DETAIL";
	/**
	 * Key paired with DEFAULT_DELETE_NET_MEETING_RECORED. That template has the same four
	 * placeholders as the detail path but ends in /record instead of /record/info.
	 */
	public static final String DELETE_NET_MEETING_RECORED = "DELETE_NET_MEETING_RECORED";
	/**
	 * Key paired with DEFAULT_CANCEL_NET_MEETING_RESERVATION, which takes three arguments.
	 */
	public static final String CANCEL_NET_MEETING_RESERVATION = "CANCEL_NET_MEETING_RESERVATION";
	/**
	 * Key paired with DEFAULT_CREATE_NET_MEETING_RESERVATION, which takes two arguments.
	 */
	public static final String CREATE_NET_MEETING_RESERVATION = "CREATE_NET_MEETING_RESERVATION";
	/**
	 * Key whose template is DEFAULT_DEL_NET_MEETING__RESERVATION_MEMBER. That name is worded
	 * differently and has a double underscore, so a search on this key's name will not find it.
	 */
	public static final String DELETE_NET_MEETING_MEMBER_RESERVATION = "DELETE_NET_MEETING_MEMBER_RESERVATION";
	/**
	 * Key whose template is DEFAULT_INVITE_NET_MEETING__RESERVATION_MEMBER, named with a double
	 * underscore. It takes two arguments.
	 */
	public static final String INVITE_NET_MEETING_MEMBER_RESERVATION = "INVITE_NET_MEETING_MEMBER_RESERVATION";
	

	/**
	 * 获取服务器时间
	 */
	public static final String GET_SERVER_TIME_URL = "GET_SERVER_TIME_URL";

    /**
     * 公众号消息历史
     */
    public static final String GET_PUBACCOUNT_MESSAGE_HISTORY = "GET_PUBACCOUNT_MESSAGE_HISTORY";
    /**
     * 获取用户设置
     */
    public static final String GET_USER_PROFILE = "GET_USER_PROFILE";
    /**
     * 获取云盘公共空间容量
     */
    public static final String CLOUD_DISK_PUBLIC_MANAGER = "CLOUD_DISK_PUBLIC_MANAGER";
    /**
     * 获取免推送状态
     */
    public static final String CHAT_NO_PUSH_STATUS_URL = "CHAT_NO_PUSH_STATUS_URL";

	/**
	 * 批量获取聊天message信息
	 */
	public static final String GET_USER_MESSAGE_HISTORY = "GET_USER_MESSAGE_HISTORY";

	/**
	 * 获取群组当前成员信息
	 */
	public static final String CHAT_GROUP_MEMBERS_BY_TS = "CHAT_GROUP_MEMBERS_BY_TS";

	/**
	 * 群资料列表
	 */
	public static final String CHAT_GROUP_LIST_URL = "CHAT_GROUP_LIST_URL";

	/**
	 * 消息文件列表
	 */
	public static final String CHAT_MEDIAS = "CHAT_MEDIAS";

	/**
	 * Key for searching personal chat files. Its default, DEFAULT_CHAT_MEDIAS_SEARCH, adds
	 * /searching to the DEFAULT_CHAT_MEDIAS path.
	 */
	public static final String CHAT_MEDIAS_SEARCH = "CHAT_MEDIAS_SEARCH";

	/**
	 * 群消息文件列表
	 */
	public static final String CHAT_GROUP_MEDIAS = "CHAT_GROUP_MEDIAS";


	/**
	 * 群消息文件列表
	 */
	public static final String CHAT_GROUP_MEDIAS_SEARCH = "CHAT_GROUP_MEDIAS_SEARCH";

	/**
	 * 红包消息接口
	 */
	public static final String REDPACKET_NOTIFY = "REDPACKET_NOTIFY";

	/**
	 * 设置消息免打扰
	 */
	public static final String SET_USER_MESSAGE_MUTE = "SET_USER_MESSAGE_MUTE";

	/**
	 * 设置消息置顶
	 */
	public static final String SET_USER_MESSAGE_STICK = "SET_USER_MESSAGE_STICK";

	/**
	 * 新消息提醒设置
	 */
	public static final String NEWMSG_REMIND = "NEWMSG_REMIND";
	/**
	 * Key for the switch that turns on the timed do-not-disturb window. Its default is
	 * DEFAULT_NEWMSG_ITERRUPTION, which is false, so the window is off unless this setting is
	 * stored.
	 */
	public static final String NEWMSG_ITERRUPTION = "NEWMSG_ITERRUPTION";
	public static final String NEWMSG_ITERRUPTION_START_TIME_H = "NEWMSG_ITERRUPTION_START_TIME_H";
	/**
	 * Minute part of the start time; its default is 0.
	 */
	public static final String NEWMSG_ITERRUPTION_START_TIME_M = "NEWMSG_ITERRUPTION_START_TIME_M";
	/**
	 * Hour part of the end time; its default is 7.
	 */
	public static final String NEWMSG_ITERRUPTION_END_TIME_H = "NEWMSG_ITERRUPTION_END_TIME_H";
	/**
	 * Minute part of the end time; its default is 0.
	 */
	public static final String NEWMSG_ITERRUPTION_END_TIME_M = "NEWMSG_ITERRUPTION_END_TIME_M";
	/**
	 * Key whose default is DEFAULT_NEWMSG_NO_PUSH, which is false.
	 */
	public static final String NEWMSG_NO_PUSH = "NEWMSG_NO_PUSH";
	/**
	 * The stored key string is SETTING_RINGMODE, not NEWMSG_RINGMODE. Any code that reads or
	 * writes the setting by the literal text must use SETTING_RINGMODE.
	 */
	public static final String NEWMSG_RINGMODE = "SETTING_RINGMODE";
	/**
	 * Key for the ring sound choice. No default is declared for it.
	 */
	public static final String NEWMSG_RINGURI = "NEWMSG_RINGURI";
	/**
	 * Key whose default is DEFAULT_NEWMSG_VIBRATION, which is true.
	 */
	public static final String NEWMSG_VIBRATION = "NEWMSG_VIBRATION";
	
	/**
	 * 默认连接配置
	 */

	/**
	 * Im服务器ipd地址默认值
	 */
	public static final String DEFAULT_IM_SERVER = "xmpp.vendor-a.example";
	/**
	 * Im短服务器地址默认值
	 */
	public static final String DEFAULT_IM_SHORT_SERVER = "chat.vendor-a.example";
	/**
	 * Im短服务器协议默认值
	 */
	public static final String DEFAULT_IM_SHORT_SCHEME = "https";
	/**
	 * Im服务器端口默认值
	 */
	public static final String DEFAULT_IM_SERVER_PORT = "5227";
	/**
	 * 短格式服务端口
	 */
	public static final int DEFAULT_SERVLET_SHORT_PORT = 80;

	/**
	 * Holds the same host string as DEFAULT_IM_SHORT_SERVER, so both defaults point to one host
	 * until one of them is edited.
	 */
	public static final String DEFAULT_IM_SERVER_NAME = "chat.vendor-a.example";

	/**
	 * Declared as an int, while DEFAULT_IM_SERVER_PORT is a String. The plain and SSL port
	 * defaults therefore need different handling by whoever combines them.
	 */
	public static final int DEFAULT_IM_SSL_SERVER_PORT = 5223;

	/**
	 * Port 443 is the standard HTTPS port. It matches DEFAULT_SERVLET_SHORT_PORT, which is 80, the
	 * standard HTTP port, for the short server.
	 */
	public static final int DEFAULT_SERVLET_SSL_SHORT_PORT = 443;
	/**
	 * 二维码协议
	 */
	public static final String DEFAULT_QRCODE_SCHEME = "yyim";
	/**
	 * 短格式二维码
	 */
	public static final String DEFAULT_QRCODE_URL = "https://qr.vendor-b.example/a";

    /**
     * A relative path with no placeholders, so it needs no arguments if passed to String.format.
     */
    public static final String DEFAULT_IM_CONFERENCE_SERVICE = "/sysadmin/rest/user/voip/make";

    /**
     * Unlike the /sysadmin templates, this is an absolute http URL that already carries its own
     * host.
     */
    public static final String DEFAULT_CONFERENCE_SERVICE = "http://conference.vendor-c.example/httpIntf/createConference.do";

	/**
	 * 短格式二维码串
	 */
	public final static String DEFAULT_QRCODE_TEXT = "?upesntype=joinImGroup&qrid=%s";
	/**
	 * 二维码信息地址
	 */
	public final static String DEFAULT_QRCODE_INFO = "/sysadmin/rest/user/%s/%s/qrcode/group/info";
	/**
	 * 创建二维码地址
	 */
	public final static String DEFAULT_CREATE_QRCODE = "/sysadmin/rest/user/%s/%s/qrcode/group";
	/**
	 * 短格式二维码串
	 */
	public final static String DEFAULT_QRCODE_TEXT2 = "?upesntype=joinTeam&qrid=%s";
	/**
	 * 短格式服务器servlet
	 */
	public static final String DEFAULT_FILE_SERVER = "/sysadmin/rest/resource";
	/**
	 * 短格式服务器根据messageId查看文档
	 */
	public static final String DEFAULT_VIEW_MESSAGE_FILE = "/sysadmin/document/transform/resource/html";
	/**
	 * 短格式servlet
	 */
	public static final String DEFAULT_ESN_SHORT_SERVLET = "http://portal.vendor-b.example";

	/**
	 * Built by concatenating two constants, so it is a compile-time constant: the upload host
	 * followed by /sysadmin/rest/resource, with no scheme. Because Java inlines such constants, a
	 * change to DEFAULT_FILE_SERVER only reaches other classes that use this value after those
	 * classes are recompiled.
	 */
	public static final String DEFAULT_UPLOAD_FILE_SERVER = "upload.vendor-a.example" + DEFAULT_FILE_SERVER;

	/**
	 * Built the same way as the upload default, on a different host, so it also carries no scheme
	 * prefix.
	 */
	public static final String DEFAULT_DOWNLOAD_FILE_SERVER = "download.vendor-a.example" + DEFAULT_FILE_SERVER;

	/**
	 * 修改密码servlet
	 */
	public static final String DEFAULT_MODIFY_PASSWORD_SERVLET = "/sysadmin/rest/user";
	/**
	 * 短格式服务器check通过后，获取私密空间token
	 */
	public final static String DEFAULT_ESN_SPACE_TOKEN_URL = "/sysadmin/rest/stellar/upesn/%s/%s/%s/%s/token";

	/**
	 * 租户是否从服务器加载群组默认值
	 */
	public static final boolean DEFAULT_CHATGROUP_LOADED_IN_CUSTOMER = false;
	/**
	 * 租户是否从服务器加载token默认值
	 */
	public static final boolean DEFAULT_TOKEN_LOADED_IN_CUSTOMER = false;

	/**
	 * 租户是否从服务器加载群组成员默认值
	 */
	public static final boolean DEFAULT_MEMBER_LOADED_IN_CUSTOMER = false;

	/**
	 * 租户是否从服务器加载联系人默认值
	 */
	public static final boolean DEFAULT_ROSTER_LOADED_IN_CUSTOMER = false;
	/**
	 * 是否按版本加载群组默认值
	 */
	public static final boolean DEFAULT_LOAD_CHATGROUP_BY_VERSION = true;

	/**
	 * 租户是否从服务器加载用户默认值
	 */
	public static final boolean DEFAULT_USER_LOADED_IN_CUSTOMER = false;

	/**
	 * 群组成员版本拉取地址
	 */
	public static final String DEFAULT_GROUP_MESSAGE_VERSION_SERVER = "/sysadmin/rest/user/muc/version";

	/**
	 * 多人聊天消息版本拉取地址
	 */
	public static final String DEFAULT_MESSAGE_VERSION_SERVER = "/sysadmin/rest/version";

	/**
	 * 消息版本默认值
	 */
	public static final long DEFAULT_MESSAGE_VERSION = -1L;

	/**
	 * 获取离线消息地址
	 */
	public static final String DEFAULT_GET_MESSSAGE_DIGEST = "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digest";

    /**
     * 获取公众号列表
     */
    public static final String DEFAULT_LOAD_PUBACCOUNT_LIST_URL = "/sysadmin/rest/user/%s/%s/pubaccount/%s/contacts/items";
    /**
     *删除历史记录
     */
    public static final String DEFAULT_GET_DEL_RECENTCHAT_URL = "/sysadmin/rest/user/%s/%s/%s/contacts";
	/**
	 * 移除最近联系人
	 */
	public static final String DEFAULT_REMOVE_RECENT_CHAT_URL = "/sysadmin/rest/user/%s/%s/%s/contacts/%s/%s";
	/**
	 * 红包消息接口
	 */
	public static final String DEFAULT_REDPACKET_NOTIFY = "/sysadmin/rest/user/%s/%s/luckymoney/msg";

	/**
	 * 解析网页信息
	 */
	public static final String DEFAULT_GET_PARSE_URL_INFO_URL = "/sysadmin/rest/user/%s/%s/assistant/webpage/information";
	/**
	 * 群组资料
	 */
	public static final String DEFAULT_CHAT_GROUP_LIST_URL = "/sysadmin/rest/user/%s/%s/%s/room/increment";
	/**
	 * 获取最近联系人
	 */
	public static final String DEFAULT_GET_LOAD_RECENTCHAT_URL =  "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digests";
	/**
	 * 无时间段消息免打扰提醒标志
	 */
	public static final boolean DEFAULT_NEWMSG_REMIND = true;
	/**
	 * 新消息预览标志
	 */
	public static final boolean DEFAULT_NEWMSG_PREVIEW = true;
	/**
	 * 有时间：默认开始时间小时
	 */
	public static final int DEFAULT_NEWMSG_ITERRUPTION_START_TIME_H = 23;
	/**
	 * 匿名登录
	 */
	public static final boolean DEFAULT_ANONYMOUS_LOGIN = false;

	/**
	 * Key whose default is DEFAULT_ANONYMOUS_LOGIN, declared just above as false.
	 */
	public static final String IS_ANONYMOUS_LOGIN = "IS_ANONYMOUS_LOGIN";

	/**
	 * Key whose default is DEFAULT_NEWMSG_PREVIEW, which is true.
	 */
	public static final String NEWMSG_PREVIEW = "NEWMSG_PREVIEW";

	/**
	 * 有时间：默认开始时间分钟
	 */
	public static final int DEFAULT_NEWMSG_ITERRUPTION_START_TIME_M = 0;
	/**
	 * 有时间：默认结束时间小时
	 */
	public static final int DEFAULT_NEWMSG_ITERRUPTION_END_TIME_H = 7;
	/**
	 * 有时间：默认结束时间分钟
	 */
	public static final int DEFAULT_NEWMSG_ITERRUPTION_END_TIME_M = 0;
	/**
	 * 有时间段消息免打扰提醒标志
	 */
	public static final boolean DEFAULT_NEWMSG_ITERRUPTION = false;
	/**
	 * 新消息提示音标志
	 */
	public static final boolean DEFAULT_NEWMSG_RINGMODE = true;
	/**
	 * 新消息振动标志
	 */
	public static final boolean DEFAULT_NEWMSG_VIBRATION = true;

	/**
	 * 自动接收好友请求
	 */
	public static final boolean DEFAULT_AUTO_ACCEPT_ROSTER_INVITE=false;
	/**
	 * 设置用户信息
	 */
	public static final String DEFAULT_GET_SET_USERPROFILE_URL="/sysadmin/rest/user/%s/%s/%s/userprofile";

	/**
	 * 自动拒绝黑名单好友请求
	 */
	public static final boolean DEFAULT_AUTO_REFUSE_ROSTER_INVITE=false;

	/**
	 * Default for the NEWMSG_NO_PUSH key. Push stays enabled unless the setting is stored.
	 */
	public static final boolean DEFAULT_NEWMSG_NO_PUSH = false;
	/**
	 * 加密连接
	 */
	public static final boolean DEFAULT_SLL_CONNECT = true;
	/**
	 * 系统使用流量开启的标志
	 */
	public static final boolean DEFAULT_TRAFFIC_ON = false;

	/**
	 * 会议录请求地址
	 */
	public static final String DEFAULT_GET_NET_MEETING_VENDOR_KEY = "/sysadmin/rest/user/phosvraccount/%s/%s/%s/vendorkey";

	/**
	 * 会议录网络录播请求地址
	 */
	public static final String DEFAULT_GET_NET_MEETING_RECORED = "/sysadmin/rest/user/%s/%s/netconference/%s";

	/**
	 * Four placeholders. For example, String.format with a, b, c and d gives
	 * /sysadmin/rest/user/a/b/netconference/c/d/record/info. Passing fewer arguments makes
	 * String.format throw MissingFormatArgumentException.
	 */
	public static final String DEFAULT_GET_NET_MEETING_RECORED_DETAIL = "/sysadmin/rest/user/%s/%s/netconference/%s/%s/record/info";
	
	/**
	 * Same four placeholders and prefix as the detail template, ending in /record.
	 */
	public static final String DEFAULT_DELETE_NET_MEETING_RECORED = "/sysadmin/rest/user/%s/%s/netconference/%s/%s/record";
	
	/**
	 * Two placeholders. Any further arguments given to String.format are ignored.
	 */
	public static final String DEFAULT_CREATE_NET_MEETING_RESERVATION = "/sysadmin/rest/user/%s/%s/netconference/reservation";

	/**
	 * Three placeholders. The last one follows /reservation/ and is the single path segment that
	 * separates this from the create path.
	 */
	public static final String DEFAULT_CANCEL_NET_MEETING_RESERVATION = "/sysadmin/rest/user/%s/%s/netconference/reservation/%s";

	/**
	 * Three placeholders, where the third comes before /members.
	 */
	public static final String DEFAULT_DEL_NET_MEETING__RESERVATION_MEMBER = "/sysadmin/rest/user/%s/%s/netconference/reservation/%s/members";
	
	/**
	 * Two placeholders. This is the create-reservation path with /members appended.
	 */
	public static final String DEFAULT_INVITE_NET_MEETING__RESERVATION_MEMBER = "/sysadmin/rest/user/%s/%s/netconference/reservation/members";
	
	/**
	 * 获取消息预览html地址
	 */
	public static final String DEFAULT_DOC_VIEW_URL = "/sysadmin/rest/%s/%s/doc/view";
	
	/**
	 * Three placeholders. The third follows groupmessage, while the personal revoke template uses
	 * personalmessage in its place.
	 */
	public static final String DEFAULT_GROUP_MESSAGE_REVOKE = "/sysadmin/rest/user/%s/%s/revokeservice/groupmessage/%s";

	/**
	 * Three placeholders, the same layout as the group revoke path.
	 */
	public static final String DEFAULT_MESSAGE_REVOKE = "/sysadmin/rest/user/%s/%s/revokeservice/personalmessage/%s";

	/**
	 * 获取群/组员已读未读信息
	 */
	public static final String DEFAULT_GET_MUC_READ_STATE_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s";

	/**
	 * Five placeholders. With a, b, c, d and e the result is
	 * /sysadmin/rest/user/a/b/c/rooms/msgStatRead/d/readMem/e, which is the read-state path above
	 * with two more segments.
	 */
	public static final String DEFAULT_GET_MUC_READ_MEMBERS_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s/readMem/%s";

	/**
	 * 华为推送token地址
	 */
	public static final String DEFAULT_SET_HMS_DEVICE_TOKEN_URL = "/sysadmin/rest/user/%s/%s/%s/android/huawei";

	/**
	 * 获取服务器时间
	 */
	public static final String DEFAULT_GET_SERVER_TIME_URL = "/sysadmin/rest/system/time";

	/**
	 * Three placeholders. The templates on the lines that follow share the /user/%s/%s/%s/profile
	 * prefix and differ only in the last segment.
	 */
	public static final String DEFAULT_GET_SILENCE_MODE_URL = "/sysadmin/rest/user/%s/%s/%s/profile/silencemode";

	/**
	 * Three placeholders, ending in nodisturbance.
	 */
	public static final String DEFAULT_GET_SET_NO_INTERRPTION_URL = "/sysadmin/rest/user/%s/%s/%s/profile/nodisturbance";

	/**
	 * Three placeholders, ending in mute.
	 */
	public static final String DEFAULT_SET_USER_MESSAGE_MUTE = "/sysadmin/rest/user/%s/%s/%s/profile/mute";

	/**
	 * Three placeholders, ending in stick.
	 */
	public static final String DEFAULT_SET_USER_MESSAGE_STICK = "/sysadmin/rest/user/%s/%s/%s/profile/stick";

	/**
	 * Three placeholders, ending in onlineClient/count.
	 */
	public static final String DEFAULT_GET_ONLINE_CLIENT_LIST_URL = "/sysadmin/rest/user/%s/%s/%s/onlineClient/count";

	/**
	 * Four placeholders. The fourth follows kickout/.
	 */
	public static final String DEFAULT_GET_KICK_ONLINE_CLIENT_URL = "/sysadmin/rest/user/%s/%s/%s/onlineClient/kickout/%s";

	/**
	 * Four placeholders. The fourth is the room segment that comes before /announcement.
	 */
	public static final String DEFAULT_GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/%s/announcement";

	public static String DEFAULT_SET_USER_TAG = "/sysadmin/rest/user/%s/%s/%s/vcard/tag";
	/**
	 * Four placeholders, one more than the user tag path, placed before roster/tag.
	 */
	public static String DEFAULT_SET_ROSTER_TAG = "/sysadmin/rest/user/%s/%s/%s/%s/roster/tag";
	/**
	 * Key paired with DEFAULT_SET_ROSTER_TAG.
	 */
	public static String SET_ROSTER_TAG = "SET_ROSTER_TAG";
	/**
	 * Three placeholders, under /sysadmin/rest/remote rather than /sysadmin/rest/user like most
	 * templates here.
	 */
	public static String DEFAULT_SET_PUBACCOUNT_TAG = "/sysadmin/rest/remote/%s/%s/pubaccount/%s/tag";
	/**
	 * Key paired with DEFAULT_SET_PUBACCOUNT_TAG.
	 */
	public static String SET_PUBACCOUNT_TAG = "SET_PUBACCOUNT_TAG";
	/**
	 * Key paired with DEFAULT_SET_USER_TAG.
	 */
	public static final String SET_USER_TAG = "SET_USER_TAG";

	/**
	 * Four placeholders. This template differs from the admin-cancel path only in its last
	 * segment.
	 */
	public static final String DEFAULT_GET_CHATGROUP_ADD_ADMIN_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/assignment";

	/**
	 * Four placeholders, ending in administrator/cancel.
	 */
	public static final String DEFAULT_GET_CHATGROUP_DEL_ADMIN_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/cancel";

	/**
	 * Four placeholders, ending in safeModel.
	 */
	public static final String DEFAULT_GET_CHATGROUP_SAFEMODE_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/%s/safeModel";

	/**
	 * Three placeholders, with no room segment.
	 */
	public static final String DEFAULT_GET_ACTIVE_CHATGROUPS_URL = "/sysadmin/rest/user/%s/%s/%s/rooms/activeRooms";

	/**
	 * Six placeholders, which is the most of any template here apart from the group chat and
	 * pub-account history paths that share this layout. The last two come after version/.
	 */
	public static final String DEFAULT_GET_USER_MESSAGE_HISTORY = "/sysadmin/rest/user/%s/%s/%s/msghistory/user/%s/version/%s/%s";

	/**
	 * Takes four arguments. With String.format, all four values are inserted into the path
	 * unchanged.
	 */
	public static final String DEFAULT_CHAT_GROUP_MEMBERS_BY_TS = "/sysadmin/rest/user/%s/%s/rooms/%s/%s/version/members";
	/**
	 * Three placeholders, ending in profile/push.
	 */
	public static final String DEFAULT_CHAT_NO_PUSH_STATUS_URL = "/sysadmin/rest/user/%s/%s/%s/profile/push";

	/**
	 * Key whose default is DEFAULT_SET_HMS_DEVICE_TOKEN_URL, a template with three placeholders.
	 */
	public static final String SET_HMS_DEVICE_TOKEN_URL = "SET_HMS_DEVICE_TOKEN_URL";
	/**
	 * Key whose default is DEFAULT_GET_PARSE_URL_INFO_URL, a template with two placeholders.
	 */
	public static final String GET_PARSE_URL_INFO_URL = "GET_PARSE_URL_INFO_URL";

	/**
	 * Key with no default declared in this class.
	 */
	public static final String ONE_WAY_RELATIONSHIP = "ONE_WAY_RELATIONSHIP";

	/**
	 * Key whose default is DEFAULT_SILENCE_MODE.
	 */
	public static final String SILENCE_MODE = "SILENCE_MODE";

	/**
	 * Declared as a boxed Boolean rather than a primitive, so it is not a compile-time constant,
	 * and code that uses it reads the field at run time.
	 */
	public static final Boolean DEFAULT_SILENCE_MODE = false;

	/**
	 * Boxed Boolean, set to true, so message sync is on by default.
	 */
	public static final Boolean GALNOVEX_IM_DEFAULT_ENABLE_MESSAGE_SYNC = true;

	/**
	 * This is a configuration key. GALNOVEX_IM_DEFAULT_ENABLE_MESSAGE_SYNC is its default.
	 */
	public static final String GALNOVEX_IM_ENABLE_MESSAGE_SYNC = "GALNOVEX_IM_ENABLE_MESSAGE_SYNC";

	/**
	 * Key whose default is on the next line.
	 */
	public static final String VOIP_ON_CALENDER_ENABLE = "VOIP_ON_CALENDER_ENABLE";
	/**
	 * Boxed Boolean, set to true.
	 */
	public static final Boolean DEFAULT_VOIP_ON_CALENDER_ENABLE = true;

    /**
     * Six placeholders, in the same layout as the user message history path but with pubaccount in
     * place of user.
     */
    public static final String DEFAULT_GET_PUBACCOUNT_MESSAGE_HISTORY = "/sysadmin/rest/user/%s/%s/%s/msghistory/pubaccount/%s/version/%s/%s";

    /**
     * Key paired with DEFAULT_PUBACCOUNT_INFO_URL.
     */
    public static final String PUBACCOUNT_INFO_URL = "PUBACCOUNT_INFO_URL";
    /**
     * Four placeholders, where the fourth is the segment before pubaccount/info.
     */
    public static final String DEFAULT_PUBACCOUNT_INFO_URL = "/sysadmin/rest/user/%s/%s/%s/%s/pubaccount/info";

	/**
	 * Three placeholders. This is the shared profile prefix with no further segment.
	 */
	public static final String DEFAULT_GET_USER_PROFILE = "/sysadmin/rest/user/%s/%s/%s/profile";

	/**
	 * 云盘公共空间管理默认值
	 */
	public static final int DEFAULT_CLOUD_DISK_PUBLIC_MANAGE = 0;

	/**
	 * Four placeholders, where the last two follow attachment/.
	 */
	public static String DEFAULT_CHAT_MEDIAS = "/sysadmin/rest/user/%s/%s/shareattachment/persional/attachment/%s/%s";
	/**
	 * Four placeholders. This is DEFAULT_CHAT_MEDIAS with /searching inserted.
	 */
	public static String DEFAULT_CHAT_MEDIAS_SEARCH = "/sysadmin/rest/user/%s/%s/shareattachment/persional/attachment/searching/%s/%s";
	/**
	 * Four placeholders. This is the room version of the personal attachment path.
	 */
	public final static String DEFAULT_CHAT_GROUP_MEDIAS = "/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/%s/%s";
	/**
	 * Four placeholders. This is the group attachment path with /searching inserted.
	 */
	public static String DEFAULT_CHAT_GROUP_MEDIAS_SEARCH = "/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/searching/%s/%s";
	/**
	 * Six placeholders, with groupchat in place of user or pubaccount.
	 */
	public final static String DEFAULT_GET_CHAT_GROUP_MESSAGE_HISTORY = "/sysadmin/rest/user/%s/%s/%s/msghistory/groupchat/%s/version/%s/%s";

    /**
     * Key paired with DEFAULT_GET_PUBACCOUNT_TAG_MENU.
     */
    public static String GET_PUBACCOUNT_TAG_MENU = "GET_PUBACCOUNT_TAG_MENU";
    /**
     * Key paired with DEFAULT_GET_PUBACCOUNT_TAG_MENU_EVENT.
     */
    public static String GET_PUBACCOUNT_TAG_MENU_EVENT = "GET_PUBACCOUNT_TAG_MENU_EVENT";
    /**
     * Four placeholders, ending in pubaccountmenu/menu.
     */
    public static String DEFAULT_GET_PUBACCOUNT_TAG_MENU = "/sysadmin/rest/user/%s/%s/%s/%s/pubaccountmenu/menu";
    /**
     * Four placeholders, ending in pubaccountmenu/event.
     */
    public static String DEFAULT_GET_PUBACCOUNT_TAG_MENU_EVENT = "/sysadmin/rest/user/%s/%s/%s/%s/pubaccountmenu/event";

	/**
	 * Key with no DEFAULT_ counterpart in this class.
	 */
	public static final String GET_CHATVERSION = "GET_CHATVERSION";
}
