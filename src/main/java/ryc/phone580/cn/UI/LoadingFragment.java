/*
 * Shows the loading_failed layout as the fragment's whole view, inflated without a parent and with
 * no listeners or data bound to it.
 */
package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import ryc.phone580.cn.R;

public class LoadingFragment extends SherlockFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.loading_failed, null);
		
		return rootView;
	}
}
