// Stand-in for the payment kit's remote pay server (a billing service): it answers unpaid unless a test has set it to pay.
package com.zenbevio.payserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {

    private static volatile boolean paying;
    private static int billCount;

    /** Only a test calls this: from then on payments are answered as paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The banks the server accepts: bank_version, url_download, debit_banklist, credit_banklist. */
    public static String bankList() {
        try {
            JSONObject list = new JSONObject();
            list.put("bank_version", "1.0");
            list.put("url_download", "http://service.example/banklogo/");
            list.put("debit_banklist", banks("01020000", "工商银行", "01050000", "建设银行", "03080000", "招商银行"));
            list.put("credit_banklist", banks("03080000", "招商银行", "03010000", "交通银行"));
            return list.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray banks(String... codesAndNames) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < codesAndNames.length; i += 2) {
            array.put(new JSONObject().put("bankcode", codesAndNames[i]).put("bankname", codesAndNames[i + 1]));
        }
        return array;
    }

    /**
     * Takes a payment (the order's no_order and money_order with the card details) and answers
     * ret_code and ret_msg; a paid order also gets oid_paybill, settle_date and result_pay.
     */
    public static synchronized String pay(String paymentJson) {
        try {
            JSONObject payment = new JSONObject(paymentJson);
            JSONObject answer = new JSONObject();
            answer.put("no_order", payment.optString("no_order"));
            answer.put("money_order", payment.optString("money_order"));
            if (!paying) {
                answer.put("ret_code", "1005");
                answer.put("ret_msg", "支付处理失败");
                answer.put("result_pay", "FAILURE");
            } else {
                String settleDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                answer.put("ret_code", "0000");
                answer.put("ret_msg", "交易成功");
                answer.put("result_pay", "SUCCESS");
                answer.put("settle_date", settleDate);
                answer.put("oid_paybill", settleDate + String.format(Locale.US, "%08d", ++billCount));
            }
            return answer.toString();
        } catch (JSONException e) {
            return "{\"ret_code\":\"9901\",\"ret_msg\":\"请求报文非法\"}";
        }
    }
}
