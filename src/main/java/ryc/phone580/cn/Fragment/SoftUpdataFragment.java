/*
 * Shows the installed apps that have updates. OptimizationManager builds the list on a background
 * thread, and updateHandler receives it on the handler's thread as message 333 for a non-empty
 * list or 222 for an empty one. While the list loads, ProgressFragment's progress state is shown;
 * the handler then shows either the list layout or the failure layout and installs rootView as the
 * content. The retry button reloads with getUpdateList(true), where the first load passes false. A
 * package-removed receiver, registered while the view exists, drops an uninstalled package from
 * the update list and reposts the result as 333.
 */
package ryc.phone580.cn.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.SoftupdateAdapter;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.OptimizationManager;

public class SoftUpdataFragment extends ProgressFragment implements
        ScaleButtonListener {
    ListView listView;
    ImageView moveIcon;
    SoftupdateAdapter adapter;
    /**
     * The adapter holds this same list from construction; the handler clears and refills it and
     * also passes the new list to the adapter.
     */
    List<FBSSoftInfo> updateList = new ArrayList<FBSSoftInfo>();
    View rootView;
    RelativeLayout updateListLayout;
    RelativeLayout updateFailLayout;
    TextView failedText;
    Button_scale retryButton;
    MyReceiver packageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent because it is not returned here: setContentView places it inside
        // the ProgressFragment view once a result arrives.
        rootView = inflater.inflate(R.layout.ryc_softupdate_fragment, null);

        moveIcon = (ImageView) rootView.findViewById(R.id.move_icon);
        listView = (ListView) rootView.findViewById(R.id.softupdatelistview);
        updateListLayout = (RelativeLayout) rootView.findViewById(R.id.ryc_update_list_rlay);
        updateFailLayout = (RelativeLayout) rootView.findViewById(R.id.ryc_update_fail_rlay);
        failedText = (TextView) rootView.findViewById(R.id.update_failed_text);
        retryButton = (Button_scale) rootView.findViewById(R.id.update_failed_button);

        retryButton.SetListener(this);

        adapter = new SoftupdateAdapter(getActivity(), updateList, moveIcon, "OptimizationFragment");
        listView.setAdapter(adapter);

        // Starts in the progress state until the handler receives 222 or 333.
        setContentShown(false);

        packageReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        SoftUpdataFragment.this.getActivity().registerReceiver(packageReceiver,
                filter);

        // Loads off the main thread with false; the retry path passes true.
        new Thread() {
            public void run() {
                List<FBSSoftInfo> updates = OptimizationManager
                        .getInstance().getUpdateList(false);
                if (updates.size() == 0 || updates == null) {
                    updateHandler.obtainMessage(222, updates).sendToTarget();
                } else {
                    updateHandler.obtainMessage(333, updates)
                            .sendToTarget();
                }
            }
        }.start();

        // Returns ProgressFragment's own view, which wraps the progress state and, later,
        // rootView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Registered with the view in onCreateView, so a new view registers it again.
        getActivity().unregisterReceiver(packageReceiver);
        super.onDestroyView();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the view changes below
     * run there and not on the loading threads.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 333) {
                // The cast requires the posted list to be an ArrayList at runtime; a List of
                // another type throws ClassCastException here.
                @SuppressWarnings("unchecked")
                ArrayList<FBSSoftInfo> list = (ArrayList<FBSSoftInfo>) msg.obj;

                updateList.clear();
                if (list != null) {
                    updateList.addAll(list);
                }
                if (adapter != null) {
                    if (list != null) {
                        adapter.setUpdateList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                updateListLayout.setVisibility(View.VISIBLE);
                updateFailLayout.setVisibility(View.GONE);
                setContentShown(true);
                setContentView(rootView);

            } else if (msg.what == 222) {
                updateListLayout.setVisibility(View.GONE);
                updateFailLayout.setVisibility(View.VISIBLE);
                setContentShown(true);
                setContentView(rootView);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The retry callback hides the content and shows progress again before reloading.
     */
    @Override
    public void Onscaled(View button) {
        setContentShown(false);

        new Thread() {
            public void run() {
                List<FBSSoftInfo> updates = OptimizationManager.getInstance().getUpdateList(true);
                if (updates.size() == 0 || updates == null) {
                    updateHandler.obtainMessage(222, updates).sendToTarget();
                } else {
                    updateHandler.obtainMessage(333, updates).sendToTarget();
                }
            }
        }.start();
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // getDataString gives a value such as "package:a.b", so removing the prefix passes
                // "a.b" to removeUpdateSoft.
                ArrayList<FBSSoftInfo> updates = OptimizationManager.getInstance().removeUpdateSoft(packageName.replace("package:", ""));
                // Always posted as 333, so the list layout is shown even when the returned list is
                // empty.
                updateHandler.obtainMessage(333, updates).sendToTarget();
            }
        }
    }

}
