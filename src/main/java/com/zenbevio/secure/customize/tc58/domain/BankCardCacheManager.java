package com.zenbevio.secure.customize.tc58.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地银行卡信息缓存管理, 利用shared preference进行客户端存储
 *
 */
public class BankCardCacheManager {

    /**
     * Only the context passed on the first get() call is kept, and it lives as long as the
     * singleton.
     */
    private Context context = null;

    private static BankCardCacheManager instance;

    /** 客户端本地缓存对象 */
    private BankCardCacheList cacheList;

    /** 银行编码所对应的logo名 */
    private static final Map<String, String> bankLogos = new HashMap<String, String>();

    static {
        // Keys have the same form as bankcode in the server list, and values are local logo names.
        // A code missing here gets "" from getLogoByCode.
        bankLogos.put("01020000", "sp_b_icbc");
        bankLogos.put("01050000", "sp_b_ccb");
        bankLogos.put("01040000", "sp_b_boc");
        bankLogos.put("03080000", "sp_b_cmb");
        bankLogos.put("03010000", "sp_b_comm");
        bankLogos.put("01030000", "sp_b_abc");
        bankLogos.put("03050000", "sp_b_cmbc");
        bankLogos.put("03100000", "sp_b_spdb");
        bankLogos.put("03060000", "sp_b_gdb");
        bankLogos.put("03030000", "sp_b_cebb");
        bankLogos.put("03090000", "sp_b_cib");
        bankLogos.put("03020000", "sp_b_citic");
        bankLogos.put("01000000", "sp_b_psbc");
        bankLogos.put("04031000", "sp_b_bj");
        bankLogos.put("04012900", "sp_b_sh");
        bankLogos.put("03040000", "sp_b_hx");
        bankLogos.put("03070000", "sp_b_spa");
        bankLogos.put("04403600", "sp_b_whccb");
        bankLogos.put("05083000", "sp_b_js");
        bankLogos.put("04263380", "sp_b_jh");
        bankLogos.put("04243010", "sp_b_njcb");
        bankLogos.put("04083320", "sp_b_nb");
        bankLogos.put("04123330", "sp_b_wzcb");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context argument.
     */
    public synchronized static BankCardCacheManager get(Context context) {
        if (instance == null) {
            instance = new BankCardCacheManager(context);
        }

        return instance;
    }

    private BankCardCacheManager(Context context) {
        this.context = context;
    }

    /** 根据银行卡版本号来判断是否要更新本地缓存信息 */
    public void checkNeedupdateCache(String username, JSONObject serverBankCardCacheList) {
        // Null server data leaves both storage and memory untouched.
        if (serverBankCardCacheList != null) {
            BankCardCacheList downLoadCacheList = BankCardCacheList.formJson(serverBankCardCacheList);
            // Compares against the in-memory version, which is "0.0" before anything is loaded. A
            // server list without bank_version parses as "0", so it still differs and gets
            // written.
            if (!getCacheVersion().equals(downLoadCacheList.bank_version)) {
                updateCache(username, downLoadCacheList);
            }

            // Reloads even when nothing was written, so cacheList always reflects the stored entry
            // for this username.
            loadCache(username);
        }
    }

    /** 获取当前缓存版本号 */
    public String getCacheVersion() {
        // Returns "0.0" when nothing is loaded or the stored entry was empty.
        return cacheList != null ? cacheList.bank_version : "0.0";
    }

    /** 获取信用卡银行列表 */
    public List<BankCardItem> getCreditList() {
        // When nothing is cached this returns a fresh empty list, and adding to it changes nothing
        // kept here.
        return cacheList != null ? cacheList.credit_banklist : new ArrayList<BankCardItem>();
    }

    /** 获取储蓄卡银行列表 */
    public List<BankCardItem> getDebitList() {
        return cacheList != null ? cacheList.debit_banklist : new ArrayList<BankCardItem>();
    }

    /** 根据银行code获取银行logo名称 */
    public String getLogoByCode(String code) {
        return bankLogos.containsKey(code) ? bankLogos.get(code) : "";
    }

    /** 根据银行code获取银行logo的网络下载地址 */
    public String getLogoUrlByCode(String code) {
        // The code is appended with no separator, so url_download must already end where the code
        // belongs.
        return cacheList != null ? (cacheList.url_download + code) : "";
    }

    /** 根据银行code, 获取银行图片md5签名 */
    public String getIconMD5(String bankcode, String bankcardtype) {
        return cacheList != null ? cacheList.getIconMD5(bankcode, bankcardtype) : "";
    }

    /** 加载本地码表缓存 */
    public synchronized void loadCache(String username) {
        // Entries are stored per username under the "BankCardCache" preferences file, and
        // MODE_PRIVATE limits access to this app.
        SharedPreferences sp = context.getSharedPreferences("BankCardCache", Context.MODE_PRIVATE);
        String jsonString = sp.getString(username, "");
        // A missing or empty entry clears the in-memory cache. JSON that fails to parse leaves the
        // previous cacheList in place.
        if (TextUtils.isEmpty(jsonString)) {
            cacheList = null;
        } else {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObj != null) {
                cacheList = BankCardCacheList.formJson(jsonObj);
            }
        }
    }

    /** 更新本地码表缓存 */
    public synchronized void updateCache(String username, BankCardCacheList cacheList) {
        SharedPreferences sp = context.getSharedPreferences("BankCardCache", Context.MODE_PRIVATE);
        String jsonString = cacheList.toJson();
        sp.edit().putString(username, jsonString).commit();
    }

