/*
 * Groups an IsmUserVO, an IsmCloudVO and a boolean success flag; the flag is false until set and
 * is not derived from either object.
 */
package com.galnovex.ism.vo;

public class IsmLoginVO {
	private IsmUserVO ism;

	private IsmCloudVO ismCloud;

	private boolean success;

	public IsmUserVO getIsm() {
		return ism;
	}

	public IsmCloudVO getIsmCloud() {
		return ismCloud;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setIsm(IsmUserVO ism) {
		this.ism = ism;
	}

	public void setIsmCloud(IsmCloudVO ismCloud) {
		this.ismCloud = ismCloud;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
