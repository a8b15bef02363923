package com.zenbevio.secure.customize.tc58.d;

import static com.zenbevio.secure.customize.tc58.KitTestSupport.sendSms;
import static com.zenbevio.secure.customize.tc58.KitTestSupport.smsPdu;
import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @Test
    public void joinsPartsParsesAndPassesTheFirstMatchOnOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> parsed = new ArrayList<String>();
        final List<String> received = new ArrayList<String>();
        SmsReceiver receiver = new SmsReceiver(context);
        receiver.startListening(new SmsCallback() {
            public SmsResult parseSms(String smsBody) {
                parsed.add(smsBody);
                SmsResult result = new SmsResult();
                result.success = smsBody.contains("验证码");
                result.text = smsBody;
                return result;
            }

            public void onSmsReceived(SmsResult result) {
                received.add(result.text);
            }
        });

        sendSms(context, smsPdu("您的验证", 1), smsPdu("码为123456", 1), smsPdu("验证码654321", 2));
        assertEquals(Arrays.asList("您的验证码为123456"), parsed);
        assertEquals(Arrays.asList("您的验证码为123456"), received);

        parsed.clear();
        sendSms(context, smsPdu("hello", 3), smsPdu("world", 4));
        assertEquals(Arrays.asList("hello", "world"), parsed);
        assertEquals(1, received.size());

        receiver.stopListening();
        sendSms(context, smsPdu("验证码111111", 5));
        assertEquals(2, parsed.size());
    }
}
