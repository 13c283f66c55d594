/*
 * Plain holder with paired accessors; datas is null until set, and loadtime stays text that is
 * never parsed here.
 */
package com.galnovex.ism.vo;

import java.util.List;

/**
 * 一页查询结果：问题的回答（AnswerVO）和这次查询的时间，加载更多时原样发回（loadtime）
 */
public class CommonSearchResultInfo {
	private List<AnswerVO> datas;// 结果
	private String loadtime;// 查询时间

	public List<AnswerVO> getDatas() {
		return datas;
	}

	public String getLoadtime() {
		return loadtime;
	}

	public void setDatas(List<AnswerVO> datas) {
		this.datas = datas;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}
}
