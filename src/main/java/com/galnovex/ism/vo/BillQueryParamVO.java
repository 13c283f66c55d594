/*
 * Holds the parameters of a bill query: the user, the view, the app version, the paging counts,
 * two time markers and the search filters. It can be built empty, with the three identity fields,
 * or with every field at once, and then adjusted through setters. Its string constants spell out
 * key names for the same parameters.
 */
package com.galnovex.ism.vo;

public class BillQueryParamVO {
    /**
     * Most constants are spelled exactly like a field below, for example PK_USER is "pk_user" and
     * PARAM_URGENCY is "param_urgency". Renaming a field without its constant lets the two drift
     * apart.
     */
    public static final String PK_USER = "pk_user";
    public static final String IDENTIFYNO = "identifyno";
    public static final String APPVERSION = "appversion";
    public static final String INITLOADCOUNT = "initLoadCount";
    public static final String REFRESHTIME = "refreshTime";
    public static final String EACHLOADCOUNT = "eachLoadCount";
    public static final String LASTBILLCREATETIME = "lastBillCreateTime";
    public static final String PARAM_KEYWORD = "param_keyword";
    public static final String PARAM_STATE = "param_state";
    public static final String PARAM_STATE_TIPSHOW = "param_state_tipshow";
    public static final String PARAM_PROBLEMNODE = "param_problemnode";
    public static final String PARAM_NCVERSION = "param_ncversion";
    public static final String PARAM_DBVERSION = "param_dbversion";
    public static final String PARAM_EVENTTYPE = "param_eventtype";
    public static final String PARAM_URGENCY = "param_urgency";
    private String identifyno;// 视图编号
    /**
     * The load counts are primitive ints, so they read 0 when never set. A query built with the
     * no-arg or three-arg constructor therefore asks for 0 rows unless setters fill them.
     */
    private int initLoadCount;// 首次加载的数据量
    private int eachLoadCount;
    /**
     * The time markers are Strings, so their format is up to the callers that fill and read them.
     */
    private String lastBillCreateTime;// 工单最新修改时间
    private String refreshTime;// 刷新时间
    /**
     * The filters are Strings and stay null when unset.
     */
    private String param_keyword;// 搜索关键字
    private String param_state;// 状态
    private String param_problemnode;// 问题节点
    private String param_ncversion;// 版本
    private String param_dbversion;
    private String param_eventtype;// 事件类型
    private String param_urgency;// 紧急程度
    /**
     * The user key is a String and is not validated here.
     */
    private String pk_user;// 用户id
    private String appversion;// appversion

    /**
     * Leaves every String null and both counts 0.
     */
    public BillQueryParamVO() {

    }

    /**
     * Sets only appversion, pk_user and identifyno, and leaves the counts at 0 and every filter
     * null. All three parameters are Strings, so passing them in the wrong order compiles without
     * error. The order is appversion, then user key, then view number.
     */
    public BillQueryParamVO(String appversion, String pk_user, String identifyno) {
        // The explicit super() only calls Object's constructor and changes nothing about the
        // fields.
        super();
        this.appversion = appversion;
        this.pk_user = pk_user;
        this.identifyno = identifyno;
    }

    /**
     * Takes every field, in this order: appversion, pk_user, identifyno, initLoadCount,
     * eachLoadCount, lastBillCreateTime, refreshTime, then the filters keyword, state,
     * problemnode, ncversion, dbversion, eventtype and urgency. Twelve of the fourteen arguments
     * are Strings, so the compiler catches only a swap that moves one of the two ints.
     */
    public BillQueryParamVO(String appversion, String pk_user, String identifyno, int initLoadCount, int eachLoadCount, String lastBillCreateTime, String refreshTime, String param_keyword, String param_state, String param_problemnode, String param_ncversion, String param_dbversion, String param_eventtype, String param_urgency) {
        super();
        this.appversion = appversion;
        this.pk_user = pk_user;
        this.identifyno = identifyno;
        this.initLoadCount = initLoadCount;
        this.eachLoadCount = eachLoadCount;
        this.lastBillCreateTime = lastBillCreateTime;
        this.refreshTime = refreshTime;
        this.param_keyword = param_keyword;
        this.param_state = param_state;
        this.param_problemnode = param_problemnode;
        this.param_ncversion = param_ncversion;
        this.param_dbversion = param_dbversion;
        this.param_eventtype = param_eventtype;
        this.param_urgency = param_urgency;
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

    public String getLastBillCreateTime() {
        return lastBillCreateTime;
    }

    public String getParam_dbversion() {
        return param_dbversion;
    }

    public String getParam_eventtype() {
        return param_eventtype;
    }

    public String getParam_keyword() {
        return param_keyword;
    }

    public String getParam_ncversion() {
        return param_ncversion;
    }

    public String getParam_problemnode() {
        return param_problemnode;
    }

    public String getParam_state() {
        return param_state;
    }

    public String getParam_urgency() {
        return param_urgency;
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

    public void setLastBillCreateTime(String lastBillCreateTime) {
        this.lastBillCreateTime = lastBillCreateTime;
    }

    public void setParam_dbversion(String param_dbversion) {
        this.param_dbversion = param_dbversion;
    }

    public void setParam_eventtype(String param_eventtype) {
        this.param_eventtype = param_eventtype;
    }

    public void setParam_keyword(String param_keyword) {
        this.param_keyword = param_keyword;
    }

    public void setParam_ncversion(String param_ncversion) {
        this.param_ncversion = param_ncversion;
    }

    public void setParam_problemnode(String param_problemnode) {
        this.param_problemnode = param_problemnode;
    }

    public void setParam_state(String param_state) {
        this.param_state = param_state;
    }

    public void setParam_urgency(String param_urgency) {
        this.param_urgency = param_urgency;
    }

    public void setPk_user(String pk_user) {
        this.pk_user = pk_user;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }
}
