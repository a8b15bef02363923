package com.zenbevio.secure.customize.tc58.service;

import static com.zenbevio.secure.customize.tc58.KitTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;

import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.tc58.activity.Plugin;
import com.zenbevio.secure.customize.tc58.common.SessionStore;
import com.zenbevio.secure.customize.tc58.domain.PayResult;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

    private IPayService service;
    private Recorder callback;

    @Before
    public void bind() throws Exception {
        ShadowProcess.setPid(PID);
        service = bindPayService();
        callback = new Recorder();
        service.registerCallback(callback);
    }

    @Test
    public void payStartsTheScreenRefusesASecondOrderAndReturnsTheScreensResult() throws Exception {
        PayCall first = new PayCall(service, request());
        Intent screen = callback.await();
        assertEquals(Plugin.class.getName(), screen.getComponent().getClassName());
        assertEquals(PID, screen.getIntExtra(Plugin.EXTRA_PID, 0));

        JSONObject second = new JSONObject(service.pay(request("no_order", "OTHER")));
        assertEquals("9983", second.getString("ret_code"));

        Plugin plugin = Robolectric.buildActivity(Plugin.class, screen).setup().get();
        ((Button) plugin.findViewById(plugin.getResources().getIdentifier("ll_btn_cancel", "id", plugin.getPackageName()))).performClick();
        JSONObject result = first.await();
        assertEquals("1006", result.getString("ret_code"));
        assertEquals("YT20240102030405001", result.getString("no_order"));
        assertNull(SessionStore.getSessionMap().get(PID + ""));
        assertTrue(PayService.sessionParams.isEmpty());
    }

    @Test
    public void payTimesOutAfterOneHour() throws Exception {
        PayCall call = new PayCall(service, request());
        callback.await();
        ShadowLooper.idleMainLooper(3601, TimeUnit.SECONDS);
        assertEquals("1002", call.await().getString("ret_code"));
        assertEquals(0, PayService.getState(null, PID));
    }

    @Test
    public void eachRequestRuleAnswers1004WithItsMessage() throws Exception {
        String[][] cases = {
                { "sign_type", "", "签名方式sign_type格式不正确" },
                { "sign", "", "商户签名sign格式不正确" },
                { "oid_partner", "20140000000000001", "商户编号oid_partner格式不正确" },
                { "busi_partner", "1010011", "商户业务类型busi_partner格式不正确" },
                { "no_order", "123456789012345678901234567890123", "商户唯一订单号no_order格式不正确" },
                { "dt_order", "20241301000000", "商户订单时间dt_order格式不正确" },
                { "money_order", "", "交易金额money_order格式不正确" },
                { "notify_url", "http://service.example/" + new String(new char[50]).replace('\0', 'a'),
                        "服务器异步通知地址notify_url格式不正确" },
                { "name_goods", "1380013800", "商品名称(充值号码)name_goods格式不正确" },
                { "info_order", new String(new char[256]).replace('\0', 'x'), "订单信息(充值面额)info_order格式不正确" },
        };
        for (String[] c : cases) {
            PayResult result = PayService.validateRequest(request(c[0], c[1]));
            assertNotNull(c[0], result);
            assertEquals("1004", result.getRet_code());
            assertEquals("商户请求参数校验错误[" + c[2] + "]", result.getRet_msg());
        }
        assertNull(PayService.validateRequest(request()));
        assertNull(PayService.validateRequest(request("name_goods", "", "info_order", "")));
        assertEquals("1004", PayService.validateRequest("not json").getRet_code());

        // a refused request leaves no pending state behind
        JSONObject refused = new JSONObject(service.pay(request("sign", "")));
        assertEquals("1004", refused.getString("ret_code"));
        assertEquals("商户请求参数校验错误[商户签名sign格式不正确]", refused.getString("ret_msg"));
        assertEquals(0, PayService.getState(null, PID));
        assertNull(callback.started);
    }
}
