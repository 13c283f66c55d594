/*
 * Serializable wrapper that pairs a User with six activity counts, two lists, a token string and
 * an isfollowed value, all filled through plain setters. The User is held by reference, so edits
 * made through getUser change the same object any other holder sees. Serializing an instance
 * writes the User and both lists too, so it succeeds only when the list objects and every element
 * in them are serializable.
 */
package com.galnovex.ism.vo;

import java.io.Serializable;
import java.util.List;

public class Userinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The counts are Integer and start null, so an unset count differs from 0 but throws a
	 * NullPointerException when unboxed.
	 */
	private Integer countofanswered;
	private Integer countofasked;
	private Integer countoffollowedasks;
	private Integer countoffolloweddomains;
	private Integer countoffollowers;
	private Integer countoffollowingusers;
	/**
	 * Raw List with no element type, like modules, so any object can be added and readers must
	 * cast each element themselves.
	 */
	private List idnos;
	private Integer isfollowed;
	private List modules;
	private String token;
	private User user;

	public Userinfo() {
	}

	/**
	 * Sets only user; the counts, lists, token and isfollowed stay null until their setters run.
	 */
	public Userinfo(User user) {
		this.user = user;
	}

	public Integer getCountofanswered() {
		return countofanswered;
	}

	public Integer getCountofasked() {
		return countofasked;
	}

	public Integer getCountoffollowedasks() {
		return countoffollowedasks;
	}

	public Integer getCountoffolloweddomains() {
		return countoffolloweddomains;
	}

	public Integer getCountoffollowers() {
		return countoffollowers;
	}

	public Integer getCountoffollowingusers() {
		return countoffollowingusers;
	}

	public List getIdnos() {
		return idnos;
	}

	public Integer getIsfollowed() {
		return isfollowed;
	}

	public List getModules() {
		return modules;
	}

	public String getToken() {
		return token;
	}

	public User getUser() {
		return user;
	}

	public void setCountofanswered(Integer countofanswered) {
		this.countofanswered = countofanswered;
	}

	public void setCountofasked(Integer countofasked) {
		this.countofasked = countofasked;
	}

	public void setCountoffollowedasks(Integer countoffollowedasks) {
		this.countoffollowedasks = countoffollowedasks;
	}

	public void setCountoffolloweddomains(Integer countoffolloweddomains) {
		this.countoffolloweddomains = countoffolloweddomains;
	}

	public void setCountoffollowers(Integer countoffollowers) {
		this.countoffollowers = countoffollowers;
	}

	public void setCountoffollowingusers(Integer countoffollowingusers) {
		this.countoffollowingusers = countoffollowingusers;
	}

	public void setIdnos(List idnos) {
		this.idnos = idnos;
	}

	public void setIsfollowed(Integer isfollowed) {
		this.isfollowed = isfollowed;
	}

	public void setModules(List modules) {
		this.modules = modules;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
