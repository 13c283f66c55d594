/*
 * Carries a login request: username, password, an ittoken string and a TerminalInfoVO, each set
 * and read unchanged through plain accessors.
 */
package com.galnovex.ism.vo;

public class UserLogin {
	private String username;
	private String password;
	private String ittoken;
	private TerminalInfoVO terminalinfo;

	public UserLogin() {
	}

	/**
	 * Fills every field but ittoken, which stays null until setIttoken is called; terminalinfo
	 * keeps the reference passed in, not a copy.
	 */
	public UserLogin(String username, String password,
			TerminalInfoVO terminalinfo) {
		this.username = username;

		this.password = password;

		this.terminalinfo = terminalinfo;
	}

	public String getIttoken() {
		return ittoken;
	}

	public String getPassword() {
		return password;
	}

	public TerminalInfoVO getTerminalinfo() {
		return terminalinfo;
	}

	public String getUsername() {
		return username;
	}

	public void setIttoken(String ittoken) {
		this.ittoken = ittoken;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTerminalinfo(TerminalInfoVO terminalinfo) {
		this.terminalinfo = terminalinfo;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
