package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Item.PersonalItem1;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.UserInfo;

/**
 * Personal page of the sliding-menu screen: the logged-in user's account and name, staff account
 * and name, mobile and e-mail; its button opens the login page to log in as someone else.
 */
public class UI_PersonalInfo extends SherlockFragment implements ScaleButtonListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_info, container, false);
		setupActionBar();
		UserInfo user = LoginManager.GetInstance().getUserInfo();
		((PersonalItem1) v.findViewById(R.id.personal_info_account)).SetText(
				text(user.getUserName()) + "/" + text(user.getAliasName()));
		((PersonalItem1) v.findViewById(R.id.personal_info_staff)).SetText(user.getmSattfUser() == null
				? text(null) : user.getmSattfUser() + "/" + text(user.getmSattfName()));
		((PersonalItem1) v.findViewById(R.id.personal_info_mobile)).SetText(text(user.getMoblie()));
		((PersonalItem1) v.findViewById(R.id.personal_info_email)).SetText(text(user.getEmail()));
		((Button_scale) v.findViewById(R.id.personal_info_switch)).SetListener(this);
		return v;
	}

	private static String text(String value) {
		return value == null || value.length() == 0 ? "无" : value;
	}

	/**
	 * The switch-account button.
	 */
	@Override
	public void Onscaled(View view) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_main, new UI_LoginPersonal()).commit();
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
				((SlidingFragmentActivity) getActivity()).toggle();
			}
		});
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item2_text);
		text.setText("个人信息");
	}
}
