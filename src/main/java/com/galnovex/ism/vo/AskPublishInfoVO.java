/*
 * Holds the input for publishing a question: its title, its description, the chosen domains and an
 * anonymity flag. It has plain getters and setters.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class AskPublishInfoVO {

	private String title;// 主题
	private String desc;// 详细描述
	/**
	 * The domain ids are a raw List, so the element type is unchecked. The setter keeps the
	 * caller's list itself.
	 */
	private List domainids;// 问题领域
	/**
	 * The anonymity flag is an int that defaults to 0 when never set.
	 */
	private int isanonymous;// 标识是否匿名发问

	public String getDesc() {
        return desc;
    }

    public List getDomainids() {
        return domainids;
    }

    public int getIsanonymous() {
        return isanonymous;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDomainids(List domainids) {
        this.domainids = domainids;
    }

    public void setIsanonymous(int isanonymous) {
        this.isanonymous = isanonymous;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
