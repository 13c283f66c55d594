/*
 * Holds bill search input: a view number, a paging position and size, a load time and five
 * filters. It has plain getters and setters. The filters match BillQueryParamVO's filters under
 * other names, for example status against param_state and problemNode against param_problemnode.
 */
package com.galnovex.ism.vo;

public class BillSearchVO {
    private String identifyno;// 视图编号
    /**
     * The paging values are nullable Integers, so an unset index or size reads null. Unboxing them
     * without a check would throw.
     */
    private Integer index;// 第几位
    private Integer size;// 显示多少条
    /**
     * The load time is a String, and no format is enforced.
     */
    private String loadTime;// 当前时间
    /**
     * Each filter is a String that stays null when unset.
     */
    private String problemNode;// 问题节点
    private String status;// 状态
    private String eventType;// 事件类型
    private String ncversion;// NC版本
    private String dbversion;// 数据库版本
    private String urgency;// 紧急程度

    public String getDbversion() {
        return dbversion;
    }

    public String getEventType() {
        return eventType;
    }

    public String getIdentifyno() {
        return identifyno;
    }

    public Integer getIndex() {
        return index;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public String getNcversion() {
        return ncversion;
    }

    public String getProblemNode() {
        return problemNode;
    }

    public Integer getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setDbversion(String dbversion) {
        this.dbversion = dbversion;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setIdentifyno(String identifyno) {
        this.identifyno = identifyno;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setNcversion(String ncversion) {
        this.ncversion = ncversion;
    }

    public void setProblemNode(String problemNode) {
        this.problemNode = problemNode;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }
}
