/*
 * Plain holder like the bill result; total and knowledgeList are set separately, so total may
 * exceed the list's size, an unset total reads zero and an unset list null.
 */
package com.galnovex.ism.vo;

import java.util.List;

/**
 * 知识搜索结果：符合条件的总数、本页知识和本次加载时间（翻页时带回）
 */
public class KnowledgeResultInfo {
	private int total;// 总数
	private List<KnowledgeResultVO> knowledgeList;// 本页知识
	private String loadTime;// 加载时间

	public List<KnowledgeResultVO> getKnowledgeList() {
		return knowledgeList;
	}

	public String getLoadTime() {
		return loadTime;
	}

	public int getTotal() {
		return total;
	}

	public void setKnowledgeList(List<KnowledgeResultVO> knowledgeList) {
		this.knowledgeList = knowledgeList;
	}

	public void setLoadTime(String loadTime) {
		this.loadTime = loadTime;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
