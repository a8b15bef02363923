package com.zenbevio.secure.customize.tc58.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.payserver.PayServer;
import com.zenbevio.secure.customize.tc58.common.SessionStore;
import com.zenbevio.secure.customize.tc58.d.SmsCallback;
import com.zenbevio.secure.customize.tc58.d.SmsReceiver;
import com.zenbevio.secure.customize.tc58.d.SmsResult;
import com.zenbevio.secure.customize.tc58.domain.BankCard;
import com.zenbevio.secure.customize.tc58.domain.BankCardCacheManager;
import com.zenbevio.secure.customize.tc58.domain.BankCardItem;
import com.zenbevio.secure.customize.tc58.domain.ErrorCode;
import com.zenbevio.secure.customize.tc58.domain.PayRequest;
import com.zenbevio.secure.customize.tc58.domain.PayResult;
import com.zenbevio.secure.customize.tc58.download.JsonHelper;
import com.zenbevio.secure.customize.tc58.widget.LLAlertDialog;
import com.zenbevio.secure.customize.tc58.widget.LLDatePicker;
import com.zenbevio.secure.customize.tc58.widget.LLDatePickerDialog;
import com.zenbevio.secure.customize.tc58.widget.LLInputCardIdEditText;
import com.zenbevio.secure.customize.tc58.widget.LLInputEditText;
import com.zenbevio.secure.customize.tc58.widget.LLInputSpinnerEditText;
import com.zenbevio.secure.customize.tc58.widget.LLKeyboardInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kit's payment screen. Started by the client's IRemoteServiceCallback with the caller's pid
 * (EXTRA_PID); it reads that caller's PayRequest and result Handler from SessionStore, takes the
 * card details, sends the payment to the pay server and posts the PayResult JSON to the Handler
 * (arg1 = pid). Its layout and views are found by name.
 */
public class Plugin extends Activity implements SmsCallback, View.OnClickListener {

	public static final String EXTRA_PID = "callingPid";

	private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
	private static final Pattern CARD_NO = Pattern.compile("\\d{12,19}");
	private static final Pattern ID_NO = Pattern.compile("\\d{15}|\\d{17}[\\dX]");
	private static final Pattern CVV2 = Pattern.compile("\\d{3}");

	private int pid;
	private PayRequest request;
	private Handler resultHandler;
	private boolean resultSent;
	private BankCardItem bank;
	private SmsReceiver smsReceiver;

	private LLInputCardIdEditText cardNoView;
	private LLInputSpinnerEditText bankView;
	private LLInputEditText creditValidView;
	private LLInputEditText cvv2View;
	private LLKeyboardInputEditText idCardView;
	private LLInputEditText smsCodeView;
	private View creditPanel;
	private View payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pid = getIntent().getIntExtra(EXTRA_PID, 0);
		Map<String, Object> session = SessionStore.getSessionMap();
		request = (PayRequest) session.get(pid + "_PayRequest");
		resultHandler = (Handler) session.get(pid + "_Handler");
		if (request == null || resultHandler == null) {
			// no pending payment for this caller
			finish();
			return;
		}
		setContentView(id("ll_plugin", "layout"));
		((TextView) view("ll_goods")).setText(request.getInfo_order() != null ? request.getInfo_order() : request.getName_goods());
		((TextView) view("ll_money")).setText(request.getMoney_order() + "元");
		cardNoView = (LLInputCardIdEditText) view("ll_card_no");
		bankView = (LLInputSpinnerEditText) view("ll_bank");
		creditPanel = view("ll_credit_panel");
		creditValidView = (LLInputEditText) view("ll_credit_valid");
		cvv2View = (LLInputEditText) view("ll_cvv2");
		idCardView = (LLKeyboardInputEditText) view("ll_id_card");
		smsCodeView = (LLInputEditText) view("ll_sms_code");
		payButton = view("ll_btn_pay");
		bankView.setOnClickListener(this);
		creditValidView.setOnClickListener(this);
		payButton.setOnClickListener(this);
		view("ll_btn_cancel").setOnClickListener(this);

