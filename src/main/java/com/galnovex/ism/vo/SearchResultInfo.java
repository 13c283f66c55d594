/*
 * Holds the two result lists of one search, bills and knowledge items, side by side.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class SearchResultInfo {
    /**
     * Both lists are raw and are stored by reference. Either may be null if it was never set.
     */
    private List billList;
    private List knowledgeList;

    public List getBillList() {
	return billList;
    }

    public List getKnowledgeList() {
	return knowledgeList;
    }

    public void setBillList(List billList) {
	this.billList = billList;
    }

    public void setKnowledgeList(List knowledgeList) {
	this.knowledgeList = knowledgeList;
    }

}
