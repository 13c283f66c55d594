/*
 * Carries the parameters of one knowledge query as a mutable bean: the caller, the app version, a
 * keyword, load counts and two time strings. It can be filled either through the all-arguments
 * constructor or through the no-arg constructor followed by setters. The class has no logic of its
 * own, so every value reaches the consumer exactly as it was set.
 */
package com.galnovex.ism.vo;

public class KnowledgeQueryParamVO {
	/**
	 * Each constant's value is exactly the name of one field, and each of the eight fields has
	 * one, so keys built from these constants line up with the bean properties. When a field is
	 * renamed, its constant must be renamed with it.
	 */
	public static final String APPVERSION = "appversion";
	public static final String EACHLOADCOUNT = "eachLoadCount";
	public static final String IDENTIFYNO = "identifyno";
	public static final String INITLOADCOUNT = "initLoadCount";
    public static final String LASTITEMCREATETIME = "lastItemCreateTime";
    public static final String PARAM_KEYWORD = "param_keyword";
    public static final String PK_USER = "pk_user";
    public static final String REFRESHTIME = "refreshTime";
    
    private String appversion;
    private String pk_user;
    private String identifyno;
    /**
     * Both counts are primitive ints, so they read 0 rather than null when never set, and nothing
     * here rejects negative values.
     */
    private int initLoadCount;
    private int eachLoadCount;
    /**
     * The two time values are kept as raw strings and are neither parsed nor checked for format.
     */
    private String lastItemCreateTime;
    private String refreshTime;
    private String param_keyword;

    /**
     * This constructor leaves every String field null and both counts at 0 until the setters run.
     */
    public KnowledgeQueryParamVO() {
	super();
    }

    /**
     * Assigns each argument to its field without validation. Because initLoadCount and
     * eachLoadCount are adjacent ints, and most of the other parameters are Strings, swapped
     * arguments compile without error.
     */
    public KnowledgeQueryParamVO(String appversion, String pk_user,
	    String identifyno, int initLoadCount, int eachLoadCount,
	    String lastItemCreateTime, String refreshTime, String param_keyword) {
	super();
	this.appversion = appversion;
	this.pk_user = pk_user;
	this.identifyno = identifyno;
	this.initLoadCount = initLoadCount;
	this.eachLoadCount = eachLoadCount;
	this.lastItemCreateTime = lastItemCreateTime;
	this.refreshTime = refreshTime;
	this.param_keyword = param_keyword;
    }

    public String getAppversion() {
	return appversion;
    }

    public int getEachLoadCount() {
	return eachLoadCount;
    }

    public String getIdentifyno() {
	return identifyno;
    }

    public int getInitLoadCount() {
	return initLoadCount;
    }

    public String getLastItemCreateTime() {
	return lastItemCreateTime;
    }

    public String getParam_keyword() {
	return param_keyword;
    }

    public String getPk_user() {
	return pk_user;
    }

    public String getRefreshTime() {
	return refreshTime;
    }

    public void setAppversion(String appversion) {
	this.appversion = appversion;
    }

    public void setEachLoadCount(int eachLoadCount) {
	this.eachLoadCount = eachLoadCount;
    }

    public void setIdentifyno(String identifyno) {
	this.identifyno = identifyno;
    }

    public void setInitLoadCount(int initLoadCount) {
	this.initLoadCount = initLoadCount;
    }

    public void setLastItemCreateTime(String lastItemCreateTime) {
	this.lastItemCreateTime = lastItemCreateTime;
    }

    public void setParam_keyword(String param_keyword) {
	this.param_keyword = param_keyword;
    }

    public void setPk_user(String pk_user) {
	this.pk_user = pk_user;
    }

    public void setRefreshTime(String refreshTime) {
	this.refreshTime = refreshTime;
    }

}
