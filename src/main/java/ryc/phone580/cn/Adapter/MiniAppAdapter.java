/*
 * Shows an app catalogue as a paged list of apps not yet installed and a one-row grid of installed
 * ones, and keeps both in step with downloads. setSoftModel and loadHandler split the
 * OnlineSoftList model into notDownloadedList and downloadedList, and record every app in
 * softInfoMap by soft id. Binding a row stores its position and holder in that map entry, which
 * lets OnDownloadCallback and onLoadingComplete find and repaint the row that still shows an app.
 * Binding the last row, or tapping a failed footer, starts a LoadMoreThread that fetches up to 20
 * more apps and posts the outcome back to loadHandler. Setfootview must be called before the first
 * row is shown, since getView uses the footer.
 */
package ryc.phone580.cn.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.FBSSoftInfoWithPosition;
import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.MyWidget.Button_move;
import ryc.phone580.cn.MyWidget.Imageview_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.UIListenner.OnclickListener_MoveImg;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

/**
 * Backs the list of apps whose status is not INSTALL_SUC. Installed apps go to a single-row grid
 * through MiniAppGridViewAdapter. It also receives download callbacks and icon-load results, and
 * updates in place the row that still shows that app.
 */
public class MiniAppAdapter extends BaseAdapter implements
        ImageLoadingListener, ScaleImageViewListener, DownloadListener {

    /**
     * Passed unchanged into each clickRemember record and into each row's OnclickListener_MoveImg.
     */
    String source;
    private GridView gridView;
    private MiniAppGridViewAdapter gridAdapter;
    /**
     * Headings above the list and the grid; initGridView writes the item count of each into them.
     */
    private TextView notDownloadedText, downloadedText;
    OnlineSoftList softListModel;
    /**
     * One entry per soft id for every app in the model, installed or not, each wrapping the app
     * with the last position and holder that bound it. This class only adds or replaces entries,
     * so a lookup by id can still succeed after the app has left the lists.
     */
    Map<String, FBSSoftInfoWithPosition> softInfoMap = new LinkedHashMap<String, FBSSoftInfoWithPosition>();
    /**
     * notDownloadedList backs this list and downloadedList the grid; both are cleared and refilled
     * in model order on each setSoftModel and each successful load.
     */
    List<FBSSoftInfo> notDownloadedList = new ArrayList<FBSSoftInfo>();
    List<FBSSoftInfo> downloadedList = new ArrayList<FBSSoftInfo>();
    /**
     * Total app count reported by the model, read only in setSoftModel. A value of -1 makes
     * LoadMoreThread call refresh(20) instead of fetching a range.
     */
    int total;
    private int thumbSize = 120;
    private int thumbPadding = 25;
    Context context = null;
    /**
     * True while a LoadMoreThread runs. It is set before the thread starts and cleared by
     * loadHandler, so getView and the footer cannot start a second load. Only getView, the footer
     * click and loadHandler read or write it.
     */
    boolean loading = false;
    /**
     * Shows default_icon while loading, for an empty url and on failure, and caches in memory
     * only.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
            .cacheOnDisc(false).build();
    /**
     * Target handed to each row's OnclickListener_MoveImg, together with the screen size.
     */
    ImageView targetImage;
    int screenWidth, screenHeight;
    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * adapter, and LoadMoreThread never touches views itself. what 1 means the model grew and the
     * lists must be rebuilt; what 2 means the fetch failed.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            footView.setClickable(false);
            // Cleared for both outcomes, so the next getView or footer tap can start another load.
            loading = false;
            switch (msg.what) {
                case 1: {
                    // Same split as setSoftModel, except that total is not read again, so the
                    // end-of-list test below compares against the value from the last
                    // setSoftModel.
                    notDownloadedList.clear();
                    downloadedList.clear();
                    for (int i = 0; i < softListModel.getSoftList().size(); i++) {

                        if (softListModel.getSoftList().get(i).getStatus() != TaskStatus.INSTALL_SUC) {
                            notDownloadedList.add(softListModel
                                    .getSoftList().get(i));

                            softInfoMap.put(softListModel.getSoftList()
                                    .get(i).getSoftId(),
                                    new FBSSoftInfoWithPosition(
                                            softListModel.getSoftList()
                                                    .get(i)));
                        } else {
                            downloadedList.add(softListModel.getSoftList()
                                    .get(i));

                            softInfoMap.put(softListModel.getSoftList()
                                    .get(i).getSoftId(),
                                    new FBSSoftInfoWithPosition(
                                            softListModel.getSoftList()
                                                    .get(i)));
                        }
                    }
                    // The grid is relaid out only once setGridView has supplied its adapter and
                    // views.
                    if (gridAdapter != null) {
                        initGridView();
                    }
                    footView.setClickable(false);
                    TextView loadTextView = (TextView) footView
                            .findViewById(R.id.foot_view_text);

                    // The end text shows once the model list reaches total. Otherwise the footer hides
                    // until getView triggers the next load.
                    if (softListModel.getSoftList().size() >= total) {
                        loadTextView.setText("以上是本页所有应用");
                        footView.setVisibility(View.VISIBLE);
                    } else {
                        loadTextView.setText("加载中");
                        footView.setVisibility(View.GONE);

                    }

                    notifyDataSetChanged();
                    break;
                }
                case 2: {
                    // Failure makes the footer clickable with a retry prompt; the listener from
                    // Setfootview starts a new LoadMoreThread when it is tapped.
                    TextView loadTextView = (TextView) footView
                            .findViewById(R.id.foot_view_text);
                    footView.setClickable(true);
                    loadTextView.setText("加载失败，点击重新加载");
                    break;
                }
            }
        }

    };
    /**
     * Passed to showFullScreenFragment when a row or an icon opens the detail view.
     */
    private String fragmentTag;

    /**
     * Registers this adapter with the DownloadTaskManager singleton, so OnDownloadCallback arrives
     * from then on, until the fragment that shows it removes it with its view.
     */
    public MiniAppAdapter(OnlineSoftList _softListModel, Context context,
                          ImageView targetImage, String targetImageServerUrl, String source, String fragmentTag) {

        this.fragmentTag = fragmentTag;
        this.source = source;
        this.context = context;
        this.targetImage = targetImage;
        this.softListModel = _softListModel;

        // Screen size from the default display, later passed to each row's
        // OnclickListener_MoveImg.
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        DownloadTaskManager.getInstance().addListenner(this);
        // Two low-priority loader threads. LIFO runs the most recently requested icons first,
        // which are those of the rows bound last.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(2).discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        // With a null model the lists stay empty and total stays 0 until setSoftModel is called.
        if (softListModel != null)
            setSoftModel(softListModel);
    }

    /**
     * Splits the model by INSTALL_SUC into not-downloaded and downloaded lists, replaces their map
     * entries and reads total. The model must be non-null, since it is dereferenced at once. Ids
     * missing from the new list keep their old entries in softInfoMap.
     */
    public void setSoftModel(OnlineSoftList _softListModel) {
        this.softListModel = _softListModel;
        notDownloadedList.clear();
        downloadedList.clear();
        for (int i = 0; i < softListModel.getSoftList().size(); i++) {

            if (softListModel.getSoftList().get(i).getStatus() != TaskStatus.INSTALL_SUC) {
                notDownloadedList.add(softListModel.getSoftList().get(i));

                softInfoMap.put(softListModel.getSoftList().get(i).getSoftId(), new FBSSoftInfoWithPosition(softListModel.getSoftList().get(i)));
            } else {
                downloadedList.add(softListModel.getSoftList().get(i));

                softInfoMap.put(softListModel.getSoftList().get(i).getSoftId(), new FBSSoftInfoWithPosition(softListModel.getSoftList().get(i)));
            }
        }
        if (gridAdapter != null) {
            initGridView();
        }
        total = this.softListModel.getTotal();

        this.notifyDataSetChanged();

    }

    /**
     * Stores the grid, its adapter and the two heading views, then lays out the grid at once. From
     * then on, setSoftModel and each successful load also relay out the grid, since both check
     * gridAdapter.
     */
    public void setGridView(GridView gridview,
                            MiniAppGridViewAdapter gridviewAdapter, TextView textView,
                            TextView textView2) {
        this.gridView = gridview;
        this.gridAdapter = gridviewAdapter;
        this.notDownloadedText = textView;
        this.downloadedText = textView2;
        initGridView();
    }

    /**
     * Converts dp to pixels by the display density, rounding to nearest: 80 dp at density 1.5
     * gives 120.5, cast to 120.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Gives the grid one column per installed app, so all of them sit in one row that can be wider
     * than the screen. The column width splits the screen evenly into as many 80 dp cells as fit:
     * at width 1080 and density 3, itemWidth is 240, count is 4 and columnWidth is 270, so five
     * apps make a grid 1350 pixels wide. context must be an Activity.
     */
    public void initGridView() {
        // Hands over the list object itself, so later clear and add calls on downloadedList also
        // reach the grid adapter.
        gridAdapter.setGridviewList(downloadedList);
        int size = gridAdapter.getCount();
        int itemWidth = dip2px(context, 80);
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        //需要的列数
        int count = width / itemWidth;
        int column = size;
        int columnWidth = width / count;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column * columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps each column at columnWidth, so the grid width set above holds.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        gridAdapter.notifyDataSetChanged();

        notDownloadedText.setText("未下载的应用(" + (notDownloadedList.size()) + ")");
        downloadedText.setText("已下载的应用(" + (downloadedList.size()) + ")");
    }

    /**
     * Counts only apps that are not installed, so it can be lower than the model size that getView
     * compares with total.
     */
    @Override
    public int getCount() {
        return notDownloadedList.size();
    }

    @Override
    public Object getItem(int position) {

        return notDownloadedList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ItemViewHolder viewHolder;
        // find more

        if (position == notDownloadedList.size() - 1
                && softListModel.getSoftList().size() < total && loading == false) {

            loading = true;
            footView.setVisibility(View.VISIBLE);
            new LoadMoreThread().start();

        } else if (softListModel.getSoftList().size() == total) {

            // Every app is loaded, so the footer shows the end text and stops taking taps.
            TextView loadTextView = (TextView) footView
                    .findViewById(R.id.foot_view_text);
            loadTextView.setText("以上是本页所有应用");
            footView.setClickable(false);

        }

        // A new row gets its holder and row click listener once; a recycled row keeps both and is
        // only rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_download_list_item, null);

            viewHolder = new ItemViewHolder();
            viewHolder.icon = (Imageview_scale) convertView
                    .findViewById(R.id.main_download_list_item_icon);
            viewHolder.typeText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_type);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_name);
            viewHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_size);
            viewHolder.countText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_count);
            viewHolder.actionButton = (Button_move) convertView
                    .findViewById(R.id.main_download_list_item_button);
            viewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.main_download_list_item_progress);
            viewHolder.buttonText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_buttontext);

            convertView.setTag(viewHolder);

            // The listener reads the holder's position when tapped, not the position the row was
            // created for, so a recycled row opens the app it shows now. The click is recorded
            // before the detail view opens, and an exception while opening it is only logged.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    FileRemember.Remember(context, new clickRemember(viewHolder.position, source, "整行"));
                    if (holder != null) {
                        FBSSoftInfo fbsSoftInfo = notDownloadedList.get(holder.position);
                        if (fbsSoftInfo != null) {
                            try {
                                AppDetailFragment appDetailFragment = (AppDetailFragment) ((RYCMainActivity) context).showFullScreenFragment("AppDetailFragment", fragmentTag);
                                appDetailFragment.setSoftInfo(fbsSoftInfo, "");
                            } catch (Exception ex) {
                                Log.d("zzz", ex.toString());
                            }
                        }
                    }
                }
            });
        } else {

            viewHolder = (ItemViewHolder) convertView.getTag();

        }

        bindViewHolder(position, viewHolder);
        return convertView;
    }

    /**
     * Writes position and holder into the app's softInfoMap entry before filling the views; that
     * pairing is what the callbacks check. Every app in notDownloadedList has an entry, because
     * both are filled in the same loop. The size check skips binding once the list has shrunk
     * below position.
     */
    private void bindViewHolder(int position, ItemViewHolder viewHolder) {
        if (notDownloadedList.size() > position) {
            FBSSoftInfo fbsSoftInfo = notDownloadedList.get(position);
            FBSSoftInfoWithPosition softInfoWithPosition = softInfoMap
                    .get(fbsSoftInfo.getSoftId());
            softInfoWithPosition.Position = position;
            softInfoWithPosition.ViewHolder = viewHolder;

            viewHolder.position = position;
            viewHolder.nameText.setText(fbsSoftInfo.getName());
            viewHolder.typeText.setText(fbsSoftInfo.getTree_name());
            viewHolder.sizeText.setText(fbsSoftInfo.getFileSize());
            // Text size, colour and background are reset on every bind, because INSTALL_SUC,
            // WATTING_FOR_INSTALL and INSTALLING change them and the view may be recycled.
            viewHolder.buttonText.setTextSize(18);
            viewHolder.buttonText.setTextColor(Color.WHITE);

            // The button carries the app as its tag and gets a new OnclickListener_MoveImg with
            // this row's position on every bind.
            viewHolder.actionButton.setTag(fbsSoftInfo);
            viewHolder.actionButton
                    .setBackgroundResource(R.drawable.button_click);
            viewHolder.actionButton.setClickable(true);
            viewHolder.actionButton.setOnClickListener(new OnclickListener_MoveImg(viewHolder.icon, targetImage,
                    screenWidth, screenHeight, context, position, source, viewHolder.actionButton.getName()));

            viewHolder.countText.setText(fbsSoftInfo.getDownloadCount() + "次下载");
            // Hidden by default. Only DOWNLOADING and DOWNLOAD_CANCEL show it again below.
            viewHolder.progressBar.setVisibility(View.INVISIBLE);

            viewHolder.icon.setTag(position);
            // Reset to the default icon first, so a recycled row does not show the previous app's
            // icon while a new one loads.
            viewHolder.icon.setImageResource(R.drawable.default_icon);
            viewHolder.icon.setOnScaledListener(this);

            // An icon already cached on the item is shown directly, and any load still pending for
            // this view is cancelled so it cannot paint over it. Otherwise the loader fetches the
            // icon and reports this position back to onLoadingComplete.
            if (fbsSoftInfo.getDownLoad_icon() == null) {
                try {
                    ImageLoader.getInstance().displayImage(
                            fbsSoftInfo.getOnline_ICON(), viewHolder.icon,
                            displayOptions, this, position);
                } catch (Exception ex) {
                }
            } else {
                ImageLoader.getInstance().CancelDisplay(viewHolder.icon);
                viewHolder.icon.setImageBitmap(fbsSoftInfo.getDownLoad_icon());
            }

            // Maps the app's stored status to button text and background. Only DOWNLOADING and
            // DOWNLOAD_CANCEL show progress, and an unlisted status looks like NOT_DOWNLOAD.
            switch (fbsSoftInfo.getStatus()) {
                case TaskStatus.WAITTING_FOR_DOWNLOAD:
                    viewHolder.buttonText.setText("等待");
                    break;
                case TaskStatus.DOWNLOAD_FAIL:
                    viewHolder.buttonText.setText("重试");
                    viewHolder.actionButton
                            .setBackgroundResource(R.drawable.testbackground);
                    break;
                case TaskStatus.DOWNLOAD_SUCCESS:
                    viewHolder.buttonText.setText("安装");
                    viewHolder.actionButton
                            .setBackgroundResource(R.drawable.testbackground);
                    break;
                case TaskStatus.GETTINGDATA:
                    viewHolder.buttonText.setText("等待");
                    break;
                case TaskStatus.DOWNLOADING:
                    viewHolder.buttonText.setText(fbsSoftInfo.getProgreePercent() + "%");
                    viewHolder.progressBar.setProgress(fbsSoftInfo.getProgreePercent());
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case TaskStatus.NOT_DOWNLOAD:
                    viewHolder.buttonText.setText("下载");
                    viewHolder.actionButton
                            .setBackgroundResource(R.drawable.testbackground);
                    break;
                case TaskStatus.INSTALL_SUC:
                    viewHolder.buttonText.setText("打开");
                    viewHolder.buttonText.setTextColor(
                            Color.parseColor("#656565"));
                    viewHolder.actionButton
                            .setBackgroundResource(R.color.button_background);
                    break;
                case TaskStatus.INSTALL_FAIL:
                    viewHolder.buttonText.setText("安装");
                    viewHolder.actionButton
                            .setBackgroundResource(R.drawable.testbackground);
                    break;
                case TaskStatus.DOWNLOAD_CANCEL:
                    viewHolder.buttonText.setText("继续");
                    viewHolder.progressBar.setProgress(fbsSoftInfo.getProgreePercent());
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case TaskStatus.INSTALLING:
                case TaskStatus.WATTING_FOR_INSTALL:
                    viewHolder.buttonText.setText("安装中");
                    viewHolder.buttonText.setTextColor(
                            Color.parseColor("#656565"));
                    viewHolder.actionButton
                            .setBackgroundResource(R.color.button_background);
                    break;
                default:
                    viewHolder.buttonText.setText("下载");
                    viewHolder.actionButton
                            .setBackgroundResource(R.drawable.testbackground);
                    break;
            }
        }
    }

    /**
     * Fetches the next page on its own thread and reports to loadHandler: what 1 on success, what
     * 2 on failure or with no model. The range ends at total or 20 past the current size,
     * whichever is less: with 40 loaded and total 45 it calls getData(40, 45).
     */
    private class LoadMoreThread extends Thread {
        @Override
        public void run() {

            super.run();

            if (softListModel != null) {
                DataResult dr;
                if (total == -1) {
                    dr = softListModel.refresh(20);
                } else {
                    int currentCount = softListModel.getSoftList().size();
                    dr = softListModel
                            .getData(
                                    currentCount,
                                    softListModel.getSoftList().size() + 20 > total ? total
                                            : softListModel.getSoftList()
                                            .size() + 20);
                }

                Message msg = new Message();

                if (dr.getIsSuc()) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                loadHandler.sendMessage(msg);
            } else {
                loadHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * position is the row this holder was last bound to; comparing it with an entry's Position
     * tells whether the holder still shows that app.
     */
    private class ItemViewHolder {

        Imageview_scale icon;
        TextView typeText;
        TextView nameText;
        TextView sizeText;
        TextView countText;
        Button_move actionButton;
        ProgressBar progressBar;
        TextView buttonText;
        int position;
    }

    /**
     * Set by Setfootview; getView and loadHandler use it without a null check.
     */
    View footView;

    /**
     * Attaches the footer. It shows the end text if the model is already complete, and is
     * clickable only while it shows the failure prompt. A tap starts a LoadMoreThread unless one
     * is already running. softListModel must be set before this call.
     */
    public void Setfootview(View footview) {
        footView = footview;
        TextView loadTextView = (TextView) footView
                .findViewById(R.id.foot_view_text);

        if (softListModel.getSoftList().size() == total) {

            loadTextView.setText("以上是本页所有应用");
        }
        if (loadTextView.getText().equals("加载失败，点击重新加载")) {
            footView.setClickable(true);
        } else {
            footView.setClickable(false);
        }
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!loading) {
                    TextView tView = (TextView) footView
                            .findViewById(R.id.foot_view_text);
                    tView.setText("加载中");
                    loading = true;
                    new LoadMoreThread().start();
                }

            }
        });
    }

    @Override
    public void OnDownloadCallback(FBSSoftInfo fbsSoftInfo, int status, int percent, int loglevel, String silentDownErr) {

        FBSSoftInfoWithPosition softInfoWithPosition = softInfoMap
                .get(fbsSoftInfo.getSoftId());
        if (softInfoWithPosition != null) {
            ItemViewHolder holder = (ItemViewHolder) softInfoWithPosition.ViewHolder;
            if (holder == null) {
                setSoftModel(softListModel);
            } else {
                // App A bound at position 3, whose holder was later rebound to position 12: A's
                // entry still says 3 and the holder says 12, so A's progress does not paint over
                // row 12.
                if (softInfoWithPosition.Position != holder.position) {
                    return;
                }
                // Reset every time, since the INSTALL_SUC, WATTING_FOR_INSTALL and INSTALLING
                // branches turn the text grey.
                holder.buttonText.setTextColor(Color.WHITE);
                switch (status) {
                    case TaskStatus.WAITTING_FOR_DOWNLOAD:
                        holder.actionButton
                                .setBackgroundResource(R.drawable.button_click);
                        holder.buttonText.setText("等待");

                        break;
                    case TaskStatus.DOWNLOAD_FAIL:
                        holder.buttonText.setText("重试");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case TaskStatus.DOWNLOAD_SUCCESS:
                        holder.buttonText.setText("安装");
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        break;
                    case TaskStatus.GETTINGDATA:
                        holder.actionButton
                                .setBackgroundResource(R.drawable.button_click);
                        holder.buttonText.setText("等待");
                        break;
                    case TaskStatus.DOWNLOADING:
                        holder.buttonText.setText(percent + "%");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.button_click);
                        holder.progressBar.setProgress(percent);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case TaskStatus.NOT_DOWNLOAD:
                        holder.buttonText.setText("下载");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        // NOT_DOWNLOAD and INSTALL_SUC rebuild the lists, because the split
                        // between list and grid depends on INSTALL_SUC.
                        setSoftModel(softListModel);
                        break;
                    case TaskStatus.INSTALL_SUC:
                        holder.buttonText.setText("打开");
                        holder.buttonText.setTextColor(
                                Color.parseColor("#656565"));
                        holder.actionButton
                                .setBackgroundResource(R.color.button_background);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        setSoftModel(softListModel);
                        break;
                    case TaskStatus.INSTALL_FAIL:
                        holder.buttonText.setText("安装");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        break;
                    // The bar is shown at its last value; percent is not applied in this branch.
                    case TaskStatus.DOWNLOAD_CANCEL:
                        holder.buttonText.setText("继续");
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case TaskStatus.INSTALLING:
                    case TaskStatus.WATTING_FOR_INSTALL:
                        holder.buttonText.setText("安装中");
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.buttonText.setTextColor(
                                Color.parseColor("#656565"));
                        holder.actionButton
                                .setBackgroundResource(R.color.button_background);
                        break;

                    default:
                        holder.buttonText.setText("下载");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        break;
                }
            }
        }
    }

    /**
     * Start, failure and cancel need no work, because the display options already show
     * default_icon in those cases.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {


    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap, int position) {

        // position indexes notDownloadedList as it was when the load was requested. The bitmap is
        // cached on the item only while its holder still shows that position, so the next bind
        // reuses it without a new load. A list rebuilt shorter since then may no longer hold it.
        if (position >= notDownloadedList.size())
            return;
        FBSSoftInfoWithPosition fbsSoftInfoWithPosition = softInfoMap
                .get(notDownloadedList.get(position).getSoftId());
        if (fbsSoftInfoWithPosition != null) {
            ItemViewHolder viewHolder = (ItemViewHolder) fbsSoftInfoWithPosition.ViewHolder;
            if (viewHolder != null) {
                if (fbsSoftInfoWithPosition.Position == viewHolder.position) {

                    fbsSoftInfoWithPosition.FbsSoftInfo.setDownLoad_icon(bitmap);

                }
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void OnScaled(int Position, String testContent) {
        FBSSoftInfo fbsSoftInfo = notDownloadedList.get(Position);
        if (fbsSoftInfo != null) {
            try {
                AppDetailFragment appDetailFragment = (AppDetailFragment) ((RYCMainActivity) context).showFullScreenFragment("AppDetailFragment", fragmentTag);
                appDetailFragment.setSoftInfo(fbsSoftInfo, "");
            } catch (Exception ex) {

            }
            FileRemember.Remember(context, new clickRemember(Position, source, "图标"));
        }
    }
}
