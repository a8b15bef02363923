package com.zenbevio.secure.customize.tc58.domain;

import static com.zenbevio.secure.customize.tc58.KitTestSupport.resetBankCache;
import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankCardCacheManagerTest {

    private static JSONObject serverList(String version, String debitCode, String debitName) throws Exception {
        return new JSONObject().put("bank_version", version).put("url_download", "http://logo.example/b/")
                .put("debit_banklist", new JSONArray().put(new JSONObject()
                        .put("bankcode", debitCode).put("bankname", debitName).put("icon_md5", "md5-" + debitCode)))
                .put("credit_banklist", new JSONArray().put(new JSONObject()
                        .put("bankcode", "03080000").put("bankname", "招商银行").put("icon_md5", "md5-credit")));
    }

    @Test
    public void keepsServerListsPerUserAndUpdatesOnNewVersion() throws Exception {
        resetBankCache();
        Context context = RuntimeEnvironment.getApplication();
        BankCardCacheManager cache = BankCardCacheManager.get(context);
        cache.loadCache("alice");
        assertEquals("0.0", cache.getCacheVersion());
        assertTrue(cache.getDebitList().isEmpty());

        cache.checkNeedupdateCache("alice", serverList("1.0", "01020000", "工商银行"));
        assertEquals("1.0", cache.getCacheVersion());
        assertEquals("工商银行", cache.getDebitList().get(0).getName());
        assertEquals("0", cache.getDebitList().get(0).getCardType());
        assertEquals("1", cache.getCreditList().get(0).getCardType());
        assertTrue(context.getSharedPreferences("BankCardCache", Context.MODE_PRIVATE).getString("alice", "").contains("01020000"));

        // lookups by bank code
        assertEquals("sp_b_icbc", cache.getLogoByCode("01020000"));
        assertEquals("", cache.getLogoByCode("99999999"));
        assertEquals("http://logo.example/b/03080000", cache.getLogoUrlByCode("03080000"));
        assertEquals("md5-01020000", cache.getIconMD5("01020000", "0"));
        assertEquals("md5-credit", cache.getIconMD5("03080000", "1"));
        assertEquals("", cache.getIconMD5("03080000", "0"));

        // same version: the stored lists stay; a new version replaces them
        cache.checkNeedupdateCache("alice", serverList("1.0", "01050000", "建设银行"));
        assertEquals("工商银行", cache.getDebitList().get(0).getName());
        cache.checkNeedupdateCache("alice", serverList("2.0", "01050000", "建设银行"));
        assertEquals("建设银行", cache.getDebitList().get(0).getName());

        // another user starts from its own (empty) entry, and alice's entry is kept
        cache.loadCache("bob");
        assertEquals("0.0", cache.getCacheVersion());
        cache.checkNeedupdateCache("bob", serverList("2.0", "01040000", "中国银行"));
        assertEquals("sp_b_boc", cache.getLogoByCode(cache.getDebitList().get(0).getCode()));
        cache.loadCache("alice");
        assertEquals("建设银行", cache.getDebitList().get(0).getName());
    }
}
