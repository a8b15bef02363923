/*
 * Runs a registration screen. The user picks a province and then a city from single-choice
 * dialogs, enters an email-style account and a password, and registration then logs in with the
 * same credentials. Region lists and the register call run on worker threads. Each thread posts an
 * empty or arg1-tagged Message to one of the Handlers built in onCreateView, and those Handlers
 * dismiss the shared progress dialog, show dialogs and toasts, and switch fragments. The threads
 * and the UI share the region lists, name lists and selected indices. Choosing a province clears
 * the city data, so a city load always follows a province choice.
 */
package ryc.phone580.cn.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.login.CityModel;
import ryc.phone580.cn.Data.ProvincesModel;
import ryc.phone580.cn.login.Region;
import ryc.phone580.cn.Data.RegisteredModel;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UI.UI_LoginPersonal;
import ryc.phone580.cn.UI.UI_PersonalInfo;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.model.LoginResult;
import ryc.phone580.cn.tool.RegisteredUtil;

public class ArticleFragment extends SherlockFragment {

	/**
	 * Index into provinces set by the province dialog; -1 until the user picks one, and it is
	 * never reset afterwards.
	 */
	private int selectedProvinceIndex = -1;

	/**
	 * Index into cities, or -2 when no city is chosen; RegisterThread sends the city's region id
	 * only when this is 0 or more.
	 */
	private int selectedCityIndex = -2;

	/**
	 * Region records from the last province load; the loader thread replaces the whole list, so
	 * indices from the dialog line up with this list.
	 */
	private List<Region> provinces = new ArrayList<Region>();

	/**
	 * Region records for the currently chosen province, replaced by CityLoadThread and cleared
	 * whenever the province button is tapped.
	 */
	private List<Region> cities = new ArrayList<Region>();

	/**
	 * Display names appended in the same order as provinces, so a dialog position is also a
	 * provinces index; an empty list means not yet loaded.
	 */
	private List<String> provinceNames = new ArrayList<String>();

