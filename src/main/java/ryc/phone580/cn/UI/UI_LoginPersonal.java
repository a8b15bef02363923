package ryc.phone580.cn.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Fragment.ArticleFragment;
import ryc.phone580.cn.Item.LoginItem1;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.OnSelectedIDListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.LoginPrivious;
import ryc.phone580.cn.login.UserInfo;
import ryc.phone580.cn.model.LoginResult;

/**
 * Login page of the sliding-menu screen: account (with a drop-down of stored users), optional
 * staff account and password. A common login is made without a staff account, a staff login with
 * one. On success the page is replaced by UI_PersonalInfo. Arguments "username" and "password"
 * fill the fields.
 */
public class UI_LoginPersonal extends SherlockFragment implements OnSelectedIDListener, ScaleButtonListener {

	LoginItem1 accountInput;
	EditText staffInput;
	EditText passwordInput;
	ImageView rememberImage;
	boolean remember = true;
	ProgressDialog progressDialog;

	/**
	 * Gets the LoginResult of the login thread.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.dismiss();
			if (getActivity() == null)
				return;
			LoginResult result = (LoginResult) msg.obj;
			if (result.isIsSuc()) {
				Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
				showFragment(new UI_PersonalInfo());
			} else {
				String error;
				if (result.getErrorCode() == 200) {
					error = "账号或密码错误!";
				} else if (result.getErrorCode() == -101) {
					error = "没有可用网络!";
				} else {
					error = "服务器没有响应!";
				}
				Toast.makeText(getActivity(), "登录失败！" + error, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_personal, container, false);
		accountInput = (LoginItem1) v.findViewById(R.id.login_personal_account);
		staffInput = (EditText) v.findViewById(R.id.login_personal_staff);
		passwordInput = (EditText) v.findViewById(R.id.login_personal_password);
		rememberImage = (ImageView) v.findViewById(R.id.login_personal_remember);
		Button_scale loginButton = (Button_scale) v.findViewById(R.id.login_personal_button);
		TextView registerText = (TextView) v.findViewById(R.id.login_personal_register);

		setupActionBar();
		accountInput.SetListener(this);
		loginButton.SetListener(this);
		if (getArguments() != null) {
			if (getArguments().getString("username") != null)
				accountInput.SetInputText(getArguments().getString("username"));
			if (getArguments().getString("password") != null)
				passwordInput.setText(getArguments().getString("password"));
		}
		rememberImage.setImageResource(R.drawable.login_remember_password2);
		rememberImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remember = !remember;
				rememberImage.setImageResource(remember ? R.drawable.login_remember_password2
						: R.drawable.login_remember_password1);
			}
		});
		registerText.setText(Html.fromHtml("<u>没有账号，立即注册</u>"));
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				showFragment(new ArticleFragment());
			}
		});
		return v;
	}

	/**
	 * The login button.
	 */
	@Override
	public void Onscaled(View view) {
		final String userName = accountInput.getInputText().trim();
		final String staffName = staffInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (userName.length() == 0 || password.length() == 0) {
			Toast.makeText(getActivity(), "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		hideInput();
		progressDialog = ProgressDialog.show(getActivity(), null, "正在登录...");
		final boolean rememberPW = remember;
		// The login request blocks, so it runs off the UI thread.
		new Thread() {
			@Override
			public void run() {
				LoginResult result;
				if (staffName.length() == 0)
					result = LoginManager.GetInstance().CommonLogin(userName, password, 5000, rememberPW);
				else
					result = LoginManager.GetInstance().StaffLogin(userName, staffName, password, 5000, rememberPW);
				Message msg = new Message();
				msg.obj = result;
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A user picked from the drop-down: fills in its password when it was remembered.
	 */
	@Override
	public void OnSelected(String id) {
		for (UserInfo user : LoginPrivious.Getinstence().getOtherUsers()) {
			if (id != null && id.equals(user.getUserId())) {
				passwordInput.setText(user.getPassword() == null ? "" : user.getPassword());
				break;
			}
		}
	}

	private void showFragment(android.support.v4.app.Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_main, fragment).commit();
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
	}

	private void setupActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_item2);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ImageView image = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item2_img1);
		image.setImageResource(R.drawable.home_handler);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				((SlidingFragmentActivity) getActivity()).toggle();
			}
		});
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item2_text);
		text.setText("用户登录");
	}
}
