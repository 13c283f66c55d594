/*
 * Mutable envelope for a batch of evaluations, holding a list of entries in datas, an int ecode
 * with an errormsg string, sender and receiver user keys, names and types, bill and module keys, a
 * date string and a boolean flag. The fields are independent: the class never checks that ecode
 * and errormsg agree or that datas is non-null.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class EvaluatesVO {
	/**
	 * Declared as a raw List, so getDatas returns a raw List even though setDatas takes
	 * List<EvaluateVO>; callers reading elements must cast each one to EvaluateVO.
	 */
	private List datas;
	/**
	 * Primitive int, so ecode reads 0 until it is set.
	 */
	private int ecode;
	private String errormsg;
	private String evaluateddate;
	private String frompkofuser;
	private String fromusertype;
	/**
	 * Primitive boolean, false until set; the getter isHasBeanEvaluated uses the is prefix that
	 * JavaBeans expects for boolean properties.
	 */
	private boolean hasBeanEvaluated;
	private String pkofbill;
	private String pkofmodule;
	private String topkofuser;
	private String tousername;
	private String tousertype;
	
	public List getDatas() {
		return datas;
	}

	public int getEcode() {
		return ecode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public String getEvaluateddate() {
		return evaluateddate;
	}

	public String getFrompkofuser() {
		return frompkofuser;
	}

	public String getFromusertype() {
		return fromusertype;
	}

	public String getPkofbill() {
		return pkofbill;
	}

	public String getPkofmodule() {
		return pkofmodule;
	}

	public String getTopkofuser() {
		return topkofuser;
	}

	public String getTousername() {
		return tousername;
	}

	public String getTousertype() {
		return tousertype;
	}

	public boolean isHasBeanEvaluated() {
		return hasBeanEvaluated;
	}

	/**
	 * The list is stored by reference, so later changes to the caller's list show up through
	 * getDatas.
	 */
	public void setDatas(List<EvaluateVO> datas) {
		this.datas = datas;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public void setEvaluateddate(String evaluateddate) {
		this.evaluateddate = evaluateddate;
	}

	public void setFrompkofuser(String frompkofuser) {
		this.frompkofuser = frompkofuser;
	}

	public void setFromusertype(String fromusertype) {
		this.fromusertype = fromusertype;
	}

	public void setHasBeanEvaluated(boolean hasBeanEvaluated) {
		this.hasBeanEvaluated = hasBeanEvaluated;
	}

	public void setPkofbill(String pkofbill) {
		this.pkofbill = pkofbill;
	}

	public void setPkofmodule(String pkofmodule) {
		this.pkofmodule = pkofmodule;
	}

	public void setTopkofuser(String topkofuser) {
		this.topkofuser = topkofuser;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public void setTousertype(String tousertype) {
		this.tousertype = tousertype;
	}

}
