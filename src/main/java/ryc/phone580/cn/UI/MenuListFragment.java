/*
 * Builds the sliding menu's side panel: a header showing the user's alias or a login label, and a
 * fixed list of menu entries. Each move to another screen sets an OnClosedListener on the
 * activity's SlidingMenu and then calls toggle(), so the step runs from the menu's onClosed
 * callback. User changes from LoginManager arrive through OnUserChange and are passed to
 * messageHandler, which updates the alias label. The click handlers cast getActivity() to
 * SlidingFragmentActivity, so the host activity must be one.
 */
package ryc.phone580.cn.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RecordActivity;
import ryc.phone580.cn.Adapter.LoginSucAdapter;
import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.Item.LoginSuccessedItem;
import ryc.phone580.cn.UIListenner.OnToggleClosedListener;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.UserChangeListenner;
import ryc.phone580.cn.login.UserInfo;

public class MenuListFragment extends Fragment implements UserChangeListenner {

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_successed, container, false);
		// Registers this fragment so LoginManager's user changes reach OnUserChange.
		LoginManager.GetInstance().addListennerList(this);
		populateMenu();
		bindHeader();
		return rootView;
	}

	List<LoginSuccessedItem> menuItems;
	TextView aliasText;

	private void bindHeader() {
		aliasText = (TextView) rootView.findViewById(R.id.action_bar_item);
		ImageView loginIcon=(ImageView)rootView.findViewById(R.id.login_icon);
		// A null or empty alias shows the literal "登录"; the click handlers below read this label
		// back to pick the screen to open.
		if (LoginManager.GetInstance().getUserInfo().getAliasName()!=null&&LoginManager.GetInstance().getUserInfo().getAliasName().length()>0) {
			aliasText.setText(LoginManager.GetInstance().getUserInfo().getAliasName());
		} else {
			aliasText.setText("登录");
		}
		loginIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The displayed text stands for the login state: "登录" opens UI_LoginPersonal, any
				// other text opens UI_PersonalInfo; an alias that is exactly "登录" also takes the
				// first branch.
				if (aliasText.getText().toString().equals("登录")) {
					((SlidingFragmentActivity) getActivity())
					.getSlidingMenu()
					.setOnClosedListener(
							new OnToggleClosedListener(getActivity()
									.getSupportFragmentManager()
									.beginTransaction(),
									new UI_LoginPersonal()));
					((SlidingFragmentActivity) getActivity()).toggle();

				}
				else {
					((SlidingFragmentActivity) getActivity())
							.getSlidingMenu()
							.setOnClosedListener(
									new OnToggleClosedListener(
											getActivity()
													.getSupportFragmentManager()
													.beginTransaction(),
											new UI_PersonalInfo()));
					((SlidingFragmentActivity) getActivity()).toggle();

				}
			}
		});
	
		aliasText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grows the label from 90% to full size around its centre over 200 ms; the same
				// branch as the login icon runs only in onAnimationEnd, so the screen changes
				// after the press effect.
				ScaleAnimation scaleAnimation=new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(200);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (aliasText.getText().toString().equals("登录")) {
							((SlidingFragmentActivity) getActivity())
							.getSlidingMenu()
							.setOnClosedListener(
									new OnToggleClosedListener(getActivity()
											.getSupportFragmentManager()
											.beginTransaction(),
											new UI_LoginPersonal()));
							((SlidingFragmentActivity) getActivity()).toggle();

						}
						else {
							((SlidingFragmentActivity) getActivity())
									.getSlidingMenu()
									.setOnClosedListener(
											new OnToggleClosedListener(
													getActivity()
															.getSupportFragmentManager()
															.beginTransaction(),
													new UI_PersonalInfo()));
							((SlidingFragmentActivity) getActivity()).toggle();

						}	

					}
				});
				v.startAnimation(scaleAnimation);
			}
		});
		ImageView mapImg = (ImageView) rootView.findViewById(R.id.action_bar_img2);
		// Only toggles the menu, without setting an OnClosedListener of its own.
		mapImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity) getActivity()).toggle();
			}
		});

	}

	/**
	 * Entries whose second argument is 0 carry icon -1 and each precedes a run of entries passed 1
	 * with a drawable; their positions, 0 to 10, are the ones itemClickListener switches on.
	 */
	private void populateMenu() {
		ListView menuListView = (ListView) rootView
				.findViewById(R.id.login_successed_listview);
		menuItems = new ArrayList<LoginSuccessedItem>();
		menuItems.add(new LoginSuccessedItem("下载应用", 0, -1));
		menuItems.add(new LoginSuccessedItem("应用首页", 1, R.drawable.first_page));
		menuItems.add(new LoginSuccessedItem("我的应用", 0, -1));
		menuItems.add(new LoginSuccessedItem("应用更新", 1, R.drawable.app_update));
		menuItems.add(new LoginSuccessedItem("管理工具", 0, -1));
		menuItems.add(new LoginSuccessedItem("备份还原", 1, R.drawable.backup));
		menuItems.add(new LoginSuccessedItem("文件管理", 1, R.drawable.backup));
		menuItems.add(new LoginSuccessedItem("设置", 0, -1));
		menuItems.add(new LoginSuccessedItem("检测版本", 1, R.drawable.update));
		menuItems.add(new LoginSuccessedItem("关于", 1, R.drawable.about2));
		menuItems.add(new LoginSuccessedItem("报表查询", 1, R.drawable.page));
		menuListView
				.setAdapter(new LoginSucAdapter(getActivity(), menuItems));
		menuListView.setOnItemClickListener(itemClickListener);
	}

	boolean switching = false;

	/**
	 * Built with the looper of the thread that creates the fragment, so OnUserChange may be called
	 * from any thread while aliasText is only touched on that looper's thread.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A what of 1 carries a UserInfo in obj and shows its alias as given, without
			// bindHeader's fallback to "登录", so an empty alias leaves the label empty.
			if (msg.what == 1) {
				UserInfo userInfo=(UserInfo)msg.obj;
				aliasText.setText(userInfo.getAliasName());
			} else {
				// Any other what value closes the menu if it is open and clears switching.
				if (((SlidingFragmentActivity) getActivity()).getSlidingMenu()
						.isMenuShowing())
					((SlidingFragmentActivity) getActivity()).toggle();
				switching = false;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index menuItems. 1 is "应用首页", 8 is "检测版本", 9 is "关于" and 10 is "报表查询". Adding or
			// reordering items shifts these positions; all other positions do nothing.
			switch (position) {
			// Each case installs its closed listener before toggle(), replacing any listener an
			// earlier click set, so only the latest choice runs when the menu closes.
			case 1:
				((SlidingFragmentActivity) getActivity()).getSlidingMenu()
						.setOnClosedListener(
								new OnToggleClosedListener(getActivity()
										.getSupportFragmentManager()
										.beginTransaction(),
										new SoftDownLoadFragment()));
				((SlidingFragmentActivity) getActivity()).toggle();
				break;
			case 8:
				((SlidingFragmentActivity) getActivity())
						.getSlidingMenu()
						.setOnClosedListener(
								new SlidingMenu.OnClosedListener() {

									@Override
									public void onClosed() {
										// getActivity() is read when onClosed fires, after the
										// menu has closed, not at the time of the click.
										Intent intent = new Intent(
												getActivity(), UI_Update.class);
										intent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getActivity().startActivity(
												intent);

									}
								});
				((SlidingFragmentActivity) getActivity()).toggle();
				break;
			case 9:
				((SlidingFragmentActivity) getActivity())
						.getSlidingMenu()
						.setOnClosedListener(
								new SlidingMenu.OnClosedListener() {

									@Override
									public void onClosed() {
										Intent intent = new Intent(
												getActivity(), UI_About.class);
										intent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getActivity().startActivity(
												intent);

									}
								});
				((SlidingFragmentActivity) getActivity()).toggle();
				break;
			// RecordActivity is handed to OnToggleClosedListener in the same slot where position 1
			// passes SoftDownLoadFragment.
			case 10:
				((SlidingFragmentActivity) getActivity()).getSlidingMenu()
						.setOnClosedListener(
								new OnToggleClosedListener(getActivity()
										.getSupportFragmentManager()
										.beginTransaction(),
										new RecordActivity()));
				((SlidingFragmentActivity) getActivity()).toggle();
				break;
			}
		}
	};

	@Override
	public void OnUserChange(UserInfo info) {
		// Posts instead of setting the label here, so the text changes on messageHandler's thread;
		// what 1 selects the alias branch there.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = info;
		messageHandler.sendMessage(msg);		
	}

}
