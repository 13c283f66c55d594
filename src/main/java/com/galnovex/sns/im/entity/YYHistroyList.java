/*
 * One page of group history. It holds the overall total, the start offset, the count in this page
 * and the items, each set by the caller.
 */
package com.galnovex.sns.im.entity;

import java.util.List;

/**
 * 群历史消息的一页：总数、起始位置、本页条数与消息
 */
public class YYHistroyList extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Count across all pages, not just this one.
     */
    private int total;

    /**
     * Offset of this page within total. For example, with start 20 and size 10, this page covers
     * items 20 to 29.
     */
    private int start;

    /**
     * Set separately from items and not derived from items.size().
     */
    private int size;

    private List<YYHistroyItem> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<YYHistroyItem> getItems() {
        return items;
    }

    public void setItems(List<YYHistroyItem> items) {
        this.items = items;
    }
}
