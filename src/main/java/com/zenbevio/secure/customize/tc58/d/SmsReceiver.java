package com.zenbevio.secure.customize.tc58.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 短信接收
 * 
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Listens for incoming SMS while registered and hands at most one parsed message per broadcast
     * to the callback. The callback is set by startListening and cleared by stopListening.
     */
    private SmsCallback listener;
    private Context context;
    
    /**
     * Registration and unregistration both go through this context, so stopListening must run on
     * the same instance that called startListening.
     */
    public SmsReceiver(Context context) {
    	this.context = context;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle == null || listener == null) return;
            
            // Each entry in "pdus" is the raw bytes of one message part. A long message arrives as
            // several parts in the same broadcast.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null) return;
            SmsMessage[] smsMessages = new SmsMessage[pdus.length];
            
            for (int i = 0; i < pdus.length; i++) {
            		smsMessages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            }
            
            // 时间戳相同的分段短信合并为一条
            List<String> smsList = new ArrayList<String>();
            // A part is joined to the previous text only when its timestamp equals the part just
            // before it. Example: timestamps 100, 100, 200 give two texts, the first being parts
            // one and two joined.
            long lastSmsTime = 0;
            
            for (SmsMessage sms : smsMessages) {
                String smsBody = sms.getMessageBody();
                long smsTime = sms.getTimestampMillis();
                
                if (smsList.isEmpty()) {
                		smsList.add(smsBody);
                } else {
                    if (smsTime == lastSmsTime) {
                        String previous = smsList.get(smsList.size() - 1);
                        smsList.set(smsList.size() - 1, previous + smsBody);
                    } else {
                    		smsList.add(smsBody);
                    }
                }
                
                lastSmsTime = smsTime;
            }
            
            // The loop stops at the first text whose parse succeeds, so onSmsReceived fires at
            // most once per broadcast.
            for (String smsBody : smsList) {
                SmsResult smsResult = listener.parseSms(smsBody);
                if (smsResult.success) {
                    if (listener != null) {
                    		listener.onSmsReceived(smsResult);
                    }
                    break;
                }
            }
            
        }
    }

    /**
     * Only senders holding BROADCAST_SMS can reach this receiver. The listener is stored after
     * registering, and a broadcast arriving in between is dropped by the listener check in
     * onReceive.
     */
    public void startListening(SmsCallback listener) {
    		context.registerReceiver(this, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
    				"android.permission.BROADCAST_SMS", null);
        this.listener = listener;
    }

    /**
     * The listener is cleared only when unregistering succeeds. Any exception is swallowed.
     */
    public void stopListening() {
        try {
        		context.unregisterReceiver(this);
            this.listener = null;
        } catch (Exception e) {}
    }
}
