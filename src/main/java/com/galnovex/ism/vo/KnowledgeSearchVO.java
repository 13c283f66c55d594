/*
 * Describes how to page through knowledge results. It holds a domain key, the position of the last
 * local item, the load time and the number of items to fetch.
 */
package com.galnovex.ism.vo;

public class KnowledgeSearchVO {
    private String domainKey;
    /**
     * All of these numbers are boxed Integers, so they stay null until set, and unboxing a null
     * into an int throws NullPointerException.
     */
    private Integer index;// 本地最后一个数据按照更新时间、合并排序的位置
    private String loadTime;// 本次加载时间
    private Integer size;// 需要加载的数量

    public String getDomainKey() {
        return domainKey;
    }

    public Integer getIndex() {
        return index;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public Integer getSize() {
        return size;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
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
