/*
 * Base fragment for screens that return to a parent: setParentFragmentTag records the parent's
 * tag, and goBack asks the hosting RYCMainActivity to show that fragment, passing the tag as both
 * arguments.
 */
package ryc.phone580.cn.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ryc.phone580.cn.RYCMainActivity;

public class BaseFragment extends Fragment {

	/**
	 * Empty until a caller sets it, so goBack before that passes empty tags.
	 */
	protected String parentFragmentTag="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setParentFragmentTag(String tag) {
		this.parentFragmentTag = tag;
	}

	public void goBack() {
		((RYCMainActivity) getActivity()).showFullScreenFragment(
				parentFragmentTag, parentFragmentTag);
	}

}
