/*
 * Plain holder filled by setters; nothing ties total to billList's size, so total can exceed the
 * page's count, an unset total reads zero and an unset list null.
 */
package com.galnovex.ism.vo;

import java.util.List;

/**
 * 全局搜索的单据结果：符合条件的总数、本页单据和本次加载时间（翻页时带回，
 * 之后新增的单据不打乱页码）
 */
public class BillResultInfo {
	private int total;// 总数
	private List<BillResultVO> billList;// 本页单据
	private String loadTime;// 加载时间

	public List<BillResultVO> getBillList() {
		return billList;
	}

	public String getLoadTime() {
		return loadTime;
	}

	public int getTotal() {
		return total;
	}

	public void setBillList(List<BillResultVO> billList) {
		this.billList = billList;
	}

	public void setLoadTime(String loadTime) {
		this.loadTime = loadTime;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
