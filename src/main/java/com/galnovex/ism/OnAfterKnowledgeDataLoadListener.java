/*
 * Single-method callback; the caller passes the KnowledgeResultInfo of the first loaded page.
 */
package com.galnovex.ism;

import com.galnovex.ism.vo.KnowledgeResultInfo;

/**
 * 全局搜索：知识结果第一页加载完成后通知宿主页面（SearchActivity 显示知识数量）
 */
public interface OnAfterKnowledgeDataLoadListener {

	void onAfterKnowledgeDataLoad(KnowledgeResultInfo knowledgeInfo);
}
