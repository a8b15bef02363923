package com.zenbevio.secure.customize.tc58.domain;

import java.io.Serializable;

/**
 * Card and holder details for one payment, including the CVV2, ID number and payment password.
 * Accessors use snake_case names that differ from the fields, e.g. getCard_no for cardNo.
 */
public class BankCard implements Serializable {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private long id;

    private String cardNo; // 银行卡卡号

    private String cardNoShort; // 银行卡卡号简码

    private String bankCode; // 银行代码

    private String bankName; // 银行名称

    /**
     * Uses "1" for credit and "0" for debit, the same values as BankCardItem.card_type.
     */
    private String cardType; // 银行卡类型(信用卡[1], 储蓄卡(借记卡)[0])

    private String userId; // 绑定的用户id

    private String bindPhone; // 预留手机号

    private String payMoney;

    private String agreementNo; // 协议号

    private boolean isBackup; // 是否作为备份卡

    private String creditValid; // 信用卡有效期

    private String creditCv2Code; // 信用卡cv2安全码

    private String idCard; // 身份证号

    private String payPasswd; // 支付密码

    /* 短信验证码 */
    private String smsCode;

    /**
     * Anything that maps this bean by accessor name sees these snake_case names, so renaming one
     * changes the key it reads or writes.
     */
    public String getSms_code() {
        return smsCode;
    }

    public void setSms_code(String smsCode) {
        this.smsCode = smsCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCard_no() {
        return cardNo;
    }

    public void setCard_no(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCard_no_short() {
        return cardNoShort;
    }

    public void setCard_no_short(String cardNoShort) {
        this.cardNoShort = cardNoShort;
    }

    public String getBank_code() {
        return bankCode;
    }

    public void setBank_code(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBank_name() {
        return bankName;
    }

    public void setBank_name(String bankName) {
        this.bankName = bankName;
    }

    public String getCard_type() {
        return cardType;
    }

    public void setCard_type(String cardType) {
        this.cardType = cardType;
    }

    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getBind_phone() {
        return bindPhone;
    }

    public void setBind_phone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getPay_money() {
        return payMoney;
    }

    public void setPay_money(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getAgreementno() {
        return agreementNo;
    }

    public void setAgreementno(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public boolean isIs_backup() {
        return isBackup;
    }

    public void setIs_backup(boolean isBackup) {
        this.isBackup = isBackup;
    }

    public String getCredit_valid() {
        return creditValid;
    }

    public void setCredit_valid(String creditValid) {
        this.creditValid = creditValid;
    }

    public String getCredit_cv2_code() {
        return creditCv2Code;
    }

    public void setCredit_cv2_code(String creditCv2Code) {
        this.creditCv2Code = creditCv2Code;
    }

    public String getId_card() {
        return idCard;
    }

    public void setId_card(String idCard) {
        this.idCard = idCard;
    }

    public String getPay_passwd() {
        return payPasswd;
    }

    public void setPay_passwd(String payPasswd) {
        this.payPasswd = payPasswd;
    }

}
