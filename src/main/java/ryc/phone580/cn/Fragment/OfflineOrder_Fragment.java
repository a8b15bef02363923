/*
 * Shows a list of offline order records from the ServiceManager singleton, with a loading panel, a
 * no-data panel with a retry button, and a pull-to-refresh wrapper around the list. Every load
 * goes through loadOrders, whether it starts at view creation, from the retry button or from a
 * pull gesture. loadOrders asks ServiceManager for data and posts message 1 on success, or 0
 * otherwise, to a Handler. The Handler then picks which panels are visible, tells the adapter to
 * redraw and, one second later, closes the refresh header.
 */
package ryc.phone580.cn.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Adapter.OrderFragmentAdapter;
import ryc.phone580.cn.Data.OfflineOrder;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UI_Unit.PullToRefreshView;
import ryc.phone580.cn.model.ServiceManager;

public class OfflineOrder_Fragment extends Fragment implements
        PullToRefreshView.OnHeaderRefreshListener {
    private View rootView;
    private ListView listView;
    private List<OfflineOrder> orders;
    private OrderFragmentAdapter adapter;
    private View loadingLayout;
    private Handler handler;
    private View noDataLayout;
    private Button retryButton;
    private TextView nowMonthText;
    private PullToRefreshView pullToRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orders = new ArrayList<OfflineOrder>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built over the list returned here; later loads refresh the screen through
        // notifyDataSetChanged instead of creating a new adapter.
        orders = ServiceManager.GetInstance().getmOfflineReportDay();
        adapter = new OrderFragmentAdapter(getActivity(), orders);

        rootView = inflater.inflate(R.layout.offline_order_fragment, container, false);
        loadingLayout = rootView.findViewById(R.id.offline_order_loading_layout);
        listView = (ListView) rootView.findViewById(R.id.ls_order_list);
        // Loading is visible from the start because loadOrders is called before this method
        // returns, and its result is only handled later through the Handler.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout = rootView.findViewById(R.id.offline_order_nodata_layout);
        retryButton = (Button) noDataLayout.findViewById(R.id.day_report_retry_btu);

        pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.offline_pull2refresh);
        nowMonthText = (TextView) noDataLayout.findViewById(R.id.day_now_month);

        pullToRefreshView.setOnHeaderRefreshListener(this);

        View footerView = inflater.inflate(R.layout.account_order_footer, null);
        View headerView = inflater.inflate(R.layout.account_order_header, null);
        // Retry resets the panels the same way as a pull gesture, so loading shows until the
        // Handler message is processed.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                loadOrders();
            }
        });
        // Header and footer are added as non-selectable rows and before setAdapter, the order
        // ListView required on older platform versions.
        listView.addFooterView(footerView, null, false);
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        // Created on the thread running onCreateView, so messages are handled on that thread's
        // looper after this method returns; what 0 follows a failed ServiceManager call, 1 a
        // successful one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        pullToRefreshView.setVisibility(View.GONE);
                        // Only the failure case replaces the no-data text; an empty successful
                        // load keeps whatever text the layout already shows.
                        nowMonthText.setText("没有发现数据，请检测后重试！");
                        adapter.notifyDataSetChanged();

                        break;

                    case 1:
                        // A successful load can still be empty, and then the no-data panel is
                        // shown instead of the list.
                        if (orders.size() <= 0) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            pullToRefreshView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            pullToRefreshView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                        loadingLayout.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                // Runs after every message, so the pull-to-refresh header is closed one second
                // later even when the load failed.
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.onHeaderRefreshComplete();
                    }
                }, 1000);
            }

        };
        // Must come after the Handler is assigned, since loadOrders sends to handler and would
        // otherwise hit a null field.
        loadOrders();
        return rootView;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Shows loading and hides the no-data panel before reloading, matching the retry button.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadOrders();
    }

    private void loadOrders() {
        // Called before querying ServiceManager, so the adapter is cleared first even when the
        // load fails.
        adapter.cleanList();
        if (ServiceManager.GetInstance().OfflineOlder()) {
            orders = ServiceManager.GetInstance().getmOfflineReportDay();
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

}
