package com.zenbevio.ytmall.activity;

import static com.zenbevio.secure.customize.tc58.KitTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbevio.secure.customize.tc58.activity.Plugin;
import com.zenbevio.secure.customize.tc58.service.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class YT_MainTest {

    private <T extends View> T view(android.app.Activity activity, String name) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void topUpPaysThroughTheKitAndShowsItsResult() throws Exception {
        ShadowProcess.setPid(PID);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PayService.class),
                Robolectric.setupService(PayService.class).onBind(new Intent()));
        final YT_Main main = Robolectric.buildActivity(YT_Main.class).setup().get();
        View pay = view(main, "yt_pay");
        assertTrue(pay.isEnabled());

        pay.performClick();
        assertNotNull(((EditText) view(main, "yt_phone")).getError());
        assertNull(shadowOf(main).peekNextStartedActivity());

        ((EditText) view(main, "yt_phone")).setText("13800138000");
        ((Spinner) view(main, "yt_amount")).setSelection(2);
        pay.performClick();
        await("payment screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(Plugin.class.getName(), screen.getComponent().getClassName());
        assertEquals(PID, screen.getIntExtra(Plugin.EXTRA_PID, 0));

        Plugin plugin = Robolectric.buildActivity(Plugin.class, screen).setup().get();
        assertEquals("话费充值50元", ((TextView) view(plugin, "ll_goods")).getText().toString());
        assertEquals("50.00元", ((TextView) view(plugin, "ll_money")).getText().toString());
        view(plugin, "ll_btn_cancel").performClick();

        final TextView result = view(main, "yt_result");
        await("result", () -> result.getText().toString().startsWith("1006"));
        assertEquals("1006 用户中途取消支付操作", result.getText().toString());
        assertTrue(pay.isEnabled());
    }
}
