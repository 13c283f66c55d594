package com.galnovex.ism;

/**
 * 页面之间传递参数的键
 */
public class McConstants {

	/** 回答类型 */
	public static final String PARAM_ANSWER_TYPE = "answer_type";
	/** 服务单 id */
	public static final String PARAM_SERVICE_BILL_ID = "service_bill_id";
}
