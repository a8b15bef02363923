/*
 * Lists the online software of one category, chosen by type, reading it from OnlineSoftManager's
 * cache when that holds entries and otherwise fetching it with a GetNetInfoThread. The fetch
 * reports to OnPostApp, which builds either the list with a footer and download adapter or a
 * failure view whose button calls Onscaled to fetch again. onActivityCreated shows rootView only
 * when a list is already in hand; otherwise OnPostApp shows the content later.
 */
package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.NewesrListviewAdapter_download;
import ryc.phone580.cn.Fragment.ProgressFragment;
import ryc.phone580.cn.MyThread.GetNetInfoThread;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.OnlineSoftManager;

public class ClassAppFragment extends ProgressFragment implements
		OnGetNetInfoListener,ScaleButtonListener {

	/**
	 * Only type goes into the saved bundle, so an instance rebuilt through the no-argument
	 * constructor gets its type back but keeps a null title.
	 */
	public ClassAppFragment(int type, String title) {

		this.type = type;
		this.title = title;
	}

	public ClassAppFragment() {

	}

	private String title;

	View rootView;
	ListView listView;
	ImageView moveIcon;
	private OnlineSoftList softList;
	private int type;
	View footView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads back the value onSaveInstanceState stores under the same "type" key; on first
		// creation the constructor's value stays.
		if (savedInstanceState != null) {

			type = savedInstanceState.getInt("type");
		}

		rootView = inflater.inflate(R.layout.main_fragment, null);
		InitView();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void InitView() {
		// An empty cached list counts as no data: softList keeps its earlier value, which on first
		// creation is null, so a fetch starts.
		if (OnlineSoftManager.getInstance().getClassOnlineSoftList(type)
				.getSoftList().size() != 0)
			softList = OnlineSoftManager.getInstance().getClassOnlineSoftList(
					type);

		if (softList == null) {
			// The result arrives through OnPostApp, so no list view is bound on this path.
			new GetNetInfoThread(getActivity(), this).execute(type);
		} else {
			listView = (ListView) rootView.findViewById(R.id.main_listview);
			moveIcon = (ImageView) rootView.findViewById(R.id.move_icon);
			// The footer is inflated once per view, since onDestroyView clears it with the list
			// that holds it.
			if (footView == null) {
				footView = LayoutInflater.from(getActivity()).inflate(
						R.layout.foot_view, null);
			} else
				listView.removeFooterView(footView);
			listView.addFooterView(footView);
			listView.setFooterDividersEnabled(true);
			NewesrListviewAdapter_download adapter_download = new NewesrListviewAdapter_download(
					softList, getActivity(), moveIcon,
					UI_ClassApp.class.getName(), title, "");

			adapter_download.Setfootview(footView);

			listView.setAdapter(adapter_download);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// While a fetch is still running softList is null and nothing is shown here.
		if (softList != null) {
			setContentShown(true);
			setContentView(rootView);
		}
	}

	@Override
	public void onDestroyView() {
		// The old list keeps the footer as its child, so a new view inflates its own.
		footView = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public void OnPostApp(OnlineSoftList softList, boolean success) {

		// The fetch can finish after the fragment has left its activity; with no activity the
		// result is dropped and nothing is inflated.
		if (getActivity() != null) {

			if (success == false) {

				rootView = LayoutInflater.from(getActivity()).inflate(
						R.layout.loading_failed, null);
				((Button_scale) rootView.findViewById(R.id.loading_failed_button)).SetListener(this);
				setContentShown(true);
				setContentView(rootView);
			}

			else {

				// A fresh layout replaces rootView each time, so a success after a failure swaps
				// the failure view for the list.
				rootView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_fragment, null);
				this.softList = softList;

				listView = (ListView) rootView.findViewById(R.id.main_listview);
				moveIcon = (ImageView) rootView.findViewById(R.id.move_icon);

				// If the layout has no main_listview, the list is stored but the content is never
				// shown.
				if (listView != null) {

					if (footView == null) {
						footView = LayoutInflater.from(getActivity()).inflate(
								R.layout.foot_view, null);
					} else
						listView.removeFooterView(footView);
					listView.addFooterView(footView);
					listView.setFooterDividersEnabled(true);
					NewesrListviewAdapter_download adapter_download = new NewesrListviewAdapter_download(
							this.softList, getActivity(), moveIcon,
							UI_ClassApp.class.getName(), title, "");

					adapter_download.Setfootview(footView);

					listView.setAdapter(adapter_download);

					setContentShown(true);
					setContentView(rootView);

				}

			}

		}

	}

	@Override
	public void OnPostPackage(OnlinePackageList packageList, boolean success) {

	}

	@Override
	public void Onscaled(View view) {
		// Hides the content before refetching; OnPostApp shows it again on either outcome.
		setContentShown(false);
		new GetNetInfoThread(getActivity(), this).execute(type);
	}

}
