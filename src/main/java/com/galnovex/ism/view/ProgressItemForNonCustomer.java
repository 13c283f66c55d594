/*
 * A mutable holder for one step of a service bill's progress. It stores the step's description,
 * time and status code, two display flags (expanded and ellipsis), and extra text, handler, bill
 * id, timespan, an evaluate flag and a Context. It has only getters and setters, with no
 * validation or derived values.
 */
package com.galnovex.ism.view;

import android.content.Context;

public class ProgressItemForNonCustomer {

	// current progress
	public static final int STATUS_CURRENT = 0;
	// past progress
	public static final int STATUS_PAST = 1;
	// future progress
	public static final int STATUS_FUTURE = 2;

	/**
	 * description of the progress step
	 */
	private String desc;
	/**
	 * time of the progress step
	 */
	private String time;
	/**
	 * status of the progress. see STATUS_CURRENT, STATUS_PAST and STATUS_FUTURE
	 */
	private int status;

	/**
	 * expanded or not
	 */
	private boolean expanded;

	/**
	 * A display flag that is separate from expanded; it defaults to false.
	 */
	private boolean ellipsis;

	private String content;

	private String handler;

	private String servicebill_id;

	/**
	 * Holds a reference to the Context for as long as this item lives.
	 */
	private Context context;
	private String timespan;
	/**
	 * A boxed Boolean that defaults to null, so unboxing it to boolean before it is set throws
	 * NullPointerException.
	 */
	private Boolean canevaluate;

	/**
	 * Leaves status at 0, which equals STATUS_CURRENT, and leaves every reference field null.
	 */
	public ProgressItemForNonCustomer() {
	}

	/**
	 * The status is not checked against the three STATUS constants, so any int is stored.
	 */
	public ProgressItemForNonCustomer(String desc, String time, int status) {
		this.desc = desc;
		this.time = time;
		this.status = status;

		// not expanded as default
		expanded = false;
	}

	public Boolean getCanevaluate() {
		return canevaluate;
	}

	public String getContent() {
		return content;
	}

	public Context getContext() {
		return context;
	}

	public String getDesc() {
		return desc;
	}

	public String getHandler() {
		return handler;
	}

	public String getServicebill_id() {
		return servicebill_id;
	}

	public int getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getTimespan() {
		return timespan;
	}

	public boolean isEllipsis() {
		return ellipsis;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setCanevaluate(Boolean canevaluate) {
		this.canevaluate = canevaluate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEllipsis(boolean ellipsis) {
		this.ellipsis = ellipsis;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public void setServicebill_id(String servicebill_id) {
		this.servicebill_id = servicebill_id;
	}

	/**
	 * Like the constructor, this accepts any int, not only the STATUS constants.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}
}
