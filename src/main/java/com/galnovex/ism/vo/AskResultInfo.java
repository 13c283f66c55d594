/*
 * Bundles one AskInfoVO with one CommonSearchResultInfo, each stored and returned by reference
 * through plain getters and setters.
 */
package com.galnovex.ism.vo;

public class AskResultInfo {
	private AskInfoVO ask;// 问题信息
	/**
	 * Both references stay null until they are set.
	 */
	private CommonSearchResultInfo answerinfo;// 答案信息

	public CommonSearchResultInfo getAnswerinfo() {
        return answerinfo;
    }

    public AskInfoVO getAsk() {
        return ask;
    }

    public void setAnswerinfo(CommonSearchResultInfo answerinfo) {
        this.answerinfo = answerinfo;
    }

    public void setAsk(AskInfoVO ask) {
        this.ask = ask;
    }
}