	/**
	 * Display names in cities order; an empty list makes the city button fetch again.
	 */
	private List<String> cityNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zhuce, container, false);

		haveAccountText = (TextView) v.findViewById(R.id.HaveNames);
		// Html.fromHtml renders the text underlined so it reads as a link.
		haveAccountText.setText(Html.fromHtml("<u>已有账号，立即登陆</u>"));
		// 设置监听器
		haveAccountText.setOnClickListener(new View.OnClickListener() {

			// Swaps the login fragment into the main frame, replacing this registration screen.
			@Override
			public void onClick(View v) {

				((SlidingFragmentActivity) getActivity())
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.menu_frame_main,
								new UI_LoginPersonal()).commit();

			}
		});

		provinceButton = (Button) v.findViewById(R.id.spinner1);
		cityButton = (Button) v.findViewById(R.id.spinner2);

		accountInput = (EditText) v.findViewById(R.id.RegisteredName);
		passwordInput = (EditText) v.findViewById(R.id.RegisteredPassword);
		errorText = (TextView) v.findViewById(R.id.registeredText);
		showPasswordCheck = (CheckBox) v.findViewById(R.id.chickbox);
		registerButton = (Button_scale) v.findViewById(R.id.RegisteredButton);

		setupActionBar();

		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked switches the field to a visible-password input type; unchecked restores
				// a text class with the password variation so characters are masked again.
				if (showPasswordCheck.isChecked()) {
					// 明文显示
					passwordInput
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 密文显示
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}
		});

		// One dialog shared by every loader and by registration; it is final so the anonymous
		// Handlers and listeners below can capture it.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		// Only closes the progress dialog; loader threads post to it before asking for the picker
		// dialog.
		dismissHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
			}
		};

		// arg1 0 means the server accepted the registration and obj holds the follow-up login
		// result, which can be null; arg1 1 means the server rejected it, and the toast uses
		// registerMessage, which RegisterThread stored before posting.
		registerResultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// The dialog is dismissed first, and the rest is skipped when the fragment is no
				// longer attached, since every later step needs the activity.
				if (getActivity() == null) {
					return;
				}
				if (msg.arg1 == 0) {
					if (msg.obj != null) {
						LoginResult result = (LoginResult) msg.obj;
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
						// The account now exists, so on login success the personal info screen is
						// shown; otherwise the login screen opens pre-filled with the entered
						// credentials.
						if (result.isIsSuc()) {
							((SlidingFragmentActivity) getActivity())
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.menu_frame_main,
											new UI_PersonalInfo())
									.commit();
							
							Toast.makeText(getActivity(), "注册成功！",
									Toast.LENGTH_LONG).show();
						} else {
							// 登录失败时把账号密码带到登录页
							UI_LoginPersonal loginFragment = new UI_LoginPersonal();
							Bundle args = new Bundle();
							args.putString("username", accountInput.getText().toString());
							args.putString("password", passwordInput.getText().toString());
							loginFragment.setArguments(args);
							((SlidingFragmentActivity) getActivity())
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.menu_frame_main,
											loginFragment)
									.commit();
							String error = "";
							// Maps the login error code to a message: 200 gives the
							// account-or-password text, -101 the no-network text, and any other
							// code the server-no-response text.
							if (result.getErrorCode() == 200) {
								error = "账号或密码错误!";
							} else if (result.getErrorCode() == -101) {
								error = "没有可用网络!";
							} else {
								error = "服务器没没有响应!";
							}
							Toast.makeText(getActivity(),
									"注册成功,登录失败！" + error, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(getActivity(), "注册失败！",
								Toast.LENGTH_LONG).show();
					}
				} else if (msg.arg1 == 1) {
					Toast.makeText(getActivity(), registerMessage,
							Toast.LENGTH_LONG).show();
				}
				// Clears the email-format hint shown by the register button, whatever the outcome.
				errorText.setVisibility(View.INVISIBLE);
			}
		};

		// Posted when a RegisteredUtil call returns null, for registration and for both region
		// loads.
		networkTimeoutHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}
		};

		showProvinceDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Builds the picker from the cached names at the moment the message is handled;
				// passing -1 means no item is preselected.
				final String[] names = provinceNameArray();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setSingleChoiceItems(names, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The button label changes to the chosen name, and the register
								// and city checks compare against that label.
								provinceButton.setText(names[which]);
								selectedProvinceIndex = which;
								Log.e("--------", selectedProvinceIndex + "");
								dialog.dismiss();
							}
						});
				alertDialogBuilder.create().show();
			}
		};

		showCityDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Same flow as the province picker, fed from cityNames.
				final String[] names = cityNameArray();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setSingleChoiceItems(names, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cityButton.setText(names[which]);
								selectedCityIndex = which;
								dialog.dismiss();
							}
						});
				alertDialogBuilder.create().show();
			}
		};

		// 省份按钮事件监听
		provinceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skips all work when isNetworkConnected reports no usable network.
				if (!isNetworkConnected(getActivity())) {
					Log.e("...........", !isNetworkConnected(getActivity())
							+ "");
					Toast.makeText(getActivity(), "未检测到网络",
							Toast.LENGTH_SHORT).show();
				} else {
					// 清理掉上一次的城市数据
					cities.clear();
					cityNames.clear();
					// Resets the label to the city placeholder and the index to -2, so
					// registration asks for a city again after the province changes.
					cityButton.setText("城市");
					selectedCityIndex = -2;

					// Provinces are fetched once per fragment instance; later taps reopen the
					// picker from the cached names.
					if (provinceNames.size() == 0) {

						progressDialog.setMessage("正在加载省份..");
						progressDialog.show();
						new ProvinceLoadThread().start();
					} else {
						Message msg = new Message();
						showProvinceDialogHandler.sendMessage(msg);
					}
				}

			}
		});

		// 城市按钮事件监听
		cityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "未检测到网络",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断是不是选择了省份
					if (provinceButton.getText().equals("省份")) {
						Toast.makeText(getActivity(), "请选择省份",
								Toast.LENGTH_LONG).show();
					} else {
						// The cache is empty after every province tap, so the first city tap for a
						// province always loads from the server.
						if (cityNames.size() == 0) {
							progressDialog.setMessage("正在加载城市..");
							progressDialog.show();
							new CityLoadThread().start();
						} else {
							Message msg = new Message();
							showCityDialogHandler.sendMessage(msg);
						}
					}
				}

			}
		});

		// 注册按钮事件监听
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard for both fields before any validation toast appears.
				imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

				if (!isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "未检测到网络",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断是不是选择了省份和城市
					if (provinceButton.getText().equals("省份")) {
						Toast.makeText(getActivity(), "请选择省份与城市",
								Toast.LENGTH_LONG).show();
					} else {
						// The two national channel entries may register without a city.
						if (cityButton.getText().equals("城市")
								&& !provinceButton.getText().equals("全国公司渠道")
								&& !provinceButton.getText().equals("全国个人渠道")) {
							Toast.makeText(getActivity(), "请选择城市",
									Toast.LENGTH_LONG).show();
						} else {
							// 判断账号是不是合法
							if (accountInput.getText().toString() != null
									&& !accountInput.getText().toString()
											.equals("")) {
								if (accountInput.getText().toString()
										.indexOf("@") != -1
										&& accountInput.getText().toString()
												.indexOf(".com") != -1) {
									// 判断密码是否合理
									if (passwordInput.getText().toString() == null
											|| passwordInput.getText()
													.toString().equals("")) {
										Toast.makeText(getActivity(), "请输入密码",
												Toast.LENGTH_LONG).show();
									} else {
										// Counts characters, so "12345" (5) is refused and
										// "123456" is accepted.
										if (passwordInput.getText().length() < 6) {
											Toast.makeText(getActivity(),
													"密码长度不够",
													Toast.LENGTH_LONG).show();
										} else {
											// 进行相关的注册验证，以及注册账号，注册增加模式对话框提示功能
											progressDialog.setMessage("注册中..");
											progressDialog.show();
											// The thread posts to registerResultHandler or
											// networkTimeoutHandler, and both of them dismiss the
											// dialog.
											new RegisterThread().start();
										}
									}
								} else {
									// Shows the inline error text, which registerResultHandler
									// hides again.
									errorText.setVisibility(View.VISIBLE);
									Toast.makeText(getActivity(), "请输入正确的邮箱格式",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(), "请输入账号",
										Toast.LENGTH_LONG).show();

							}
						}
					}
				}

			}
		});

		return v;
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether that network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Reads the input fields and selected indices on the worker thread. The account text is passed
	 * in three argument positions, and the region id comes from the city when selectedCityIndex is
	 * 0 or more, otherwise from the province.
	 */
	class RegisterThread extends Thread {
		@Override
		public void run() {
			RegisteredUtil reg = new RegisteredUtil();

			RegisteredModel model = reg.registeredResult(accountInput.getText()
					.toString(), accountInput.getText().toString(),
					passwordInput.getText().toString(), accountInput.getText()
							.toString(),
					// A national channel is registered without a city: its own region id is sent.
					selectedCityIndex >= 0 ? cities.get(selectedCityIndex).getRegionId()
							: provinces.get(selectedProvinceIndex).getRegionId(),
					"http://www.portal.example:8082/fbsapi/api/web/signup/submit?nocc=1&userType=SHQD_GR&registerFrom=FBSSJ_SYSTEM");

			// A null model is reported as a network timeout.
			if (model == null) {
				Message msg = new Message();
				networkTimeoutHandler.sendMessage(msg);
			} else {
				// 先保存提示信息，再通知界面显示
				registerMessage = model.getMessage();

				// The success flag is compared as the string "true". On success, login runs on
				// this same worker thread before the result is posted, so the progress dialog
				// covers both calls.
				if (model.getSuccess().equals("true")) {
					LoginResult result = LoginManager.GetInstance()
							.CommonLogin(accountInput.getText().toString(),
									passwordInput.getText().toString(),
									2000, true);
					Message msg = new Message();

					msg.arg1 = 0;
					msg.obj = result;
					registerResultHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					registerResultHandler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Fetches the top-level region list, stores it and appends its names. It then posts a dismiss
	 * and a show-picker message; both Handlers were created on the main thread and use its looper,
	 * so the dismiss is handled first.
	 */
	class ProvinceLoadThread extends Thread {
		@Override
		public void run() {
			RegisteredUtil reg = new RegisteredUtil();
			ProvincesModel models = reg.getProvincesResult("http://www.portal.example/fbsapi/api/web/region?pid=0");
			if (models != null) {
				provinces = models.getList();

				for (int i = 0; i < provinces.size(); i++) {
					provinceNames.add(provinces.get(i).getRegionName());
				}

				Message msg = new Message();
				dismissHandler.sendMessage(msg);

				Message msg2 = new Message();
				showProvinceDialogHandler.sendMessage(msg2);
			} else {
				Message msg = new Message();
				networkTimeoutHandler.sendMessage(msg);
			}
		}
	}

	class CityLoadThread extends Thread {
		@Override
		public void run() {
			RegisteredUtil reg = new RegisteredUtil();

			// Depends on selectedProvinceIndex being a valid index; the city button starts this
			// thread only after the province label has changed.
			String provinceId = provinces.get(selectedProvinceIndex)
					.getRegionId();
			Log.e("~~~~~~", provinceId + "");
			CityModel models = reg.getCityResult("http://www.portal.example/fbsapi/api/web/region?pid=" + provinceId);

			if (models != null) {
				// Replaces cities and appends names in the same order, so the picker's position
				// maps back into cities.
				cities = models.getList();

				for (int i = 0; i < cities.size(); i++) {
					cityNames.add(cities.get(i).getRegionName());
				}

				Message msg = new Message();
				dismissHandler.sendMessage(msg);

				Message msg2 = new Message();
				showCityDialogHandler.sendMessage(msg2);
			} else {
				// On failure the name cache stays empty, so the next city tap tries again.
				Message msg = new Message();
				networkTimeoutHandler.sendMessage(msg);
			}
		}
	}

	public String[] provinceNameArray() {
		int size = provinceNames.size();
		// Passing a correctly sized array makes toArray fill and return that array.
		return provinceNames.toArray(new String[size]);
	}

	public String[] cityNameArray() {
		int size = cityNames.size();
		return cityNames.toArray(new String[size]);
	}

	/**
	 * Installs the custom action bar view with a title. Its image toggles the sliding menu and
	 * hides the keyboard for both input fields.
	 */
	private void setupActionBar() {

		final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_item2);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 显示自定义view
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);// 设置标准模式
		ImageView image = (ImageView) actionBar.getCustomView().findViewById(
				R.id.action_bar_item2_img1);
		image.setImageResource(R.drawable.home_handler);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity) getActivity()).toggle();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			}
		});

		TextView logintext = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_bar_item2_text);
		logintext.setText("用户注册");

	}

	/**
	 * 已有账号文本
	 */
	private TextView haveAccountText;

	/**
	 * 省份选择按钮
	 */
	private Button provinceButton;

	/**
	 * 城市选择按钮
	 */
	private Button cityButton;

	/**
	 * 用户账号输入
	 */
	private EditText accountInput;

	/**
	 * 密码输入
	 */
	private EditText passwordInput;

	/**
	 * 错误信息
	 */
	private TextView errorText;

	/**
	 * 多选框(显示密码)
	 */
	private CheckBox showPasswordCheck;

	/**
	 * 注册按钮
	 * */
	private Button_scale registerButton;

	/**
	 * 注册信息
	 * */
	private String registerMessage;

	/**
	 * 窗口消失
	 */
	private Handler dismissHandler;

	/**
	 * 注册结果消息
	 */
	private Handler registerResultHandler;

	/**
	 * 网络超时
	 */
	private Handler networkTimeoutHandler;

	/**
	 * 显示省份对话框
	 */
	private Handler showProvinceDialogHandler;

	/**
	 * 显示城市对话框
	 */
	private Handler showCityDialogHandler;

}
