/*
 * Shows monthly report records in a sticky-header list, loaded through the ServiceManager
 * singleton. Each load runs as a ReportLoadTask: its background step calls ServiceManager by task
 * code and keeps the OpenResult in a shared field, and its post step turns that result into a
 * message code for the handler. On success the handler appends the built month items and chains
 * further earlier-year loads until a round limit or the earliest year is reached; on failure it
 * shows a tip with a retry path. The footer's load-more button and the no-data layout's retry
 * button start update and full reload tasks.
 */
package ryc.phone580.cn.Fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Adapter.MonthStickyAdapter;
import ryc.phone580.cn.Data.MonthReportItem;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.OpenResult;
import ryc.phone580.cn.model.ReportMonth;
import ryc.phone580.cn.model.ServiceManager;
import ryc.phone580.cn.stickylistheaders.StickyListHeadersListView;

public class MonthRecord_Fragment extends Fragment {


    /**
     * Successful results handled since the last task 1; the handler keeps fetching earlier years
     * while this is below 3.
     */
    private int loadRound;
    private List<MonthReportItem> items;
    /**
     * Cleared by loadLast once ServiceManager reports the earliest year; task 1 sets it again.
     */
    private boolean hasMore = true;
    /**
     * Set by a login or network failure and cleared by the next success; while set, loadLast does
     * nothing.
     */
    private boolean loadFailed = false;
    private View footerView;
    private View noDataLayout, loadingLayout;
    private Button loadMoreButton, retryButton;
    private TextView tipText, monthText;
    /**
     * Written in the background by fetchData and read on the main thread by showResult; a task
     * code fetchData doesn't know leaves the previous result here, and showResult acts on that.
     */
    private OpenResult result;
    private StickyListHeadersListView recordList;         //记录列表
    private MonthStickyAdapter recordAdapter;
    private String currentMonth;

    private View rootView;

