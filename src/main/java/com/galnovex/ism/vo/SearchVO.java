/*
 * Describes one search request: a keyword, a type string, a new-time value and an optional
 * sub-request for bills and one for knowledge items.
 */
package com.galnovex.ism.vo;

public class SearchVO {
    /**
     * beanType is free text. Nothing here ties it to which sub-request is set, or stops both or
     * neither from being set.
     */
    private String beanType;
    private BillSearchVO billSearchVO;
    private String keyWord;
    private KnowledgeSearchVO knowledgeSearchVO;
    /**
     * newtime is kept as a String with no parsing.
     */
    private String newtime;

    public String getBeanType() {
        return beanType;
    }

    public BillSearchVO getBillSearchVO() {
        return billSearchVO;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public KnowledgeSearchVO getKnowledgeSearchVO() {
        return knowledgeSearchVO;
    }

    public String getNewtime() {
        return this.newtime;
    }

    public void setBeanType(String beanType) {
        this.beanType = beanType;
    }

    public void setBillSearchVO(BillSearchVO billSearchVO) {
        this.billSearchVO = billSearchVO;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setKnowledgeSearchVO(KnowledgeSearchVO knowledgeSearchVO) {
        this.knowledgeSearchVO = knowledgeSearchVO;
    }

    public void setNewtime(String newtime) {
        this.newtime = newtime;
    }
}
