/*
 * Holds one service bill as a flat bean. It carries the identifying numbers, state, dates, contact
 * details, the problem description and resolution, a list of progress steps and several stage
 * durations. Every value except the progress list is a String, so dates, flags and durations reach
 * callers unparsed. The setters only assign their arguments, so the order in which fields are
 * filled does not matter.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class ServiceBill {
    private String affectScope;
    /**
     * billDate is text, so sorting or comparing bills by it depends on the format the caller
     * supplies.
     */
    private String billDate;
    private String billNo;
    private String billState;
    private String company;
    private String dbversion;
    private String desc;
    /**
     * The email and phone fields sit beside the origin_ contact fields. The two sets are stored
     * independently, and nothing copies one into the other.
     */
    private String email;
    private String eventType;
    /**
     * hasfile is a String, not a boolean, so callers must compare its text; an unset value is
     * null.
     */
    private String hasfile;
    private String identifyno;
    private String lastHandler;
    private String mobilePhone;
    private String ncversion;
    private String org;
    private String origin_email;
    private String origin_mobile;
    private String origin_phone;
    private String pk;
    private String pkmodule;
    private String probNode;
    /**
     * The field is a raw List, while its setter takes List<Progress>. The getter therefore returns
     * an untyped list, and readers must cast each element to Progress.
     */
    private List progressList;
    private String provider;
    private String resolution;
    /**
     * These stage durations are strings, and no arithmetic or unit conversion is done on them
     * here.
     */
    private String responseactualworktimespan;// 联系人接听耗时
    private String sdpstageactualworktimespan;// 转用户沟通耗时
    private String solveactualworktimespan;// 解决耗时
    private String telephone;
    private String title;
    private String ufoper;
    private String unit;
    private String urgency;
    private String ysstageactualworktimespan;// 研发处理耗时

    public String getAffectScope() {
	return this.affectScope;
    }

    public String getBillDate() {
	return this.billDate;
    }

    public String getBillNo() {
	return this.billNo;
    }

    public String getBillState() {
	return this.billState;
    }

    public String getCompany() {
	return company;
    }

    public String getDbversion() {
	return dbversion;
    }

    public String getDesc() {
	return desc;
    }

    public String getEmail() {
	return email;
    }

    public String getEventType() {
	return this.eventType;
    }

    public String getHasfile() {
	return this.hasfile;
    }

    public String getIdentifyno() {
	return this.identifyno;
    }

    public String getLastHandler() {
	return lastHandler;
    }

    public String getMobilePhone() {
	return this.mobilePhone;
    }

    public String getNcversion() {
	return ncversion;
    }

    public String getOrg() {
	return this.org;
    }

    public String getOrigin_email() {
	return origin_email;
    }

    public String getOrigin_mobile() {
	return origin_mobile;
    }

    public String getOrigin_phone() {
	return origin_phone;
    }

    public String getPk() {
	return pk;
    }

    public String getPkmodule() {
	return pkmodule;
    }

    public String getProbNode() {
	return probNode;
    }

    public List getProgressList() {
	return this.progressList;
    }

    public String getProvider() {
	return provider;
    }

    public String getResolution() {
	return resolution;
    }

    public String getResponseactualworktimespan() {
	return responseactualworktimespan;
    }

    public String getSdpstageactualworktimespan() {
	return sdpstageactualworktimespan;
    }

    public String getSolveactualworktimespan() {
	return solveactualworktimespan;
    }

    public String getTelephone() {
	return telephone;
    }

    public String getTitle() {
	return title;
    }

    public String getUfoper() {
	return ufoper;
    }

    public String getUnit() {
	return unit;
    }

    public String getUrgency() {
	return urgency;
    }

    public String getYsstageactualworktimespan() {
	return ysstageactualworktimespan;
    }

    public void setAffectScope(String affectScope) {
	this.affectScope = affectScope;
    }

    /**
     * The parameter is named string, but it is simply stored as billDate.
     */
    public void setBillDate(String string) {
	this.billDate = string;
    }

    public void setBillNo(String billNo) {
	this.billNo = billNo;
    }

    public void setBillState(String billState) {
	this.billState = billState;
    }

    public void setCompany(String company) {
	this.company = company;
    }

    public void setDbversion(String dbversion) {
	this.dbversion = dbversion;
    }

    public void setDesc(String desc) {
	this.desc = desc;
    }

    public void setEmail(String email) {
	this.email = email;
    }

    public void setEventType(String eventType) {
	this.eventType = eventType;
    }

    public void setHasfile(String hasfile) {
	this.hasfile = hasfile;
    }

    public void setIdentifyno(String identifyno) {
	this.identifyno = identifyno;
    }

    public void setLastHandler(String lastHandler) {
	this.lastHandler = lastHandler;
    }

    public void setMobilePhone(String mobilePhone) {
	this.mobilePhone = mobilePhone;
    }

    public void setNcversion(String ncversion) {
	this.ncversion = ncversion;
    }

    public void setOrg(String org) {
	this.org = org;
    }

    public void setOrigin_email(String origin_email) {
	this.origin_email = origin_email;
    }

    public void setOrigin_mobile(String origin_mobile) {
	this.origin_mobile = origin_mobile;
    }

    public void setOrigin_phone(String origin_phone) {
	this.origin_phone = origin_phone;
    }

    public void setPk(String pk) {
	this.pk = pk;
    }

    public void setPkmodule(String pkmodule) {
	this.pkmodule = pkmodule;
    }

    public void setProbNode(String probNode) {
	this.probNode = probNode;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list appear in this
     * bill.
     */
    public void setProgressList(List<Progress> progressList) {
	this.progressList = progressList;
    }

    public void setProvider(String provider) {
	this.provider = provider;
    }

    public void setResolution(String resolution) {
	this.resolution = resolution;
    }

    public void setResponseactualworktimespan(String responseactualworktimespan) {
	this.responseactualworktimespan = responseactualworktimespan;
    }

    public void setSdpstageactualworktimespan(
	    String sdpstageactualworktimespan) {
	this.sdpstageactualworktimespan = sdpstageactualworktimespan;
    }

    public void setSolveactualworktimespan(String solveactualworktimespan) {
	this.solveactualworktimespan = solveactualworktimespan;
    }

    public void setTelephone(String telephone) {
	this.telephone = telephone;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public void setUfoper(String ufoper) {
	this.ufoper = ufoper;
    }

    public void setUnit(String unit) {
	this.unit = unit;
    }

    public void setUrgency(String urgency) {
	this.urgency = urgency;
    }

    public void setYsstageactualworktimespan(String ysstageactualworktimespan) {
	this.ysstageactualworktimespan = ysstageactualworktimespan;
    }

}
