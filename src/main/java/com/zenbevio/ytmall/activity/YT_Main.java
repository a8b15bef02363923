package com.zenbevio.ytmall.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbevio.secure.customize.qihoo.IPayService;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;
import com.zenbevio.secure.customize.tc58.activity.Plugin;
import com.zenbevio.secure.customize.tc58.domain.BankSpinnerItem;
import com.zenbevio.secure.customize.tc58.service.PayService;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Top-up screen, the payment kit's client: the user enters a phone number and picks an amount,
 * the order is paid through the kit's PayService, and the result's code and message are shown.
 * Its layout, views and merchant settings are found by name.
 */
public class YT_Main extends Activity {

	private EditText phoneView;
	private Spinner amountView;
	private Button payButton;
	private TextView resultView;
	private IPayService payService;

	/** Opens the kit's payment screen for the pay call of callingPid. */
	private final IRemoteServiceCallback callback = new IRemoteServiceCallback.Stub() {
		@Override
		public void startActivity(String packageName, String className, int callingPid, Bundle extras) {
			final Intent intent = new Intent();
			intent.setClassName(packageName, className);
			intent.putExtra(Plugin.EXTRA_PID, callingPid);
			if (extras != null) {
				intent.putExtras(extras);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					YT_Main.this.startActivity(intent);
				}
			});
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			payService = IPayService.Stub.asInterface(binder);
			try {
				payService.registerCallback(callback);
				payButton.setEnabled(true);
			} catch (RemoteException e) {
				payService = null;
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			payService = null;
			payButton.setEnabled(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id("yt_main", "layout"));
		phoneView = (EditText) findViewById(id("yt_phone", "id"));
		amountView = (Spinner) findViewById(id("yt_amount", "id"));
		payButton = (Button) findViewById(id("yt_pay", "id"));
		resultView = (TextView) findViewById(id("yt_result", "id"));

		ArrayAdapter<BankSpinnerItem> amounts = new ArrayAdapter<BankSpinnerItem>(this,
				android.R.layout.simple_spinner_item);
		amounts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int amount : new int[] { 10, 30, 50, 100 }) {
			amounts.add(new BankSpinnerItem(String.valueOf(amount), amount + "元", null, amount + ".00"));
		}
		amountView.setAdapter(amounts);

		payButton.setEnabled(false);
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
		bindService(new Intent(this, PayService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private void pay() {
		String phone = phoneView.getText().toString().trim();
		if (phone.length() == 0) {
			phoneView.setError("请输入充值号码");
			return;
		}
		final String request = buildRequest(phone, (BankSpinnerItem) amountView.getSelectedItem());
		final IPayService service = payService;
		payButton.setEnabled(false);
		resultView.setText("支付中…");
		// pay blocks until the payment screen has finished
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = service.pay(request);
				} catch (RemoteException e) {
					result = null;
				}
				final String shown = result;
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(shown);
					}
				});
			}
		}.start();
	}

	/** The merchant's pay request; sign is the MD5 of the sorted key=value pairs. */
	private String buildRequest(String phone, BankSpinnerItem amount) {
		String dtOrder = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oid_partner", getString(id("yt_oid_partner", "string")));
		params.put("busi_partner", getString(id("yt_busi_partner", "string")));
		params.put("notify_url", getString(id("yt_notify_url", "string")));
		params.put("no_order", "YT" + dtOrder + String.format(Locale.US, "%03d", System.currentTimeMillis() % 1000));
		params.put("dt_order", dtOrder);
		params.put("money_order", amount.getPrice());
		params.put("name_goods", phone);
		params.put("info_order", "话费充值" + amount.getValue());
		params.put("oid_userno", phone);
		params.put("sign_type", "MD5");
		StringBuilder signed = new StringBuilder();
		for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext();) {
			String key = keys.next();
			signed.append(key).append('=').append(params.get(key)).append(keys.hasNext() ? "&" : "");
		}
		JSONObject json = new JSONObject(params);
		try {
			json.put("sign", DigestUtils.md5Hex(signed.toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private void showResult(String result) {
		payButton.setEnabled(payService != null);
		try {
			JSONObject json = new JSONObject(result);
			resultView.setText(json.optString("ret_code") + " " + json.optString("ret_msg"));
		} catch (Exception e) {
			resultView.setText("支付服务连接失败");
		}
	}

	@Override
	protected void onDestroy() {
		if (payService != null) {
			try {
				payService.unregisterCallback(callback);
			} catch (RemoteException e) {
			}
		}
		unbindService(connection);
		super.onDestroy();
	}
}
