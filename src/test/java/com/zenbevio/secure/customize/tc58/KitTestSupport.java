package com.zenbevio.secure.customize.tc58;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;
import com.zenbevio.secure.customize.tc58.activity.Plugin;
import com.zenbevio.secure.customize.tc58.domain.BankCardCacheManager;
import com.zenbevio.secure.customize.tc58.service.PayService;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared pieces of the payment kit's tests. */
public final class KitTestSupport {

    /** Robolectric's pid is 0, the value the kit reads as "no pending payment". */
    public static final int PID = 4321;

    /** A valid merchant request; pairs of key, value override its fields. */
    public static String request(String... overrides) throws Exception {
        JSONObject json = new JSONObject()
                .put("sign_type", "MD5").put("sign", "0123456789abcdef")
                .put("oid_partner", "201400000000000001").put("busi_partner", "101001")
                .put("no_order", "YT20240102030405001").put("dt_order", "20240102030405")
                .put("money_order", "50.00").put("notify_url", "http://service.example/yt/notify")
                .put("name_goods", "13800138000").put("info_order", "话费充值50元").put("oid_userno", "13800138000");
        for (int i = 0; i < overrides.length; i += 2) {
            json.put(overrides[i], overrides[i + 1]);
        }
        return json.toString();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static IPayService bindPayService() {
        return IPayService.Stub.asInterface(Robolectric.setupService(PayService.class).onBind(new Intent()));
    }

    /** IPayService.pay on a thread of its own, as a client calls it. */
    public static class PayCall extends Thread {
        private final IPayService service;
        private final String request;
        public volatile String result;

        public PayCall(IPayService service, String request) {
            this.service = service;
            this.request = request;
            start();
        }

        @Override
        public void run() {
            try {
                result = service.pay(request);
            } catch (Exception e) {
                result = e.toString();
            }
        }

        public JSONObject await() throws Exception {
            KitTestSupport.await("pay result", () -> !isAlive());
            return new JSONObject(result);
        }
    }

    /** A client callback that keeps the intent it was asked to start. */
    public static class Recorder extends IRemoteServiceCallback.Stub {
        public volatile Intent started;

        @Override
        public void startActivity(String packageName, String className, int callingPid, Bundle extras) {
            started = new Intent().setClassName(packageName, className).putExtra(Plugin.EXTRA_PID, callingPid);
        }

        public Intent await() throws InterruptedException {
            KitTestSupport.await("payment screen start", () -> started != null);
            return started;
        }
    }

    /** The cache is a process singleton; each test has a new application. */
    public static void resetBankCache() throws Exception {
        Field instance = BankCardCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A GSM SMS-DELIVER pdu in UCS2, sent on 2024-05-06 07:08:ss. */
    public static byte[] smsPdu(String text, int second) {
        byte[] body = text.getBytes(Charset.forName("UTF-16BE"));
        byte[] head = { 0x00, 0x04, 0x0B, (byte) 0x81, 0x31, 0x08, 0x31, 0x08, 0x00, (byte) 0xF0, 0x00, 0x08,
                0x42, 0x50, 0x60, 0x70, (byte) 0x80, (byte) (((second % 10) << 4) | (second / 10)), 0x00,
                (byte) body.length };
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return pdu;
    }

    public static void sendSms(Context context, byte[]... pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", (Object[]) pdus);
        shadowOf((Application) context.getApplicationContext()).grantPermissions("android.permission.BROADCAST_SMS");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
