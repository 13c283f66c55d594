package com.galnovex.ism.im.entity;

/**
 * Plain holder for the IM and ISM server settings; every value, ports and the SSL flag included,
 * is kept as a String.
 */
public class IMConfigParamEntity {
	/**
	 *数据互联的appid
	 */
	private String appid;

	/**
	 *数据互联的etpid
	 */
	private String etpid;

	/**
	 *用户账号，im登录使用
	 */
	private String account;

	/**
	 *公众账号，im登录使用
	 */
	private String pubaccount;

	/**
	 *调通用token刷新im token的https地址
	 */
	private String im_reset_server_https;

	/**
	 *im 服务器地址
	 */
	private String im_server;

	/**
	 * 是否启用ssl协议连接imserver
	 */
	private String im_server_enablessl;

	/**
	 *im服务器端口号
	 */
	private String im_server_port;

	/**
	 *im 文件服务 地址
	 */
	private String im_short_server;

	/**
	 * ssl协议模式下的im服务器端口
	 */
	private String im_ssl_server_port;
	
	
	/**
	 * 文件上传服务地址
	 */
	private String upload_file_server;
	
	
	/**
	 * 文件下载服务地址
	 */
	private String download_file_server;
	
	
	/**
	 * ISM用户token
	 */
	private String ism_token;
	
	/**
	 * URL the token provider calls to exchange the ISM token for an IM user token.
	 */
	private String imusertoken_url ; 
	
	  
	/**
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param appid the appid to set
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the etpid
	 */
	public String getEtpid() {
		return etpid;
	}

	/**
	 * @param etpid the etpid to set
	 */
	public void setEtpid(String etpid) {
		this.etpid = etpid;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the pubaccount
	 */
	public String getPubaccount() {
		return pubaccount;
	}

	/**
	 * @param pubaccount the pubaccount to set
	 */
	public void setPubaccount(String pubaccount) {
		this.pubaccount = pubaccount;
	}

	/**
	 * @return the im_reset_server_https
	 */
	public String getIm_reset_server_https() {
		return im_reset_server_https;
	}

	/**
	 * @param im_reset_server_https the im_reset_server_https to set
	 */
	public void setIm_reset_server_https(String im_reset_server_https) {
		this.im_reset_server_https = im_reset_server_https;
	}

	/**
	 * @return the im_server
	 */
	public String getIm_server() {
		return im_server;
	}

	/**
	 * @param im_server the im_server to set
	 */
	public void setIm_server(String im_server) {
		this.im_server = im_server;
	}

	/**
	 * @return the im_server_enablessl
	 */
	public String getIm_server_enablessl() {
		return im_server_enablessl;
	}

	/**
	 * @param im_server_enablessl the im_server_enablessl to set
	 */
	public void setIm_server_enablessl(String im_server_enablessl) {
		this.im_server_enablessl = im_server_enablessl;
	}

	/**
	 * @return the im_server_port
	 */
	public String getIm_server_port() {
		return im_server_port;
	}

	/**
	 * @param im_server_port the im_server_port to set
	 */
	public void setIm_server_port(String im_server_port) {
		this.im_server_port = im_server_port;
	}

	/**
	 * @return the im_short_server
	 */
	public String getIm_short_server() {
		return im_short_server;
	}

	/**
	 * @param im_short_server the im_short_server to set
	 */
	public void setIm_short_server(String im_short_server) {
		this.im_short_server = im_short_server;
	}

	/**
	 * @return the im_ssl_server_port
	 */
	public String getIm_ssl_server_port() {
		return im_ssl_server_port;
	}

	/**
	 * @param im_ssl_server_port the im_ssl_server_port to set
	 */
	public void setIm_ssl_server_port(String im_ssl_server_port) {
		this.im_ssl_server_port = im_ssl_server_port;
	}

	/**
	 * @return the upload_file_server
	 */
	public String getUpload_file_server() {
		return upload_file_server;
	}

	/**
	 * @param upload_file_server the upload_file_server to set
	 */
	public void setUpload_file_server(String upload_file_server) {
		this.upload_file_server = upload_file_server;
	}

	/**
	 * @return the download_file_server
	 */
	public String getDownload_file_server() {
		return download_file_server;
	}

	/**
	 * @param download_file_server the download_file_server to set
	 */
	public void setDownload_file_server(String download_file_server) {
		this.download_file_server = download_file_server;
	}

	/**
	 * @return the ism_token
	 */
	public String getIsm_token() {
		return ism_token;
	}

	/**
	 * @param ism_token the ism_token to set
	 */
	public void setIsm_token(String ism_token) {
		this.ism_token = ism_token;
	}

	/**
	 * @return the imusertoken_url
	 */
	public String getImusertoken_url() {
		return imusertoken_url;
	}

	/**
	 * @param imusertoken_url the imusertoken_url to set
	 */
	public void setImusertoken_url(String imusertoken_url) {
		this.imusertoken_url = imusertoken_url;
	}

	
	
	
}
