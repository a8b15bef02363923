/*
 * Implements the remote pay interface: pay rejects a second request from a pid that already has
 * one pending, validates the JSON, stores the request in the session under that pid, asks the
 * registered callback to start the Plugin activity, and then blocks, polling
 * PayService.sessionParams until a result string appears or the request is an hour old. The
 * callback is one static shared by all callers, set and cleared through registerCallback and
 * unregisterCallback.
 */
package com.zenbevio.secure.customize.tc58.service;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;
import com.zenbevio.secure.customize.tc58.activity.Plugin;
import com.zenbevio.secure.customize.tc58.domain.ErrorCode;
import com.zenbevio.secure.customize.tc58.domain.PayRequest;
import com.zenbevio.secure.customize.tc58.domain.PayResult;
import com.zenbevio.secure.customize.tc58.download.ConnectionCleaner;
import com.zenbevio.secure.customize.tc58.download.JsonHelper;

class PayBinder extends IPayService.Stub {

	final PayService service;

	PayBinder(PayService service) {
		this.service = service;
	}

	@Override
	public String pay(String requestStr) throws RemoteException {
		String resultStr = null;
		Context context = service.getApplicationContext();
		int pid = getCallingPid();
		
		// getState returns the stored pid, or 0 when nothing is stored, so equality means this
		// caller already has a payment in progress.
		if( pid == PayService.getState(context, pid) ){
			return JsonHelper.toJson(new PayResult(ErrorCode.DUPLICATE_ORDER.getRetCode(), ErrorCode.DUPLICATE_ORDER.getRetMsg()));
		}

		PayResult result = PayService.validateRequest(requestStr);
		if(result != null) return JsonHelper.toJson(result);
		
		PayRequest request = PayService.buildRequest(requestStr);
		// The state is set only after validation passes, so a rejected request leaves no session
		// entries behind.
		PayService.setState(context, pid);
		
		PayService.storeHandler(context, pid, PayService.handler);
		PayService.storeRequest(context, pid, request);
		PayService.storeCallback(context, pid, PayService.callback);
		
		// starting plugin activity
		PayService.callback.startActivity(context.getPackageName(), Plugin.class.getName(), pid, null);
		
		// Checks every 500 ms; over the one-hour limit that is up to 7,200 polls, with the calling
		// binder thread held the whole time.
		while(true){
			resultStr=(String) PayService.sessionParams.get(pid + "");
			
			PayRequest payRequest = PayService.getPayRequest(context, pid);
			// payment times out after one hour
			if(SystemClock.elapsedRealtime() - payRequest.getPay_timestamp() > 3600000L ){
				result = new com.zenbevio.secure.customize.tc58.domain.PayResult(ErrorCode.PAY_TIMEOUT.getRetCode(), ErrorCode.PAY_TIMEOUT.getRetMsg());
				resultStr = JsonHelper.toJson(result);
				ConnectionCleaner.cleanup();
			}
			
			if(resultStr != null || "".equals(resultStr)) break;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This cleanup runs on both the result path and the timeout path, letting the same pid pay
		// again.
		PayService.sessionParams.remove(pid + "");
		// reset session state
		PayService.clearState(context, pid);
		return resultStr;
	}

	@Override
	public String prePay(String requestStr) {
		return null;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback) {
		PayService.callback = callback;
	}

	@Override
	public String test() {
		return null;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback) {
		 PayService.callback = null;		
	}
	

}