    /**
     * Created with the fragment on the main thread, so messages run there; codes from showResult
     * are 2 success, 5 not logged in, 6 network unavailable or no data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The adapter's loading flag is cleared for every code, including failures.
            recordAdapter.setIsLoading(false);
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    //加载完成

                    loadFailed = false;
                    // Each success appends the manager's current month list, plus one item for its
                    // current month, to what the adapter already holds.
                    recordAdapter.addList(buildMonthItems(ServiceManager.GetInstance().getmReportMonthList(), ServiceManager.GetInstance().getmReportMonth()));

                    // Trace: task 1 succeeds with loadRound 0, so task 4 runs; rounds 1 and 2 do
                    // the same; at round 3 the chain stops, so at most one initial and three
                    // earlier-year loads run, fewer if the earliest year comes first.
                    if (loadRound < 3 && !ServiceManager.GetInstance().IsEarlyYear()) {
                        // 还需要加载
                        loadLast();
                    } else {
                        //三次后停止查询
                        if (recordAdapter.getmMonthList().size() <= 1) {
                            // One entry or none counts as no data, since a non-empty month list
                            // always adds the current-month item.
                            loadingLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            tipText.setVisibility(View.VISIBLE);

                        } else {


                            noDataLayout.setVisibility(View.GONE);
                            recordList.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            tipText.setVisibility(View.VISIBLE);
                        }

                    }
                    // Incremented after the check, so the check sees the count from before this
                    // result.
                    loadRound++;
                    break;
                }
                case 5: {
                    loadFailed = true;
                    //未登录
                    if (recordAdapter.getmMonthList().size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        recordList.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText("您还没登录!");
                        loadMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        // With nothing loaded, the no-data layout is shown; its retry button
                        // reloads from task 1.
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        monthText.setText("您还没登录！请登录后重试");
                    }

                    break;
                }
                case 6: {
                    loadFailed = true;
                    //无数据，或网络异常
                    if (recordAdapter.getmMonthList().size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        recordList.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText("网络异常！");
                        loadMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        monthText.setText("网络异常！请检查后重试");
                    }
                    break;
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<MonthReportItem>();
        currentMonth = ServiceManager.GetInstance().getmCurrMonth();
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.day_record_fragment, container, false);
        footerView = inflater.inflate(R.layout.footer_account, null);
        recordList = (StickyListHeadersListView) rootView.findViewById(R.id.ls_record_list);
        tipText = (TextView) footerView.findViewById(R.id.tv_remind);
        loadMoreButton = (Button) footerView.findViewById(R.id.bt_retry_load);
        loadMoreButton.setOnClickListener(clickListener);
        noDataLayout = rootView.findViewById(R.id.day_report_nodata_layout);
        loadingLayout = rootView.findViewById(R.id.day_report_loading_layout);
        monthText = (TextView) noDataLayout.findViewById(R.id.day_now_month);
        retryButton = (Button) noDataLayout.findViewById(R.id.day_report_retry_btu);
        retryButton.setOnClickListener(clickListener);
        // Starts in the loading state; the list appears only when the handler stops the load chain
        // or a failure finds records.
        loadingLayout.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
        // The task's result reaches the handler only after this method has returned on the main
        // thread, by which time recordAdapter is set.
        loadMyTask(1);
        recordAdapter = new MonthStickyAdapter(getActivity(), items, this);
        // The footer is added before setAdapter so it is part of the list from the start.
        recordList.addFooterView(footerView);
        recordList.setAdapter(recordAdapter);
        return rootView;
    }


    //加载任务：1 初始化，3 下一年，4 上一年，7 更新
    public void loadMyTask(int task) {
        // Each call makes a new AsyncTask, since one instance can run only once.
        new ReportLoadTask().execute(task);
    }


    //构建月报列表项
    private List<MonthReportItem> buildMonthItems(List<ReportMonth> monthList, ReportMonth currentMonth) {
        // Each record's year is the integer from the first four characters of its date; the extra
        // current-month item reuses the year of the last record, and an empty month list gives an
        // empty result with no current-month item.
        List<MonthReportItem> monthItems = new ArrayList<MonthReportItem>();
        String currentYear = "";
        if (monthList.size() >= 1) {
            int year = 0;
            for (ReportMonth item : monthList) {
                currentYear = item.getmDate().substring(0, 4);
                year = Integer.valueOf(currentYear);
                MonthReportItem mItem = new MonthReportItem(year, item);
                monthItems.add(mItem);
            }
            MonthReportItem mItem = new MonthReportItem(year, currentMonth);
            monthItems.add(mItem);
        }

        return monthItems;
    }


    //加载任务
    class ReportLoadTask extends AsyncTask<Integer, Object, String> {


        @Override
        protected String doInBackground(Integer... params) {
            // Runs off the main thread; only ServiceManager calls and field writes happen here,
            // and no views are touched.
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String s) {

            showResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchData(Integer... params) {
            int task = params[0];

            // Task codes: 4 earlier year, 1 initial load, 3 next year, 7 update; the returned
            // string is always "ok" and carries no status.
            if (task == 4) {
                result = ServiceManager.GetInstance().LastYear();
            } else if (task == 1) {
                // A fresh load resets the chain state before ServiceManager starts over.
                hasMore = true;
                loadRound = 0;
                result = ServiceManager.GetInstance().InitMonth();
            } else if (task == 3) {
                result = ServiceManager.GetInstance().NextYear();
            } else if (task == 7) {
                result = ServiceManager.GetInstance().UpdateMonth();
            }
            return "ok";

        }

        /**
         * The parameter shadows the result field, so the field is read through
         * MonthRecord_Fragment.this; a reason type not listed here sends no message, leaving the
         * loading state and layouts unchanged.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (MonthRecord_Fragment.this.result != null) {
                if (MonthRecord_Fragment.this.result.isSucess()) {
                    handler.sendEmptyMessage(2);
                } else if (MonthRecord_Fragment.this.result.getReasonType() == OpenResult.NETDISABLE) {
                    handler.sendEmptyMessage(6);
                } else if (MonthRecord_Fragment.this.result.getReasonType() == OpenResult.NO_USER_LOGINED) {
                    handler.sendEmptyMessage(5);
                } else if (MonthRecord_Fragment.this.result.getReasonType() == OpenResult.NODATA) {
                    handler.sendEmptyMessage(6);
                }
            }
        }
    }

    //事件监听器
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == loadMoreButton) {
                // The loading flag and tip show until the handler clears them on the task 7
                // result.
                recordAdapter.setIsLoading(true);
                tipText.setText("加载中...");
                loadMoreButton.setVisibility(View.GONE);
                loadMyTask(7);

            } else if (v == retryButton) {
                reload();
            }
        }

    };


    //刷新记录列表
    private void reload() {
        // The adapter is emptied first so the task 1 result doesn't append to old records.
        recordAdapter.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadMyTask(1);
    }

    //后台加载上一年数据
    public void loadLast() {
        //有更多数据，且没有发生过失败，才进行查询
        if (hasMore && !loadFailed) {
            // At the earliest year, the footer says there is no more data in red and stops further
            // earlier-year loads until task 1 resets hasMore.
            if (ServiceManager.GetInstance().IsEarlyYear()) {
                //没有更多的了
                loadMoreButton.setVisibility(View.GONE);
                tipText.setText("没有更多数据！");
                tipText.setTextColor(Color.RED);
                hasMore = false;
            } else {
                loadMyTask(4);
            }
        }
    }

}
