/*
 * Holds the fields of a wallet initialisation message on top of the shared base fields: the
 * merchant signature and identity, the order (number, time, goods, amount, description, notify
 * address), the resulting bill id, the user's login, name and balance, flags about password and
 * security question setup, the trading merchant, and the user's bound cards. It is a passive bean
 * whose accessors only store and return values. Several names match keys that
 * PayService.validateRequest reads from incoming JSON, such as sign_type, oid_partner, no_order
 * and money_order, but the length and format limits enforced there are not applied here.
 */
package com.zenbevio.secure.customize.tc58.domain;

import java.util.List;

public class WalletInit extends SecureBaseBean {

	/**
	 * Declared separately from the base class value; changing it makes previously serialized
	 * WalletInit data fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 签名方式<br/>
	 * */
	private String sign_type;
	
	/**
	 * 商户签名<br/>
	 * */
	private String sign;
	
	/**
	 * 商户编号<br/>
	 * */
	private String oid_partner;
	
	/**
	 * 用户唯一编号<br/>
	 * */
	private String oid_userno;
	
	//******系统信息*********	
	/**
	 * 支付渠道
	 * */
	private String pay_chnl;
	
	/**
	 * 商户业务类型<br/>
	 * */
	private String busi_partner;
	
	//******商户订单********
	
	/**
	 * 商户唯一订单号<br/>
	 * */
	private String no_order;
	
	/**
	 * 商户订单时间<br/>
	 * */
	private String dt_order;
	
	/**
	 * 商品名称<br/>
	 * */
	private String name_goods;
	
	/**
	 * 交易金额<br/>
	 * */
	private String money_order;
	
	/**
	 * 订单描述<br/>
	 * */
	private String info_order;
	
	/**
	 * 服务器异步通知地址<br/>
	 * */
	private String notify_url;
	
	/**
	 * 交易唯一流水号<br/>
	 * */
	private String oid_paybill;
	
	/**
	 * 登录名<br/>
	 * */
	private String user_login;
	
	/**
	 * 账户余额<br/>
	 * */
	private String amt_balance;
	
	/**
	 * 用户名称<br/>
	 * */
	private String name_user;
	
	/**
	 * 是否已设置过支付密码<br/>
	 * */
	private String flag_paypasswd;
	
	/**
	 * 是否已设置安全保护问题<br/>
	 * */
	private String flag_signcode;
	
	/**
	 * 交易商户编号<br/>
	 * */
	private String oid_traderno;	
	
	/**
	 * 商户名称<br/>
	 * */
	private String name_trader;
	
	/**
	 * 是否为支持修改支付密码的商户<br/>
	 * */
	private String mod_passwd;
	
	/**
	 * 绑定信息总数<br/>
	 * */
	private String count_bind;
	
	/**
	 * 绑定信息集合<br/>
	 */
	private List<BindCardInfo> resultList;
	
	public String getPay_chnl() {
		return pay_chnl;
	}

	public void setPay_chnl(String pay_chnl) {
		this.pay_chnl = pay_chnl;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getOid_partner() {
		return oid_partner;
	}

	public void setOid_partner(String oid_partner) {
		this.oid_partner = oid_partner;
	}

	public String getOid_userno() {
		return oid_userno;
	}

	public void setOid_userno(String oid_userno) {
		this.oid_userno = oid_userno;
	}

	public String getBusi_partner() {
		return busi_partner;
	}

	public void setBusi_partner(String busi_partner) {
		this.busi_partner = busi_partner;
	}

	public String getNo_order() {
		return no_order;
	}

	public void setNo_order(String no_order) {
		this.no_order = no_order;
	}

	public String getDt_order() {
		return dt_order;
	}

	public void setDt_order(String dt_order) {
		this.dt_order = dt_order;
	}

	public String getName_goods() {
		return name_goods;
	}

	public void setName_goods(String name_goods) {
		this.name_goods = name_goods;
	}

	/**
	 * money_order is kept as text, so no rounding or unit conversion happens here; its format is
	 * whatever the producer of the value supplied.
	 */
	public String getMoney_order() {
		return money_order;
	}

	public void setMoney_order(String money_order) {
		this.money_order = money_order;
	}

	public String getInfo_order() {
		return info_order;
	}

	public void setInfo_order(String info_order) {
		this.info_order = info_order;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getOid_paybill() {
		return oid_paybill;
	}

	public void setOid_paybill(String oid_paybill) {
		this.oid_paybill = oid_paybill;
	}

	public String getUser_login() {
		return user_login;
	}

	public void setUser_login(String user_login) {
		this.user_login = user_login;
	}

	/**
	 * amt_balance is likewise text and is never derived from money_order or any other field.
	 */
	public String getAmt_balance() {
		return amt_balance;
	}

	public void setAmt_balance(String amt_balance) {
		this.amt_balance = amt_balance;
	}

	public String getName_user() {
		return name_user;
	}

	public void setName_user(String name_user) {
		this.name_user = name_user;
	}

	/**
	 * The two flags are Strings rather than booleans, so callers must compare against whatever
	 * values arrive; each stays null if never set.
	 */
	public String getFlag_paypasswd() {
		return flag_paypasswd;
	}

	public void setFlag_paypasswd(String flag_paypasswd) {
		this.flag_paypasswd = flag_paypasswd;
	}

	public String getFlag_signcode() {
		return flag_signcode;
	}

	public void setFlag_signcode(String flag_signcode) {
		this.flag_signcode = flag_signcode;
	}

	public String getOid_traderno() {
		return oid_traderno;
	}

	public void setOid_traderno(String oid_traderno) {
		this.oid_traderno = oid_traderno;
	}

	public String getName_trader() {
		return name_trader;
	}

	public void setName_trader(String name_trader) {
		this.name_trader = name_trader;
	}

	public String getMod_passwd() {
		return mod_passwd;
	}

	public void setMod_passwd(String mod_passwd) {
		this.mod_passwd = mod_passwd;
	}

	/**
	 * count_bind is stored independently of resultList; nothing here keeps the count equal to the
	 * list's size.
	 */
	public String getCount_bind() {
		return count_bind;
	}

	public void setCount_bind(String count_bind) {
		this.count_bind = count_bind;
	}

	/**
	 * Returns the same list instance that was passed to the setter, not a copy, so changes through
	 * either reference are visible to both; it is null until set.
	 */
	public List<BindCardInfo> getResultList() {
		return resultList;
	}

	/**
	 * Stores the reference as given; a null or empty list is accepted.
	 */
	public void setResultList(List<BindCardInfo> resultList) {
		this.resultList = resultList;
	}
	
	
}
