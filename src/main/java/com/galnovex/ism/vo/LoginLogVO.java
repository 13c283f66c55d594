/*
 * Records one login event as a bean: the login type, the user, a message, a time string and the
 * device details.
 */
package com.galnovex.ism.vo;

public class LoginLogVO {
    /**
     * These are the two values expected in loginType. The field is a plain int, so nothing forces
     * it to be one of them, and its default of 0 matches neither.
     */
    public static final int logintype_auto = 2;
    public static final int logintype_normal = 1;
    private int loginType;
    private String loginUser;
    private String message;
    /**
     * The setter stores the given TerminalInfoVO reference itself, so later changes to that object
     * show through this log entry.
     */
    private TerminalInfoVO terminalinfo;
    private String time;

    public int getLoginType() {
	return this.loginType;
    }

    public String getLoginUser() {
	return loginUser;
    }

    public String getMessage() {
	return message;
    }

    public TerminalInfoVO getTerminalinfo() {
	return terminalinfo;
    }

    public String getTime() {
	return time;
    }

    public void setLoginType(int loginType) {
	this.loginType = loginType;
    }

    public void setLoginUser(String loginUser) {
	this.loginUser = loginUser;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setTerminalinfo(TerminalInfoVO terminalinfo) {
	this.terminalinfo = terminalinfo;
    }

    public void setTime(String time) {
	this.time = time;
    }
}
