/*
 * Holds comment paging input as a position, a page size and a load time, with plain getters and
 * setters.
 */
package com.galnovex.ism.vo;

public class CommentSearchVO {
	/**
	 * Both paging values are nullable Integers and read null until set.
	 */
	private Integer index;// 第几个
	private Integer size;// 显示的个数
	private String loadTime;// 更新时间

	public Integer getIndex() {
        return index;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public Integer getSize() {
        return size;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
