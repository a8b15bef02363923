package ryc.phone580.cn.UIListenner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ryc.phone580.cn.R;

/**
 * Once the sliding menu has closed, shows the fragment in the main frame.
 */
public class OnToggleClosedListener implements SlidingMenu.OnClosedListener {
	FragmentTransaction transaction;
	Fragment fragment;

	public OnToggleClosedListener(FragmentTransaction transaction, Fragment fragment) {
		this.transaction = transaction;
		this.fragment = fragment;
	}

	@Override
	public void onClosed() {
		transaction.replace(R.id.menu_frame_main, fragment);
		transaction.commit();
	}
}
