package com.galnovex.ism.vo;

/**
 * One row of a person's asked or followed questions: the question (UserExpAskVO) under the id the
 * lists read.
 */
public class CommonItemVO extends UserExpAskVO {

	public String getQuestionid() {
		return getPkofask();
	}
}
