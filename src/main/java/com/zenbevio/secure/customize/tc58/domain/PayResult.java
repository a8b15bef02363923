package com.zenbevio.secure.customize.tc58.domain;

import java.io.Serializable;

/**
 * Outcome of one payment. ret_code and ret_msg carry the result, and the other fields describe the
 * order. Accessors use snake_case names that differ from the fields.
 */
public class PayResult implements Serializable  {

    private static final long serialVersionUID = 1L;
    
    private String retCode;
    
    private String retMsg;

    private String signType;
    
	private String sign;
	
	private String oidPartner;
	
    private String dtOrder;
    
    private String noOrder;
    
    private String oidPaybill;
    
    private String resultPay;
    
    private String moneyOrder;
    
    private String settleDate;
    
    private String infoOrder;
	
    public String getDt_order() {
        return dtOrder;
    }

    public void setDt_order(String dtOrder) {
        this.dtOrder = dtOrder;
    }

    public String getNo_order() {
        return noOrder;
    }

    public void setNo_order(String noOrder) {
        this.noOrder = noOrder;
    }

    public String getOid_paybill() {
        return oidPaybill;
    }

    public void setOid_paybill(String oidPaybill) {
        this.oidPaybill = oidPaybill;
    }

    public String getResult_pay() {
        return resultPay;
    }

    public void setResult_pay(String resultPay) {
        this.resultPay = resultPay;
    }

    public String getMoney_order() {
        return moneyOrder;
    }

    public void setMoney_order(String moneyOrder) {
        this.moneyOrder = moneyOrder;
    }

    public String getSettle_date() {
        return settleDate;
    }

    public void setSettle_date(String settleDate) {
        this.settleDate = settleDate;
    }

    public String getInfo_order() {
        return infoOrder;
    }

    public void setInfo_order(String infoOrder) {
        this.infoOrder = infoOrder;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public PayResult() {
    }
    
    /**
     * Accepts any code, including ones that match no ErrorCode constant.
     */
    public PayResult(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }
    
    /**
     * Copies the code and message at construction, so later setters on the constant do not affect
     * this result. A [%s] template is copied unformatted.
     */
    public PayResult(ErrorCode errorCode) {
        this.retCode = errorCode.getRetCode();
        this.retMsg = errorCode.getRetMsg();
    }

    public String getOid_partner() {
        return oidPartner;
    }

    public void setOid_partner(String oidPartner) {
        this.oidPartner = oidPartner;
    }

    public String getSign_type() {
        return signType;
    }

    public void setSign_type(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRet_code() {
        return retCode;
    }

    public void setRet_code(String retCode) {
        this.retCode = retCode;
    }

    public String getRet_msg() {
        return retMsg;
    }

    public void setRet_msg(String retMsg) {
        this.retMsg = retMsg;
    }

}
