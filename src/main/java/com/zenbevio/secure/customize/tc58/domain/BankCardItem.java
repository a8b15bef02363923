package com.zenbevio.secure.customize.tc58.domain;

/**
 * 银行卡列表项
 *
 */
public class BankCardItem {
    /** 银行code */
    public String bankcode;

    /** 银行名称 */
    public String bankname;

    /** 银行logo的md5 */
    public String icon_md5;

    /** 信用卡or储蓄卡 */
    public String card_type;

    /** 获得银行code码 */
    public String getCode() {
        return bankcode;
    }

    /** 获得银行名称 */
    public String getName() {
        return bankname;
    }

    /** 获得银行logo的MD5 */
    public String getIconMd5() {
        return icon_md5;
    }

    /** 获得银行卡所属类别: 信用卡(1)or储蓄卡(0) */
    public String getCardType() {
        // formJson sets this from the list the item came from: "1" for credit, "0" for debit.
        return card_type;
    }
}
