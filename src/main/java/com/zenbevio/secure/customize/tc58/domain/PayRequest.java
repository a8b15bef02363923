package com.zenbevio.secure.customize.tc58.domain;

import java.io.Serializable;

/**
 * Order details for one payment request. Accessors use snake_case names that differ from the
 * fields, e.g. getNo_order for noOrder. Anything mapping this bean by property name depends on
 * these names.
 */
public class PayRequest extends SecureBaseBean implements Serializable {

    /**
     * Changing this value makes requests serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String oidPartner;
    
    private String busiPartner;
    
    private String noOrder;
    
    private String dtOrder;
    
    /**
     * The amount is held as a string and passed through as given, with no parsing or rounding
     * here.
     */
    private String moneyOrder;
    
    private String nameGoods;
    
    private String infoOrder;
    
    private String notifyUrl;
    
    private String oidUserno;
    
    private String payType;
    
    private String payChnl;
    
    private String bankCode;
    
    private String partnerSignType;
    
    private String partnerSign;
    
    private String forceBank;
    
    /**
     * The only numeric field. It stays 0 until setPay_timestamp is called.
     */
    private long payTimestamp;
    
    public String getOid_partner() {
        return oidPartner;
    }
    
    public void setOid_partner(String oidPartner) {
        this.oidPartner = oidPartner;
    }
    
    public String getPartner_sign_type() {
        return partnerSignType;
    }

    public void setPartner_sign_type(String partnerSignType) {
        this.partnerSignType = partnerSignType;
    }

    public String getPartner_sign() {
        return partnerSign;
    }

    public void setPartner_sign(String partnerSign) {
        this.partnerSign = partnerSign;
    }

    public String getBusi_partner() {
        return busiPartner;
    }
    
    public void setBusi_partner(String busiPartner) {
        this.busiPartner = busiPartner;
    }
    
    public String getNo_order() {
        return noOrder;
    }
    
    public void setNo_order(String noOrder) {
        this.noOrder = noOrder;
    }
    
    public String getDt_order() {
        return dtOrder;
    }
    
    public void setDt_order(String dtOrder) {
        this.dtOrder = dtOrder;
    }
    
    public String getName_goods() {
        return nameGoods;
    }
    
    public void setName_goods(String nameGoods) {
        this.nameGoods = nameGoods;
    }
    
    public String getInfo_order() {
        return infoOrder;
    }
    
    public void setInfo_order(String infoOrder) {
        this.infoOrder = infoOrder;
    }
    
    public String getMoney_order() {
        return moneyOrder;
    }
    
    public void setMoney_order(String moneyOrder) {
        this.moneyOrder = moneyOrder;
    }
    
    public String getNotify_url() {
        return notifyUrl;
    }
    
    public void setNotify_url(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
    
    public String getOid_userno() {
        return oidUserno;
    }

    public void setOid_userno(String oidUserno) {
        this.oidUserno = oidUserno;
    }

    public String getPay_chnl() {
        return payChnl;
    }

    public void setPay_chnl(String payChnl) {
        this.payChnl = payChnl;
    }

    public String getBank_code() {
        return bankCode;
    }

    public void setBank_code(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getForce_bank() {
        return forceBank;
    }

    public void setForce_bank(String forceBank) {
        this.forceBank = forceBank;
    }
    
    public String getPay_type() {
        return payType;
    }

    public void setPay_type(String payType) {
        this.payType = payType;
    }

    public long getPay_timestamp() {
        return payTimestamp;
    }

    public void setPay_timestamp(long payTimestamp) {
        this.payTimestamp = payTimestamp;
    }
    
}
