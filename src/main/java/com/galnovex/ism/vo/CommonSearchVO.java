/*
 * Holds keyword search input as a keyword, a position, a page size and a load time, with plain
 * getters and setters.
 */
package com.galnovex.ism.vo;

public class CommonSearchVO {
	private String keyword;
	/**
	 * The index and size are nullable Integers, so callers must handle null before unboxing them.
	 */
	private Integer index;
	private Integer size;
	/**
	 * The getter is getLoadtime with a lower-case t, unlike getLoadTime in CommentSearchVO and
	 * BillSearchVO. The bean property names therefore differ.
	 */
	private String loadtime;

	public Integer getIndex() {
        return index;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLoadtime() {
        return loadtime;
    }

    public Integer getSize() {
        return size;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLoadtime(String loadtime) {
        this.loadtime = loadtime;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
