/*
 * Single-method callback; the caller passes the BillResultInfo of the first loaded page.
 */
package com.galnovex.ism;

import com.galnovex.ism.vo.BillResultInfo;

/**
 * 全局搜索：单据结果第一页加载完成后通知宿主页面（SearchActivity 显示单据数量）
 */
public interface OnAfterBillDataLoadListener {

	void onAfterBillDataLoad(BillResultInfo billInfo);
}
