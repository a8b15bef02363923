package com.zenbevio.secure.customize.tc58.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives a finished payment from the payment screen (arg1 = caller pid, obj = PayResult JSON)
 * and puts it into PayService.sessionParams, where PayBinder.pay waits for it.
 */
class PayHandler extends Handler {

	PayHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		PayService.sessionParams.put(String.valueOf(msg.arg1), msg.obj);
	}
}