    /**
     * 本地缓存的银行卡信息
     *
     */
    public static class BankCardCacheList {
        /** 银行图片地址 */
        public String url_download;

        /** 码表版本号 */
        public String bank_version = "0.0";

        /** 信用卡银行列表 */
        public List<BankCardItem> credit_banklist;

        /** 储蓄卡银行列表 */
        public List<BankCardItem> debit_banklist;

        /** 根据后台传送的json数据来进行解析 */
        public static BankCardCacheList formJson(JSONObject jsonObj) {
            // Always returns an object. Missing keys give version "0", empty lists and
            // url_download "".
            BankCardCacheList bankCardCacheInfo = new BankCardCacheList();

            try {
                if (jsonObj != null) {
                    // The default here is "0", not the field's "0.0".
                    bankCardCacheInfo.bank_version = jsonObj.optString("bank_version", "0");

                    bankCardCacheInfo.debit_banklist = new ArrayList<BankCardItem>();
                    JSONArray debitArray = jsonObj.optJSONArray("debit_banklist");
                    if (debitArray != null) {
                        int size = debitArray.length();

                        for (int i = 0; i < size; i++) {
                            // Throws when the element is not an object. The catch then returns the
                            // lists filled up to that point, with later fields left unset.
                            JSONObject jsonItem = debitArray.getJSONObject(i);
                            BankCardItem debitItem = new BankCardItem();

                            if (jsonItem != null) {
                                debitItem.bankcode = jsonItem.optString("bankcode", "");
                                debitItem.bankname = jsonItem.optString("bankname", "");
                                debitItem.icon_md5 = jsonItem.optString("icon_md5", "");

                                /** type为0, 即为储蓄卡银行列表 */
                                debitItem.card_type = "0";
                            }

                            bankCardCacheInfo.debit_banklist.add(debitItem);
                        }
                    }

                    bankCardCacheInfo.credit_banklist = new ArrayList<BankCardItem>();
                    JSONArray creditArray = jsonObj.optJSONArray("credit_banklist");
                    if (creditArray != null) {
                        int size = creditArray.length();

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonItem = creditArray.getJSONObject(i);
                            BankCardItem creditItem = new BankCardItem();

                            if (jsonItem != null) {
                                creditItem.bankcode = jsonItem.optString("bankcode", "");
                                creditItem.bankname = jsonItem.optString("bankname", "");
                                creditItem.icon_md5 = jsonItem.optString("icon_md5", "");

                                /** type为1, 即为信用卡银行列表 */
                                creditItem.card_type = "1";
                            }

                            bankCardCacheInfo.credit_banklist.add(creditItem);
                        }
                    }

                    bankCardCacheInfo.url_download = jsonObj.optString("url_download", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return bankCardCacheInfo;
        }

        /** 将本类的对象格式化为json数据样式 */
        public String toJson() {
            // card_type is not written. formJson restores it from the list an item sits in.
            JSONObject jsonObj = new JSONObject();

            try {
                // org.json drops a key whose value is null, so a null url_download is stored as
                // absent and reads back as "".
                jsonObj.put("url_download", url_download);
                jsonObj.put("bank_version", bank_version);

                JSONArray debitArray = new JSONArray();
                if (debit_banklist != null) {
                    for (int i = 0; i < debit_banklist.size(); i++) {
                        BankCardItem debitItem = debit_banklist.get(i);

                        JSONObject childJsonObject = new JSONObject();
                        childJsonObject.put("bankcode", debitItem.bankcode);
                        childJsonObject.put("bankname", debitItem.bankname);
                        childJsonObject.put("icon_md5", debitItem.icon_md5);

                        debitArray.put(childJsonObject);
                    }
                }

                jsonObj.put("debit_banklist", debitArray);

                JSONArray creditArray = new JSONArray();
                if (credit_banklist != null) {
                    for (int i = 0; i < credit_banklist.size(); i++) {
                        BankCardItem creditItem = credit_banklist.get(i);

                        JSONObject childJsonObject = new JSONObject();
                        childJsonObject.put("bankcode", creditItem.bankcode);
                        childJsonObject.put("bankname", creditItem.bankname);
                        childJsonObject.put("icon_md5", creditItem.icon_md5);

                        creditArray.put(childJsonObject);
                    }
                }

                jsonObj.put("credit_banklist", creditArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObj.toString();
        }

        /** 通过bankCardNumType(type 1：信用卡, type 0：储蓄卡)、bankCode(银行代码)，获取图片的MD5签名 */
        public String getIconMD5(String bankCode, String bankCardNumType) {
            // The type must be "1" or "0", and any other value returns "". A code with no matching
            // item also returns "".
            if (bankCardNumType.equals("1")) { // 信用卡银行列表
                if (credit_banklist != null) {
                    for (int i = 0; i < credit_banklist.size(); i++) {
                        BankCardItem bankCardItem = credit_banklist.get(i);
                        if (bankCardItem.getCode().equals(bankCode)) { return bankCardItem.icon_md5; }
                    }
                }
            } else if (bankCardNumType.equals("0")) { // 储蓄卡银行列表
                if (debit_banklist != null) {
                    for (int i = 0; i < debit_banklist.size(); i++) {
                        BankCardItem bankCardItem = debit_banklist.get(i);
                        if (bankCardItem.getCode().equals(bankCode)) { return bankCardItem.icon_md5; }
                    }
                }
            }

            return "";
        }
    }
}
