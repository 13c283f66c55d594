/*
 * Describes one step in the progress of a bill: its content, its handler, a message, the time and
 * a time span.
 */
package com.galnovex.ism.vo;

public class Progress {
    /**
     * This is a boxed Boolean, so it has three states, null, true and false. Unboxing a null into
     * a boolean throws NullPointerException.
     */
    private Boolean canevaluate;// 是否需要评价
    private String content;
    private String handler;
    private String message;
    /**
     * Both the time and the timespan are free text, and no duration is computed from them here.
     */
    private String time;
    private String timespan;

    public Boolean getCanevaluate() {
	return canevaluate;
    }

    public String getContent() {
	return content;
    }

    public String getHandler() {
	return handler;
    }

    public String getMessage() {
	return message;
    }

    public String getTime() {
	return time;
    }

    public String getTimespan() {
	return timespan;
    }

    public void setCanevaluate(Boolean canevaluate) {
	this.canevaluate = canevaluate;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public void setHandler(String handler) {
	this.handler = handler;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setTime(String time) {
	this.time = time;
    }

    public void setTimespan(String timespan) {
	this.timespan = timespan;
    }

}
