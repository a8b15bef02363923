/*
 * Bound service behind the pay interface, plus the static helpers PayBinder calls. Incoming JSON
 * is checked field by field by validateRequest, turned into a PayRequest stamped with
 * elapsedRealtime by buildRequest, and kept with the handler and callback in SessionStore's map
 * under keys built from the caller's pid, such as 1234, 1234_PayRequest, 1234_Handler and
 * 1234_isloading. The result itself arrives in the separate static sessionParams map, which
 * PayBinder polls. handler and callback are static, so every binding and every caller shares them.
 */
package com.zenbevio.secure.customize.tc58.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;
import com.zenbevio.secure.customize.tc58.common.SessionStore;
import com.zenbevio.secure.customize.tc58.domain.ErrorCode;
import com.zenbevio.secure.customize.tc58.domain.PayRequest;
import com.zenbevio.secure.customize.tc58.domain.PayResult;
import com.zenbevio.secure.customize.tc58.download.FormatChecks;
import com.zenbevio.secure.customize.tc58.download.JsonHelper;
import com.zenbevio.secure.customize.tc58.download.StringChecks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayService extends Service {

	
	/**
	 * PayBinder polls this static map for the result under the bare pid key. It is a separate map
	 * from SessionStore's, which putValue, getValue and clearState use.
	 */
	static Map<String, Object> sessionParams = new HashMap<String, Object>();
	
	/**
	 * Created once when the class loads, so the same PayHandler is stored for every pid.
	 */
	final static Handler handler = createHandler();
	
	public static final Handler createHandler(){
		 return new PayHandler();
	}

	/**
	 * Each service instance gets its own PayBinder wrapping it; onBind returns that same object to
	 * every client.
	 */
	private final IPayService.Stub binder = createBinder();

	private final IPayService.Stub createBinder() {
		return new PayBinder(this);
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Keys sign_type and sign are copied into partner_sign_type and partner_sign; the other keys
	 * map to same-named properties. Nothing is validated here, so PayBinder runs validateRequest
	 * first; an absent key yields whatever JsonHelper.getString returns for it.
	 */
	static PayRequest buildRequest(String requestStr){
		//request JSONString
		PayRequest request = new PayRequest();
		JSONObject jSONObject = JsonHelper.parse(requestStr);
		
		String partner_sign_type = JsonHelper.getString(jSONObject, "sign_type");
		String partner_sign = JsonHelper.getString(jSONObject, "sign");
		String oid_partner = JsonHelper.getString(jSONObject, "oid_partner");
		String busi_partner = JsonHelper.getString(jSONObject, "busi_partner");
		String no_order = JsonHelper.getString(jSONObject, "no_order");
		String dt_order = JsonHelper.getString(jSONObject, "dt_order");
		String money_order = JsonHelper.getString(jSONObject, "money_order");
		String notify_url  = JsonHelper.getString(jSONObject, "notify_url");
		String info_order  = JsonHelper.getString(jSONObject, "info_order");
		String name_goods  = JsonHelper.getString(jSONObject, "name_goods");
		String oid_userno  = JsonHelper.getString(jSONObject, "oid_userno");
		
		request.setPartner_sign_type(partner_sign_type);
		request.setPartner_sign(partner_sign);
		request.setOid_partner(oid_partner);
		request.setBusi_partner(busi_partner);
		request.setNo_order(no_order);
		request.setDt_order(dt_order);
		request.setName_goods(name_goods);
		request.setMoney_order(money_order);
		request.setInfo_order(info_order);
		request.setNotify_url(notify_url);
		request.setOid_userno(oid_userno);
		// This timestamp is what PayBinder measures the one-hour timeout against.
		request.setPay_timestamp(SystemClock.elapsedRealtime());
		
		return request;		
	}
	
	/**
	 * Returns null when every check passes, otherwise a PARAM_INVALID result for the first failing
	 * field in the order below; later fields are not examined once one fails.
	 */
	static PayResult validateRequest(String requestStr){
		
		JSONObject jSONObject = JsonHelper.parse(requestStr);
		
		String partner_sign_type = JsonHelper.getString(jSONObject, "sign_type");
		String partner_sign      = JsonHelper.getString(jSONObject, "sign");
		String oid_partner       = JsonHelper.getString(jSONObject, "oid_partner");
		String busi_partner      = JsonHelper.getString(jSONObject, "busi_partner");
		String no_order          = JsonHelper.getString(jSONObject, "no_order");
		String dt_order          = JsonHelper.getString(jSONObject, "dt_order");
		String money_order       = JsonHelper.getString(jSONObject, "money_order");
		String notify_url        = JsonHelper.getString(jSONObject, "notify_url");
		String name_goods        = JsonHelper.getString(jSONObject, "name_goods");
		String info_order        = JsonHelper.getString(jSONObject, "info_order");
		
		PayResult payResult = null;
		
		if ( StringChecks.isEmpty(partner_sign_type) ){
			payResult = buildInvalidParamResult("签名方式sign_type格式不正确");
			return payResult;
		}
		
		if ( StringChecks.isEmpty(partner_sign) ){
			payResult = buildInvalidParamResult("商户签名sign格式不正确");
			return payResult;
		}
		
		// Lengths are measured after trimming: oid_partner must be exactly 18 characters and
		// busi_partner exactly 6, so " 123456 " passes the busi_partner check.
		if ( StringChecks.isEmpty(oid_partner) || ( oid_partner.trim().length() != 18 )  ){
			payResult = buildInvalidParamResult("商户编号oid_partner格式不正确");
			return payResult;
		}
		
		if ( StringChecks.isEmpty(busi_partner) || ( busi_partner.trim().length() != 6 )  ){
			payResult = buildInvalidParamResult("商户业务类型busi_partner格式不正确");
			return payResult;
		}
		
		// no_order, money_order and notify_url are required, with upper bounds of 32, 16 and 64
		// trimmed characters; a 65-character notify_url fails.
		if ( StringChecks.isEmpty(no_order) || ( no_order.trim().length() > 32 )  ){
			payResult = buildInvalidParamResult("商户唯一订单号no_order格式不正确");
			return payResult;
		}
		
		if ( !FormatChecks.isDateTime(dt_order) ){
			payResult = buildInvalidParamResult("商户订单时间dt_order格式不正确");
			return payResult;
		}
		
		if ( StringChecks.isEmpty(money_order) || ( money_order.trim().length() > 16 )  ){
			payResult = buildInvalidParamResult("交易金额money_order格式不正确");
			return payResult;
		}
		
		if ( StringChecks.isEmpty(notify_url) || ( notify_url.trim().length() > 64 )  ){
			payResult = buildInvalidParamResult("服务器异步通知地址notify_url格式不正确");
			return payResult;
		}
		
		// name_goods and info_order are optional and only checked when non-empty, the first by
		// phone-number format and the second by a 255-character limit.
		if ( !StringChecks.isEmpty(name_goods) ){
			if(FormatChecks.isPhoneNumber(name_goods) == false){
				payResult = buildInvalidParamResult("商品名称(充值号码)name_goods格式不正确");
				return payResult;
			}
			
		}
		
		if ( !StringChecks.isEmpty(info_order) ){
			 if( info_order.trim().length() > 255 ){
				 payResult = buildInvalidParamResult("订单信息(充值面额)info_order格式不正确");
				 return payResult;
			 }
		}
		
		return payResult;
	}
	
	private static PayResult buildInvalidParamResult(String info) {
		 // The PARAM_INVALID message serves as a String.format pattern with info as its single
		 // argument.
		 return new PayResult(ErrorCode.PARAM_INVALID.getRetCode(),String.format(ErrorCode.PARAM_INVALID.getRetMsg(), info));
	}
	
	
	
	/**
	 * Returns null when no request is stored for this pid.
	 */
	static PayRequest getPayRequest(Context context, int pid){
		PayRequest request = null;
		Object value = getValue(context, pid + "_PayRequest");
		if(value!=null){
			request = (PayRequest) value;
		}
		return request;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/**
	 * Shared by all callers; PayBinder.registerCallback replaces it and unregisterCallback sets it
	 * to null.
	 */
	static IRemoteServiceCallback callback;
	
	static void setState(Context context, int pid){
		// Stores the pid itself under its bare string key, which is what getState later compares
		// with.
		putValue(context, pid + "", pid);
	}
	
	static void storeRequest(Context context, int pid, PayRequest request){
		putValue(context, pid + "_PayRequest", request);
	}
	
	static void storeCallback(Context context, int pid, IRemoteServiceCallback callback){
		putValue(context, pid + "_isloading", callback);
	}
	static void storeHandler(Context context, int pid, Handler handler){
		putValue(context, pid + "_Handler", handler);
	}
	
	/**
	 * Each write is a read, change and save of the whole SessionStore map.
	 */
	private static void putValue(Context context, String key, Object value){
		Map<String, Object> sessionMap =  SessionStore.getSessionMap();
		sessionMap.put(key, value);
		SessionStore.saveSessionMap(sessionMap);
	}
	
	private static Object getValue(Context context, String key){
		Map<String, Object> sessionMap =  SessionStore.getSessionMap();
		Object value = null;
		// A null map is treated like an empty one, so lookups return null.
		if(sessionMap!=null){
			value = sessionMap.get(key);
		}
		return value;
	}
	
	
	static int getState(Context context, int pid){
		int state = 0;
		Object value =  getValue(context, pid + "");
		if( value != null){
			// The cast relies on the bare pid key holding the Integer written by setState.
			state = (Integer) value;
		}
		return state;
		
	}
	
	static void clearState(Context context, int pid){
		// Removes the state, request and handler entries for this pid, so getState returns 0
		// afterwards.
		Map<String, Object> sessionMap =  SessionStore.getSessionMap();
		sessionMap.remove(pid + "");
		sessionMap.remove(pid + "_PayRequest");
		sessionMap.remove(pid + "_Handler");
		SessionStore.saveSessionMap(sessionMap);
	}
	
}