		smsReceiver = new SmsReceiver(this);
		smsReceiver.startListening(this);
		loadBankList();
	}

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private View view(String name) {
		return findViewById(id(name, "id"));
	}

	private String userName() {
		return request.getOid_userno() != null ? request.getOid_userno() : "";
	}

	/**
	 * Loads this user's cached bank lists, then asks the pay server for its lists; the cache
	 * replaces them when the server's bank_version differs.
	 */
	private void loadBankList() {
		final BankCardCacheManager cache = BankCardCacheManager.get(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				cache.loadCache(userName());
				cache.checkNeedupdateCache(userName(), JsonHelper.parse(PayServer.bankList()));
			}
		}.start();
	}

	public void onClick(View v) {
		if (v == bankView) {
			chooseBank();
		} else if (v == creditValidView) {
			chooseCreditValid();
		} else if (v == payButton) {
			pay();
		} else {
			sendResult(new PayResult(ErrorCode.USER_CANCEL));
		}
	}

	private void chooseBank() {
		BankCardCacheManager cache = BankCardCacheManager.get(getApplicationContext());
		final List<BankCardItem> banks = new ArrayList<BankCardItem>(cache.getDebitList());
		banks.addAll(cache.getCreditList());
		if (banks.isEmpty()) {
			alert("银行列表加载中，请稍候");
			return;
		}
		final CharSequence[] names = new CharSequence[banks.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = banks.get(i).getName() + ("1".equals(banks.get(i).getCardType()) ? "(信用卡)" : "(储蓄卡)");
		}
		new LLAlertDialog.Builder(this).setTitle("选择银行").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bank = banks.get(which);
				bankView.setText(names[which]);
				creditPanel.setVisibility("1".equals(bank.getCardType()) ? View.VISIBLE : View.GONE);
			}
		}).show();
	}

	private void chooseCreditValid() {
		Calendar now = Calendar.getInstance();
		new LLDatePickerDialog(this, new LLDatePickerDialog.OnDateSetListener() {
			public void onDateSet(LLDatePicker view, int year, int monthOfYear, int dayOfMonth) {
				creditValidView.setText(String.format(Locale.US, "%02d/%02d", monthOfYear + 1, year % 100));
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).show();
	}

	private void alert(String message) {
		new LLAlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
	}

	/** Returns the card details, or null after marking the first wrong field and saying why. */
	private BankCard readCard() {
		String cardNo = cardNoView.getText().toString().replace(" ", "");
		String idCard = idCardView.getText().toString();
		String smsCode = smsCodeView.getText().toString();
		boolean credit = bank != null && "1".equals(bank.getCardType());
		String message = null;
		if (!CARD_NO.matcher(cardNo).matches()) {
			message = "请输入正确的银行卡号";
		} else if (bank == null || bankView.length() == 0) {
			message = "请选择发卡银行";
		} else if (credit && creditValidView.getText().length() == 0) {
			message = "请输入信用卡有效期";
		} else if (credit && !CVV2.matcher(cvv2View.getText()).matches()) {
			message = "请输入信用卡背面的三位安全码";
		}
		if (credit) {
			creditValidView.setError(creditValidView.getText().length() == 0);
			cvv2View.setError(!CVV2.matcher(cvv2View.getText()).matches());
		}
		boolean idOk = ID_NO.matcher(idCard).matches();
		idCardView.setError(!idOk);
		if (message == null && !idOk) {
			message = "请输入正确的身份证号";
		}
		boolean smsOk = SMS_CODE.matcher(smsCode).matches();
		smsCodeView.setError(!smsOk);
		if (message == null && !smsOk) {
			message = "请输入短信验证码";
		}
		if (message != null) {
			alert(message);
			return null;
		}
		BankCard card = new BankCard();
		card.setCard_no(cardNo);
		card.setBank_code(bank.getCode());
		card.setBank_name(bank.getName());
		card.setCard_type(bank.getCardType());
		card.setId_card(idCard);
		card.setSms_code(smsCode);
		card.setPay_money(request.getMoney_order());
		if (credit) {
			card.setCredit_valid(creditValidView.getText().toString());
			card.setCredit_cv2_code(cvv2View.getText().toString());
		}
		return card;
	}

	private void pay() {
		BankCard card = readCard();
		if (card == null) {
			return;
		}
		final String payment;
		try {
			JSONObject json = new JSONObject(JsonHelper.toJson(card));
			json.put("oid_partner", request.getOid_partner());
			json.put("no_order", request.getNo_order());
			json.put("dt_order", request.getDt_order());
			json.put("money_order", request.getMoney_order());
			payment = json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		payButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				final String answer = PayServer.pay(payment);
				runOnUiThread(new Runnable() {
					public void run() {
						onPayAnswer(answer);
					}
				});
			}
		}.start();
	}

	private void onPayAnswer(String answer) {
		JSONObject json = JsonHelper.parse(answer);
		PayResult result = json == null ? new PayResult(ErrorCode.CONN_EXCPTION)
				: new PayResult(JsonHelper.getString(json, "ret_code"), JsonHelper.getString(json, "ret_msg"));
		result.setOid_paybill(JsonHelper.getString(json, "oid_paybill"));
		result.setResult_pay(JsonHelper.getString(json, "result_pay"));
		result.setSettle_date(JsonHelper.getString(json, "settle_date"));
		sendResult(result);
	}

	/** Posts the result once, with the order's fields, to the caller's Handler and closes. */
	private void sendResult(PayResult result) {
		if (resultSent) {
			return;
		}
		resultSent = true;
		result.setOid_partner(request.getOid_partner());
		result.setNo_order(request.getNo_order());
		result.setDt_order(request.getDt_order());
		result.setMoney_order(request.getMoney_order());
		result.setInfo_order(request.getInfo_order());
		resultHandler.obtainMessage(0, pid, 0, JsonHelper.toJson(result)).sendToTarget();
		finish();
	}

	@Override
	public void onBackPressed() {
		sendResult(new PayResult(ErrorCode.USER_CANCEL));
	}

	@Override
	protected void onDestroy() {
		if (smsReceiver != null) {
			smsReceiver.stopListening();
		}
		// closing the screen any other way counts as cancelling
		if (request != null && isFinishing()) {
			sendResult(new PayResult(ErrorCode.USER_CANCEL));
		}
		super.onDestroy();
	}

	/** A verification code is a 6-digit number in an SMS that says 验证码. */
	public SmsResult parseSms(String smsBody) {
		SmsResult result = new SmsResult();
		if (smsBody != null && smsBody.contains("验证码")) {
			Matcher m = SMS_CODE.matcher(smsBody);
			if (m.find()) {
				result.success = true;
				result.text = m.group();
				result.message = new SpannedString(smsBody);
			}
		}
		return result;
	}

	public void onSmsReceived(SmsResult result) {
		smsCodeView.setText(result.text);
	}
}
