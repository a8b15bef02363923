/*
 * Carries the request-wide fields shared by the secure messages: a transaction code, device
 * identifiers (IMEI, IMSI, machine id), a temporary token, a return code and message, the app
 * version and three paging values. Every field is a plain String with a getter and setter, so
 * numeric values such as offset or count_all arrive as text and must be parsed by whoever uses
 * them. Subclasses such as WalletInit add their own fields on top and inherit Serializable from
 * here.
 */
package com.zenbevio.secure.customize.tc58.domain;

import java.io.Serializable;

public class SecureBaseBean implements Serializable{
	
	/**
	 * Kept fixed at 1 so serialized instances still match after compatible changes; subclasses
	 * declare their own value.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 交易码
	 * */
	private String transcode;	
	
	//******请求整体信息**********
	/**
	 * IMEI
	 * */
	private String imei_request;
	
	/**
	 * 运营IMSI
	 * */
	private String imsi_request;
	
	/**
	 * 终端MID
	 * */
	private String machine_id;
	
	/**
	 * 临时Token
	 * */
	private String token;
	
	/**
	 * 返回码
	 * */
	private String ret_code;
	
	/**
	 * 返回信息
	 * */
	private String ret_msg;
	
	/**
	 * 当前APP软件版本号
	 * */
	private String ver_app;
	
	/**
	 * 当前页码
	 * */
	private String offset;
	
	/**
	 * 总记录数
	 * */
	private String count_all;
	
	/**
	 * 最大记录数
	 * */
	private String max_records;
	

	/**
	 * The paging accessors store and return the raw text with no range check, so a null or
	 * non-numeric offset passes through unchanged.
	 */
	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getCount_all() {
		return count_all;
	}

	public void setCount_all(String count_all) {
		this.count_all = count_all;
	}

	public String getMax_records() {
		return max_records;
	}

	public void setMax_records(String max_records) {
		this.max_records = max_records;
	}

	public String getImei_request() {
		return imei_request;
	}

	public void setImei_request(String imei_request) {
		this.imei_request = imei_request;
	}

	public String getVer_app() {
		return ver_app;
	}

	public void setVer_app(String ver_app) {
		this.ver_app = ver_app;
	}

	public String getTranscode() {
		return transcode;
	}

	public void setTranscode(String transcode) {
		this.transcode = transcode;
	}

	public String getImsi_request() {
		return imsi_request;
	}

	public void setImsi_request(String imsi_request) {
		this.imsi_request = imsi_request;
	}

	public String getMachine_id() {
		return machine_id;
	}

	public void setMachine_id(String machine_id) {
		this.machine_id = machine_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRet_code() {
		return ret_code;
	}

	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}
	
	
}
