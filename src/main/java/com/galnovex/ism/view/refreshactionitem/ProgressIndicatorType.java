package com.galnovex.ism.view.refreshactionitem;

/**
 * 刷新按钮（RefreshActionItem）刷新时的进度样式
 */
public enum ProgressIndicatorType {
	/** 转圈，不显示进度 */
	INDETERMINATE
}
