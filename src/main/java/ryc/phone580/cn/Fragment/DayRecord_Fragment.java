/*
 * Shows a day-report list that grows backwards one month at a time. loadMyTask runs a
 * ServiceManager call on a background thread, stores the OpenResult in lastResult and posts a
 * message code to handler. On success, handler uses buildItems to turn the month's data into list
 * items and appends them to the adapter; on failure it switches between the loading view, the
 * no-data view and the footer retry. The first load chains into three more previous-month loads
 * before the list is shown, and loadLast and the two retry buttons start later loads. The fields
 * loading, hasMore and loadedPageCount gate that paging and are written from both the UI thread
 * and the background request.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.DayStickyAdapter;
import ryc.phone580.cn.Data.DayReportItem;
import ryc.phone580.cn.model.OpenResult;
import ryc.phone580.cn.model.ReportDay;
import ryc.phone580.cn.model.ServiceManager;
import ryc.phone580.cn.stickylistheaders.StickyListHeadersListView;

public class DayRecord_Fragment extends Fragment {
    private View rootView;
    private View footerView;
    private View nodataLayout;
    private View loadingLayout;


    private Button nodataRetryButton;//重新加载
    private Button footerRetryButton;

    private TextView showRemindText;
    private TextView footerTipText;
    private TextView nodataMonthText;

    private ImageView listLine;


    private StickyListHeadersListView listView;
    /**
     * Written by the background request and read in onPostExecute; it keeps the previous result
     * when a task type matches no branch.
     */
    private OpenResult lastResult;//状态变量
    private String currentMonth;//当前月份

    private List<DayReportItem> dayItems;//显示的列表
    private DayStickyAdapter adapter;

    /**
     * Counts successful pages since the last type-1 load; the handler keeps asking for the
     * previous month while this is below 3.
     */
    private int loadedPageCount;
    /**
     * Set true only by a failure message and false only by a success, so after a failure loadLast
     * stays idle until a retry succeeds.
     */
    private boolean loading = false;
    /**
     * Reset by a type-1 load and cleared once loadLast reaches the January stop.
     */
    private boolean hasMore = true;

    //消息处理器,根据加载结果更新界面
    private Handler handler = new Handler() {
        // Any message first clears the adapter's loading flag, because each one ends a request.
        public void handleMessage(Message msg) {
            adapter.setIsLoading(false);
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // 加载成功
                    loading = false;
                    // Read before the next month's load below refills ServiceManager's lists.
                    List<DayReportItem> page = buildItems(ServiceManager.GetInstance()
                            .getmReportDayList(), ServiceManager.GetInstance()
                            .getmReportDay());
                    // The count is read before it is incremented below, so after a type-1 load the
                    // first three successes each start a type-4 load and only the fourth shows the
                    // list.
                    if (loadedPageCount < 3) {
                        loadMyTask(4);
                    } else if (adapter.getmDayList().size() <= 1) {              // 没有数据
                        loadingLayout.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.VISIBLE);
                        showRemindText.setVisibility(View.VISIBLE);

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.GONE);
                        showRemindText.setVisibility(View.VISIBLE);


                        listView.setVisibility(View.VISIBLE);
                        listLine.setVisibility(View.VISIBLE);

                        footerRetryButton.setVisibility(View.GONE);
                        footerTipText.setText("加载中...");
                    }

                    // Incremented only on success; the adapter gets the page after the visibility
                    // checks above.
                    loadedPageCount = loadedPageCount + 1;
                    adapter.addList(page);
                    break;

                case 6: // 加载失败，网络不可用或没有数据
                    // Blocks loadLast until a retry succeeds; with items already shown the error
                    // goes to the footer with a retry button, otherwise to the full no-data view.
                    loading = true;
                    if (adapter.getmDayList().size() > 0) {
                        nodataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listLine.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        showRemindText.setVisibility(View.VISIBLE);
                        footerTipText.setText("加载失败!");
                        footerRetryButton.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.VISIBLE);
                        showRemindText.setVisibility(View.GONE);
                        nodataMonthText.setText("网络异常！请检查后刷新重试！");
                    }
                    break;

                case 5: // 未登录
                    // Handled like the failure case, but the empty-list message asks the user to
                    // log in.
                    loading = true;
                    if (adapter.getmDayList().size() > 0) {
                        nodataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listLine.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        showRemindText.setVisibility(View.VISIBLE);
                        footerTipText.setText("加载失败!");
                        footerRetryButton.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.VISIBLE);
                        showRemindText.setVisibility(View.GONE);
                        nodataMonthText.setText("您还没登录！请登录后重试！");
                    }

                    break;

            }
        }

        ;
    };

    /**
     * Turns one month's response into items tagged with a yyyyMM number. With days returned, every
     * day gets its own number and reportDay is appended after them; with none, a single
     * zero-install placeholder is made for the month before the last listed item, or for the
     * current month when nothing is listed.
     */
    private List<DayReportItem> buildItems(List<ReportDay> reportDayList,
                                           ReportDay reportDay) {
        List<DayReportItem> list = new ArrayList<DayReportItem>();
        ReportDay emptyDay = new ReportDay();
        int number = 0;
        if (reportDayList.size() >= 1) {
            for (ReportDay rep : reportDayList) {

                // Assumes each date starts yyyy-MM: characters 0-3 are the year and 5-6 the month,
                // so 2015-04-xx gives 201504.
                String mYear = rep.getmDate().substring(0, 4);
                String mMonth = rep.getmDate().substring(5, 7);
                number = Integer.valueOf(mYear + mMonth);

                list.add(new DayReportItem(number, rep));
            }
            // number now holds the last day's yyyyMM, so this check and the appended reportDay use
            // that day's month.
            int month = number % 100;
            // 月份为2月时，在后台检查 isEaelyYear
            if(month==2){
                int mYear = number/100;
                Calendar cal = Calendar.getInstance();
                cal.set(mYear, month, 5); // 直接设置年份及月份
                final Date time = cal.getTime();
                // The check runs off the UI thread; time is final so the Runnable can capture it.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceManager.GetInstance().isEaelyYear(time);
                    }
                });
            }
            // reportDay goes last and shares the month number of the last day.
            list.add(new DayReportItem(number, reportDay));
        } else {

            if (adapter.getmDayList().size() > 0) {
                // 列表最后一条数据，编号格式如：201504
                DayReportItem lastItem = adapter.getmDayList()
                        .get((adapter.getmDayList().size() - 1));
                // 取出YYYY,mm
                int lastNumber = lastItem.getNumber();
                int currentYear = lastNumber / 100;
                int currentMonth = lastNumber % 100;

                // Steps back one month: 201504 gives 201503 and the date 2015-3, with the month
                // not zero-padded.
                if (currentMonth > 1) {
                    number = lastNumber - 1;
                    int month = currentMonth - 1;
                    emptyDay.setmDate(currentYear + "-" + month);
                    emptyDay.setmSuccessInstall("0");
                    emptyDay.setmFirstInstall("0");
                } else {
                    int mYear = (currentYear) - 1;
                    number = 12 + mYear * 100;
                    emptyDay.setmDate(mYear + "-12");
                    emptyDay.setmSuccessInstall("0");
                    emptyDay.setmFirstInstall("0");
                }
                int newMonth = number % 100;
                if (newMonth == 2) {// 月份为2月时，在后台检查 isEaelyYear
                    Calendar cal = Calendar.getInstance();
                    cal.set(number / 100, newMonth, 5);
                    final Date time = cal.getTime();
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ServiceManager.GetInstance().isEaelyYear(time);
                                }
                            });
                }

            } else {// 第一次加载DayReport
                // Nothing is listed yet, so the placeholder is for the current month, e.g. 201504
                // gives the date 2015-4.
                Date date = new Date();// 取时间
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                number = Integer.valueOf(dateFormat.format(date));
                emptyDay.setmDate(number / 100 + "-" + number % 100);
                emptyDay.setmSuccessInstall("0");
                emptyDay.setmFirstInstall("0");

                int month = number % 100;
                if (month == 2) {// 月份为2月时，在后台检查 isEaelyYear
                    Calendar cal = Calendar.getInstance();
                    cal.set(number / 100, month, 5);
                    final Date time = cal.getTime();
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ServiceManager.GetInstance().isEaelyYear(time);
                                }
                            });
                }
            }
            list.add(new DayReportItem(number, emptyDay));
        }
        return list;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This list is handed to the adapter in onCreateView.
        dayItems = new ArrayList<DayReportItem>();
        currentMonth = ServiceManager.GetInstance().getmCurrMonth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.day_record_fragment, container, false);
        footerView = inflater.inflate(R.layout.footer_account, null);

        listView = (StickyListHeadersListView) rootView
                .findViewById(R.id.ls_record_list);
        // tv_remind is looked up again for footerTipText below, so both fields refer to the same
        // footer TextView and either one changes its text and visibility.
        showRemindText = (TextView) footerView.findViewById(R.id.tv_remind);

        nodataLayout = rootView.findViewById(R.id.day_report_nodata_layout);
        loadingLayout = rootView.findViewById(R.id.day_report_loading_layout);
        nodataMonthText = (TextView) nodataLayout.findViewById(R.id.day_now_month);

        footerTipText = (TextView) footerView.findViewById(R.id.tv_remind);
        footerRetryButton = (Button) footerView.findViewById(R.id.bt_retry_load);
        listLine = (ImageView) rootView.findViewById(R.id.list_line);

        nodataRetryButton = (Button) nodataLayout.findViewById(R.id.day_report_retry_btu);
        nodataRetryButton.setOnClickListener(clickListener);
        footerRetryButton.setOnClickListener(clickListener);


        // Only the loading view shows until the chained first pages arrive.
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listLine.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        nodataLayout.setVisibility(View.GONE);

        // Started before the adapter exists; the result comes back through the UI thread after
        // this method returns, by which time adapter is assigned below.
        loadMyTask(1);


        adapter = new DayStickyAdapter(getActivity(), dayItems, this);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        return rootView;
    }


    // 任务类型：1 初始化，3 下一月，4 上一月，7 更新
    public void loadMyTask(int type) {
        // Each call starts a new AsyncTask; the outcome reaches the UI only through lastResult and
        // a handler message.
        new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(Integer... params) {
                return runRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Runs on the background thread. A type-1 load resets the page count and hasMore here
            // before InitDayData. An unlisted type leaves lastResult as it was, so the previous
            // outcome is posted again; the returned string is not examined.
            protected String runRequest(Integer... params) {
                int task = params[0];
                if (task == 4) {
                    lastResult = ServiceManager.GetInstance().LastMonth();
                } else if (task == 1) {
                    loadedPageCount = 0;
                    hasMore = true;
                    lastResult = ServiceManager.GetInstance().InitDayData();
                } else if (task == 3) {
                    lastResult = ServiceManager.GetInstance().NextMonth();
                }else if(task == 7){
                    lastResult =  ServiceManager.GetInstance().UpdateDay();
                }
                return "ok";
            }

            // Maps the outcome to a handler code; a null result, or a reason other than the three
            // listed, posts nothing and leaves the views as they were.
            protected void onResult(String result) {
                super.onPostExecute(result);
                if (lastResult != null) {
                    if (lastResult.isSucess()) {
                        handler.sendEmptyMessage(2);
                    } else {
                        if (lastResult.getReasonType() == OpenResult.NETDISABLE) {
                            handler.sendEmptyMessage(6);
                        } else if (lastResult.getReasonType() == OpenResult.NO_USER_LOGINED) {
                            handler.sendEmptyMessage(5);
                        } else if (lastResult.getReasonType() == OpenResult.NODATA) {
                            handler.sendEmptyMessage(6);
                        }
                    }
                }
            }
        }.execute(type);

    }

    /**
     * Empties the list and restarts with a type-1 load, which resets paging and again chains four
     * pages.
     */
    private void reload() {
        adapter.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        nodataLayout.setVisibility(View.GONE);
        loadMyTask(1);
    }

    /**
     * Requests the month before the last listed item. It does nothing after a failure or once
     * paging has ended, and it needs a non-empty adapter list because it reads the last item.
     */
    public void loadLast() {
        if (hasMore && !loading) {
            DayReportItem lastItem = adapter.getmDayList().get(
                    (adapter.getmDayList().size() - 1));
            int currentMonth = lastItem.getNumber() % 100;

             // Paging stops at January only when ServiceManager reports IsEarlyYear. That flag is
             // refreshed by the background isEaelyYear calls made while building February pages;
             // they share the page loads' serial queue, so January's load runs after February's check.
             if (currentMonth == 1 && ServiceManager.GetInstance().IsEarlyYear()) {
                footerRetryButton.setVisibility(View.GONE);
                footerTipText.setText("没有更多数据！");
                footerTipText.setTextColor(Color.RED);
                // Paging stays stopped until reload resets hasMore.
                hasMore = false;
            } else {
                loadMyTask(4);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer retry keeps the loaded items and asks again through UpdateDay; the
            // no-data retry starts over through reload.
            if (v == footerRetryButton) {
                adapter.setIsLoading(true);
                footerTipText.setText("加载中...");
                footerRetryButton.setVisibility(View.GONE);
                loadMyTask(7);

            } else if (v == nodataRetryButton) {
                reload();
            }
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshes the list with whatever the adapter holds once the view exists.
        adapter.notifyDataSetChanged();
    }
}
