/*
 * Lists DownloadTaskManager's current download tasks, or when there are none shows an empty panel
 * whose button logs a click and opens SoftDownLoadFragment full screen in RYCMainActivity.
 * onCreateView and setDataChanged run the same check: with at least one task they build a new
 * DownloadListAdapter over the task map and give it the list and both panels. The activity stored
 * in onAttach is used for inflation, for the click log and as the adapter's context.
 */
package ryc.phone580.cn.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.DownloadListAdapter;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class UIDownLoadListFragment extends Fragment{
	
	/**
	 * Set in onAttach, which runs before onCreateView, so inflation can use it.
	 */
	private Activity activity;

    private ListView listView;
    DownloadListAdapter adapter;
    View listContainer;
    View progressView;
    TextView titleText;
    Map<String,FBSSoftInfo> taskMap;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflated with no parent from the stored activity rather than with the container passed
        // in.
        View view = LayoutInflater.from(activity).inflate(R.layout.download_list, null);
        
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(R.string.buttom_wall);
        
        listContainer = view.findViewById(R.id.download_list_container);
        progressView = view.findViewById(R.id.download_list_progress);
        listView = (ListView) listContainer.findViewById(R.id.download_list);
        // The button sits inside the empty panel, so it can only be pressed while there are no
        // tasks.
        View downloadButton = progressView.findViewById(R.id.download_list_button);
        ((Button_scale)downloadButton).SetListener(new ScaleButtonListener() {
			
			@Override
			public void Onscaled(View button) {
				FileRemember.Remember(activity, new clickRemember(-1, "下载列表", "立即下载"));
				((RYCMainActivity) getActivity())
				.showFullScreenFragment(SoftDownLoadFragment.TAG, "");
			}
		});
        
		// The panels switch on the manager's task map: one or more tasks show the list, and zero
		// shows the empty panel.
		if (DownloadTaskManager.getInstance().getTaskMap().size() > 0) {
			listContainer.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
            taskMap = DownloadTaskManager.getInstance().getTaskMap();
            // The adapter receives the task map from the manager along with the list and both
            // panels.
            adapter = new DownloadListAdapter(taskMap, activity,
                    listView,  titleText,listContainer,progressView);
            listView.setAdapter(adapter);
		} else {
			progressView.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}

        return view;
	}
	
	@Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Uses the views set in onCreateView, so it must be called only after the view exists; it
	 * builds a new adapter each time rather than updating the current one.
	 */
	public void setDataChanged() {
		if (DownloadTaskManager.getInstance().getTaskMap().size() > 0) {
			listContainer.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
            taskMap = DownloadTaskManager.getInstance().getTaskMap();
            adapter = new DownloadListAdapter(taskMap, activity,
                    listView,  titleText,listContainer,progressView);
            listView.setAdapter(adapter);
		} else {
			progressView.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}
}
