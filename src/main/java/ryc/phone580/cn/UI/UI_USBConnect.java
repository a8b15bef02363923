package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One page of the USB connection guide: how to turn on USB debugging on Android 2.3 (index 0),
 * 4.0 (1) or 4.2 and later (2).
 */
public class UI_USBConnect extends Fragment {

	private static final String[] GUIDES = {
			"Android 2.3\n\n1. 打开手机“设置”\n2. 进入“应用程序”→“开发”\n3. 勾选“USB调试”\n4. 用数据线连接电脑",
			"Android 4.0\n\n1. 打开手机“设置”\n2. 进入“开发人员选项”\n3. 打开开关并勾选“USB调试”\n4. 用数据线连接电脑",
			"Android 4.2\n\n1. 打开手机“设置”→“关于手机”\n2. 连续点击“版本号”七次，打开开发者选项\n3. 返回“设置”，进入“开发者选项”\n4. 勾选“USB调试”\n5. 用数据线连接电脑" };

	private int index;

	public UI_USBConnect(int index) {
		this.index = index;
	}

	public UI_USBConnect() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-argument constructor leaves index at 0, so it is restored from the saved state.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
		}
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		TextView guideText = new TextView(getActivity());
		guideText.setPadding(padding, padding, padding, padding);
		guideText.setTextSize(16);
		guideText.setText(GUIDES[index % GUIDES.length]);
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(guideText);
		return scrollView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}
}
