package com.zenbevio.secure.customize.tc58.activity;

import static com.zenbevio.secure.customize.tc58.KitTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbevio.payserver.PayServer;
import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.tc58.domain.BankCardCacheManager;
import com.zenbevio.secure.customize.tc58.widget.LLAlertDialog;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private PayCall call;
    private Plugin plugin;

    @Before
    public void openScreen() throws Exception {
        ShadowProcess.setPid(PID);
        resetBankCache();
        IPayService service = bindPayService();
        Recorder callback = new Recorder();
        service.registerCallback(callback);
        call = new PayCall(service, request());
        plugin = Robolectric.buildActivity(Plugin.class, callback.await()).setup().get();
        await("bank list", () -> !BankCardCacheManager.get(plugin).getDebitList().isEmpty());
    }

    @After
    public void unpaid() {
        PayServer.setPaying(false);
    }

    private <T extends View> T view(String name) {
        return (T) plugin.findViewById(plugin.getResources().getIdentifier(name, "id", plugin.getPackageName()));
    }

    private void chooseBank(String label) {
        view("ll_bank").performClick();
        LLAlertDialog dialog = (LLAlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertFalse(dialog.isShowing());
    }

    private void fillDebitCard() {
        assertEquals("话费充值50元", ((TextView) view("ll_goods")).getText().toString());
        assertEquals("50.00元", ((TextView) view("ll_money")).getText().toString());
        ((EditText) view("ll_card_no")).setText("6222020200112233445");
        chooseBank("工商银行(储蓄卡)");
        ((EditText) view("ll_id_card")).setText("11010519491231002X");
        sendSms(plugin, smsPdu("您的验证码为654321，请勿泄露", 9));
        assertEquals("654321", ((EditText) view("ll_sms_code")).getText().toString());
    }

    @Test
    public void unpaidServerAnswersPayFail() throws Exception {
        fillDebitCard();
        view("ll_btn_pay").performClick();
        JSONObject result = call.await();
        assertEquals("1005", result.getString("ret_code"));
        assertEquals("支付处理失败", result.getString("ret_msg"));
        assertEquals("201400000000000001", result.getString("oid_partner"));
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void paidCreditCardAnswersSuccessWithBill() throws Exception {
        PayServer.setPaying(true);
        fillDebitCard();
        chooseBank("招商银行(信用卡)");
        assertEquals(View.VISIBLE, view("ll_credit_panel").getVisibility());

        view("ll_credit_valid").performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        View years = dates.findViewById(plugin.getResources().getIdentifier("ll_year", "id", plugin.getPackageName()));
        years.findViewById(plugin.getResources().getIdentifier("ll_increment", "id", plugin.getPackageName())).performClick();
        ((LLAlertDialog) dates).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(plugin.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        assertEquals(String.format(Locale.US, "%02d/%02d", now.get(Calendar.MONTH) + 1, (now.get(Calendar.YEAR) + 1) % 100),
                ((EditText) view("ll_credit_valid")).getText().toString());
        ((EditText) view("ll_cvv2")).setText("123");

        view("ll_btn_pay").performClick();
        JSONObject result = call.await();
        assertEquals("0000", result.getString("ret_code"));
        assertEquals("SUCCESS", result.getString("result_pay"));
        assertEquals(16, result.getString("oid_paybill").length());
    }

    @Test
    public void wrongFieldsAreMarkedAndNothingIsSent() throws Exception {
        ((EditText) view("ll_card_no")).setText("6222");
        view("ll_btn_pay").performClick();
        LLAlertDialog alert = (LLAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入正确的银行卡号", ((TextView) alert.findViewById(
                plugin.getResources().getIdentifier("ll_custom_message", "id", plugin.getPackageName()))).getText().toString());
        int errorBackground = plugin.getResources().getIdentifier("ll_bg_edittext_err", "drawable", plugin.getPackageName());
        assertEquals(errorBackground, shadowOf(view("ll_sms_code").getBackground()).getCreatedFromResId());
        // the ID field sits beside its eye icon, so the frame around both turns red
        assertEquals(errorBackground, shadowOf(((View) view("ll_id_card").getParent()).getBackground()).getCreatedFromResId());
        Thread.sleep(600);
        assertTrue(call.isAlive());

        plugin.onBackPressed();
        assertEquals("1006", call.await().getString("ret_code"));
    }
}
