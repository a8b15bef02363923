/*
 * Backs a list of online search results in which each row shows an app's name, category, size,
 * download count and icon, plus an action button whose label and click behaviour follow the app's
 * download status. The constructor indexes every result by soft ID in softInfoMap, registers for
 * download callbacks and configures the shared ImageLoader. When getView binds the last row while
 * fewer than searchTotal results are held, a LoadMoreTask thread fetches the next batch and posts
 * its outcome to handler, which updates the footer and refreshes the list. Download, removal and
 * icon callbacks locate a row through softInfoMap, where bindItemView records the position and
 * ViewHolder last bound for each app. getView and handler both use footView, so Setfootview needs
 * to run before the last row can be bound.
 */
package ryc.phone580.cn.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import ryc.phone580.cn.Fragment.SearchFragment;
import ryc.phone580.cn.MyWidget.Imageview_scale;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UI.UI_AppInfo;
import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.model.APKdeleteListener;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;
import ryc.phone580.cn.tools.SystemUtil;

/**
 * The adapter is its own listener for icon loads, icon scaling, APK removal and download progress,
 * so every callback can reach softInfoMap and the bound ViewHolders directly.
 */
public class NetSearchAdapter extends BaseAdapter implements
        ImageLoadingListener, ScaleImageViewListener, APKdeleteListener,
        DownloadListener {

    /**
     * Keyed by soft ID, with one entry per app. A duplicate ID overwrites the earlier entry, so
     * two rows with the same ID share a single position and holder record.
     */
    Map<String, FBSSoftInfoWithPosition> softInfoMap = new LinkedHashMap<String, FBSSoftInfoWithPosition>();

    Activity activity = null;
    View footView;
    /**
     * Guards against starting a second LoadMoreTask. It is set to true before a task starts and
     * reset to false only in handler.
     */
    boolean loadingMore = false;
    /**
     * Re-read from the settings on every button click. When it is true, a click with no Wi-Fi
     * connection only shows a toast.
     */
    private boolean wifiOn = true;
    /**
     * Read once in the constructor. Both the load-more trigger and the end-of-list footer text
     * compare against it.
     */
    int searchTotal;

    /**
     * Replaced by the constructor's list. Row positions, getCount and getItem all index into this
     * list.
     */
    List<FBSSoftInfo> softInfoList = new ArrayList<FBSSoftInfo>();
    private String searchKeyword;

    public NetSearchAdapter(List<FBSSoftInfo> list, Activity activity,
            String keyword) {
        this.activity = activity;
        softInfoList = list;
        searchTotal = OnlineSoftManager.getInstance().getSearchTotal();

        // Gives every initial result a map entry, so the first bind of each row finds a record to
        // store its position and holder in.
        for (FBSSoftInfo softInfo : softInfoList) {
            FBSSoftInfoWithPosition fBSSoftInfoWithPosition = new FBSSoftInfoWithPosition(
                    softInfo);

            softInfoMap.put(softInfo.getSoftId(), fBSSoftInfoWithPosition);
        }

        // After this, status changes for queued downloads reach OnDownloadCallback.
        DownloadTaskManager.getInstance().addListenner(this);

        // Two loader threads run at reduced priority, and disk-cache file names are MD5 hashes.
        // With LIFO order, the most recently requested icons, those of rows just scrolled into
        // view, load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this.activity)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

        searchKeyword = keyword;
    }

    @Override
    public int getCount() {
        return softInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return softInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is simply the position, so IDs do not stay with an app if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Example: with 20 results held and searchTotal 45, binding position 19 starts a load;
        // with all 45 held, no load starts, and with loadingMore already true the call is skipped.
        if ((position == softInfoList.size() - 1)
                && (softInfoList.size() < searchTotal) && !loadingMore) {
            loadingMore = true;
            // The footer stays visible while the batch loads, and handler decides whether to hide
            // it afterwards.
            footView.setVisibility(View.VISIBLE);
            new LoadMoreTask().start();
        }

        ViewHolder holder;
        // Only newly inflated views get a ViewHolder and a row click listener. Recycled views take
        // their holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.main_download_list_item, null);
            holder = new ViewHolder();

            holder.icon = (Imageview_scale) convertView
                    .findViewById(R.id.main_download_list_item_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_name);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_type);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_size);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_count);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.main_download_list_item_button);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.main_download_list_item_progress);
            holder.actionText = (TextView) convertView
                    .findViewById(R.id.main_download_list_item_buttontext);

            convertView.setTag(holder);
            // Attached once per inflated view. It reads the position from the tagged holder at
            // click time, so a recycled view opens the app it is currently bound to.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder tagHolder = (ViewHolder) v.getTag();

                    // The click is recorded with FileRemember using the row position and the
                    // search-page labels.
                    FileRemember.Remember(activity, new clickRemember(tagHolder.position, "搜索", "整行"));
                    if (tagHolder != null) {
                        FBSSoftInfo temp = softInfoList.get(tagHolder.position);
                        if (temp != null) {
                            // Failures from opening the detail are only logged. The click then has
                            // no effect.
                            try {
                                UI_AppInfo.show(activity, temp, SearchFragment.TAG, searchKeyword);
                            } catch (Exception e) {
                                Log.d("zzz", e.toString());
                            }

                        }
                    }

                }

            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind refreshes all row content, whether the view is new or recycled.
        bindItemView(position, holder);
        return convertView;
    }

    /**
     * Writes the default label, colour and background first, then applies any status-specific
     * overrides. A recycled holder therefore starts each bind from the default look for those
     * attributes.
     */
    private void bindItemView(int position, ViewHolder holder) {

        FBSSoftInfo fbsSoftInfo = softInfoList.get(position);
        FBSSoftInfoWithPosition fbsSoftInfoWithPosition = softInfoMap
                .get(fbsSoftInfo.getSoftId());
        // Links the app's map entry to the row it is now shown in. Callbacks use this record to
        // find which holder to update.
        fbsSoftInfoWithPosition.Position = position;
        fbsSoftInfoWithPosition.ViewHolder = holder;

        // Example: app A is bound at position 3 with holder H, and H is later rebound to app B at
        // position 15. A's entry still points to H, but its Position 3 no longer equals H.position
        // 15, so A's callbacks leave H alone.
        holder.position = position;

        holder.nameView.setText(fbsSoftInfo.getName());

        holder.typeView.setText(fbsSoftInfo.getTree_name());
        holder.sizeView.setText(fbsSoftInfo.getFileSize());

        holder.actionText.setTextSize(18);
        holder.actionText.setText("下载");
        holder.actionText.setTextColor(Color.WHITE);
        // The tag holds the position. The click handler parses it back from the tag rather than
        // capturing the position variable.
        holder.actionButton.setTag(position); // 给bt添加一个Tag
        holder.actionButton.setBackgroundResource(R.drawable.button_click);
        holder.actionButton.setClickable(true);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reading the setting at click time means a change takes effect without rebuilding
                // the adapter.
                wifiOn = RYCSettingConfigOperator.GetInstance().isWifiOn();
                if (wifiOn && !SystemUtil.isWifiAvailable(activity)) {
                    Toast.makeText(activity, "当前wifi未连接", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The tag was set as an Integer, so its string form parses back to the same
                    // position.
                    int p = Integer.parseInt(v.getTag().toString());
                    FBSSoftInfo softInfo = softInfoList.get(p);
                    if (softInfo != null) {
                        v.setBackgroundResource(R.drawable.button_click);

                        // 按下载状态决定按钮动作
                        int status = softInfo.getStatus();
                        // The codes are grouped by action: DOWNLOAD_FAIL, NOT_DOWNLOAD,
                        // DOWNLOAD_CANCEL and NEED_UPDATE queue a download; DOWNLOADING,
                        // WAITTING_FOR_DOWNLOAD and GETTINGDATA stop it; INSTALL_SUC opens the app;
                        // INSTALL_FAIL and DOWNLOAD_SUCCESS install it. Any other status
                        // does nothing.
                        if (status == TaskStatus.DOWNLOAD_FAIL || status == TaskStatus.NOT_DOWNLOAD || status == TaskStatus.DOWNLOAD_CANCEL
                                || status == TaskStatus.NEED_UPDATE) {
                            FileRemember.Remember(activity, new clickRemember(
                                    p, "应用搜索", "BTN-DOWNLOAD"));
                            // The label does not change here. The new status arrives later through
                            // OnDownloadCallback.
                            DownloadTaskManager.getInstance().addTask(softInfo);

                        } else if (status == TaskStatus.DOWNLOADING || status == TaskStatus.WAITTING_FOR_DOWNLOAD
                                || status == TaskStatus.GETTINGDATA) {
                            DownloadTaskManager.getInstance().Stop(softInfo);
                            FileRemember.Remember(activity, new clickRemember(
                                    p, "应用搜索", "BTN"));
                        } else if (status == TaskStatus.INSTALL_SUC) {
                            FileRemember.Remember(activity, new clickRemember(
                                    p, "应用搜索", "BTN"));
                            AppControls.Open(softInfo);
                        } else if (status == TaskStatus.INSTALL_FAIL || status == TaskStatus.DOWNLOAD_SUCCESS) {
                            FileRemember.Remember(activity, new clickRemember(
                                    p, "应用搜索", "BTN"));
                            AppControls.Install(softInfo, activity);
                        }
                    }
                }
            }
        });
        // The icon's tag carries the position, in the same way as the button's.
        holder.icon.setTag(position); // 给icon添加一个Tag
 
        // A scale gesture on the icon reaches OnScaled, which opens the same detail page as a row
        // click.
        holder.icon.setOnScaledListener(this);

        // Setting the default icon first keeps a recycled view from showing the previous app's
        // icon while the new one loads.
        holder.icon.setImageResource(R.drawable.default_icon);
        // A bitmap is stored here by onLoadingComplete. Once it is present, the icon is set from
        // memory instead of being requested again.
        if (fbsSoftInfo.getDownLoad_icon() == null) {
            try {
                // Passing this and the position lets onLoadingComplete find the app for the
                // finished load. Any exception is ignored, and the row keeps the default icon.
                ImageLoader.getInstance().displayImage(
                        fbsSoftInfo.getOnline_ICON(), holder.icon, imageOptions,
                        this, position);
            } catch (Exception ex) {

            }
        } else {
            ImageLoader.getInstance().CancelDisplay(holder.icon);
            holder.icon.setImageBitmap(fbsSoftInfo.getDownLoad_icon());
        }

        holder.countView.setText(fbsSoftInfo.getDownloadCount() + "次下载");
        // Labels mirror the click actions above. For example, DOWNLOAD_FAIL shows "重试" and queues
        // a download again, and INSTALL_SUC shows "打开" and opens the app.
        int status = fbsSoftInfo.getStatus();
        // Statuses with no branch here keep the defaults set above: the download label in white on
        // the button_click background.
        if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
            holder.actionText.setText("等待");
        } else if (status == TaskStatus.DOWNLOAD_FAIL) {
            holder.actionText.setText("重试");
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {
            holder.actionText.setText("安装");
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.GETTINGDATA) {
            holder.actionText.setText("等待");
        } else if (status == TaskStatus.DOWNLOADING) {
            // Example: a progress percent of 37 shows "37%" and fills the bar to 37.
            holder.actionText.setText(fbsSoftInfo.getProgreePercent() + "%");
            holder.progressBar.setProgress(fbsSoftInfo.getProgreePercent());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (status == TaskStatus.NOT_DOWNLOAD) {
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.INSTALL_SUC) {
            holder.actionText.setText("打开");
            holder.actionText.setTextColor(Color.parseColor("#656565"));
            holder.actionButton.setBackgroundResource(R.color.button_background);
        } else if (status == TaskStatus.INSTALL_FAIL) {
            holder.actionText.setText("安装");
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.DOWNLOAD_CANCEL) {
            holder.actionText.setText("继续");
            holder.progressBar.setProgress(fbsSoftInfo.getProgreePercent());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (status == TaskStatus.INSTALLING || status == TaskStatus.WATTING_FOR_INSTALL) {
            holder.actionText.setText("安装中");
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.actionText.setTextColor(Color.parseColor("#656565"));
            holder.actionButton.setBackgroundResource(R.color.button_background);
        } else if (status == TaskStatus.NEED_UPDATE) {
            holder.actionText.setText("更新");
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        }
    }

    // 图片显示属性
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
            .cacheOnDisc(false) .build();

    /**
     * Created with no Looper argument, it is bound to the thread that constructs the adapter.
     * LoadMoreTask posts to it so that footer changes and notifyDataSetChanged run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both outcomes clear loadingMore, so a later bind of the last row can start another
            // load.
            footView.setClickable(false);
            loadingMore = false;
            switch (msg.what) {
            // Sent by LoadMoreTask when the search succeeded.
            case 1:
                TextView tx = (TextView) footView
                        .findViewById(R.id.foot_view_text);

                // Example: with searchTotal 45 and 45 results held, the footer stays and shows the
                // end text. With 40 held, the footer is hidden and reset to the loading text for
                // the next batch.
                if (softInfoList.size() == searchTotal) {
                    tx.setText("以上是本页所有应用");
                } else {
                    tx.setText("加载中");
                    footView.setVisibility(View.INVISIBLE);
                }

                // Makes the list rebind its rows, which lets getView test the last row again.
                notifyDataSetChanged();
                break;
            // Sent when the search failed. The footer becomes a retry button.
            case 2:

                TextView tx2 = (TextView) footView
                        .findViewById(R.id.foot_view_text);

                footView.setClickable(true);

                footView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ignores taps while a load is already running.
                        if (!loadingMore) {
                            loadingMore = true;
                            new LoadMoreTask().start();
                        }
                    }
                });
                tx2.setText("加载失败，点击重新加载");
                break;
            }
        }
    };

    /**
     * Fetches the next batch of at most 20 search results off the calling thread and reports
     * success or failure to handler as message 1 or 2.
     */
    private class LoadMoreTask extends Thread {

        @Override
        public void run() {
            super.run();
            // Example: with 40 results held and searchTotal 45, begin is 40 and end is 45. With 20
            // held and searchTotal 100, they are 20 and 40.
            int begin = softInfoList.size();
            int end = softInfoList.size() + 20 > searchTotal ? searchTotal
                    : softInfoList.size() + 20;
            DataResult result = OnlineSoftManager.getInstance()
                    .SearchSoftByName(begin, end);

            Message msg = new Message();

            if (result.getIsSuc()) {
                // Each returned app gets its own map entry, so its row can record a holder when it
                // is first bound.
                for (FBSSoftInfo fbsSoftInfo : result.getChangeList()) {
                    FBSSoftInfoWithPosition fBSSoftInfoWithPosition = new FBSSoftInfoWithPosition(
                            fbsSoftInfo);
                    softInfoMap.put(fbsSoftInfo.getSoftId(),
                            fBSSoftInfoWithPosition);
                }

                msg.what = 1;

            } else {

                msg.what = 2;
            }
            // Passes the outcome to handler's thread. This thread does not change any views
            // itself.
            handler.sendMessage(msg);
        }

    }

    /**
     * position is the list position this holder was last bound to. Callbacks compare it with the
     * map entry's Position before changing views.
     */
    private class ViewHolder {  
        Imageview_scale icon;
        TextView nameView;
        TextView typeView;
        TextView sizeView;
        TextView actionText;
        TextView countView;
        Button actionButton;
        ProgressBar progressBar;
        int position;
    } 
 

    /**
     * Stores the footer and sets its text to match the current state. If all results are already
     * held, it shows the end text.
     */
    public void Setfootview(View view) {
        footView = view;
        TextView tx = (TextView) footView.findViewById(R.id.foot_view_text);

        if (softInfoList.size() == searchTotal) {
            tx.setText("以上是本页所有应用");
        }
        // If the footer already shows the failure text, the retry click is attached again so the
        // footer still works as a retry button.
        if (tx.getText().equals("加载失败，点击重新加载")) {
            footView.setClickable(true);

            footView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!loadingMore) {
                        loadingMore = true;
                        new LoadMoreTask().start();
                    }
                }
            });
        }
    }

    /**
     * status is matched with the same meanings as in bindItemView, and percent is the progress
     * percent for DOWNLOADING. Only the row whose last bound position equals holder.position
     * is changed. Other rows pick up the status on their next bind.
     */
    @Override
    public void OnDownloadCallback(FBSSoftInfo info, int status, int percent,
            int detail, String message) {
        // Apps without a map entry are ignored.
        FBSSoftInfoWithPosition fBSSoftInfoWithPosition = softInfoMap
                .get(info.getSoftId());

        if (fBSSoftInfoWithPosition != null) {
            ViewHolder holder = (ViewHolder) fBSSoftInfoWithPosition.ViewHolder;
            if (holder != null) {
                if (fBSSoftInfoWithPosition.Position == holder.position) {
                    // White is set first because the INSTALL_SUC and installing branches switch
                    // the label to grey. Other statuses rely on this reset.
                    holder.actionText.setTextColor(Color.WHITE);
                    if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
                        holder.actionText.setText("等待");
                    } else if (status == TaskStatus.DOWNLOAD_FAIL) {
                        holder.actionText.setText("重试");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {
                        holder.actionText.setText("安装");
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                    } else if (status == TaskStatus.GETTINGDATA) {
                        holder.actionText.setText("等待");
                    } else if (status == TaskStatus.DOWNLOADING) {
                        // Example: a percent value of 62 shows "62%" and fills the bar to 62.
                        holder.actionText.setText(percent + "%");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.button_click);
                        holder.progressBar.setProgress(percent);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else if (status == TaskStatus.NOT_DOWNLOAD) {
                        // Unlike bindItemView, this path sets the download label explicitly,
                        // because the holder still shows whatever label it had before.
                        holder.actionText.setText("下载");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (status == TaskStatus.INSTALL_SUC) {
                        holder.actionText.setText("打开");
                        holder.actionText.setTextColor(Color.parseColor("#656565"));
                        holder.actionButton.setBackgroundResource(R.color.button_background);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (status == TaskStatus.INSTALL_FAIL) {
                        holder.actionText.setText("安装");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (status == TaskStatus.DOWNLOAD_CANCEL) {
                        holder.actionText.setText("继续");
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else if (status == TaskStatus.INSTALLING || status == TaskStatus.WATTING_FOR_INSTALL) {
                        holder.actionText.setText("安装中");
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.actionText.setTextColor(Color.parseColor("#656565"));
                        holder.actionButton.setBackgroundResource(R.color.button_background);
                    } else if (status == TaskStatus.NEED_UPDATE) {
                        holder.actionText.setText("更新");
                        holder.actionButton
                                .setBackgroundResource(R.drawable.testbackground);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }

    /**
     * Nothing is needed here, because imageOptions shows default_icon on failure.
     */
    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

    }

    /**
     * clickPosition is the position passed to displayImage in bindItemView. The bitmap is stored
     * only while that app is still bound to its holder, and later binds then use the stored bitmap
     * without loading again.
     */
    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap,
            int clickPosition) {
        FBSSoftInfo fbsSoftInfo = softInfoList.get(clickPosition);
        FBSSoftInfoWithPosition fBSSoftInfoWithPosition = softInfoMap
                .get(fbsSoftInfo.getSoftId());
        if (fBSSoftInfoWithPosition != null) {
            ViewHolder holder = (ViewHolder) fBSSoftInfoWithPosition.ViewHolder;
            if (holder != null) {
                if (fBSSoftInfoWithPosition.Position == holder.position) {
                    fBSSoftInfoWithPosition.FbsSoftInfo.setDownLoad_icon(bitmap);
                }
            }

        }

    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {

    }

    /**
     * Called when an app's APK is removed. If the app's row is still bound to its holder, the row
     * goes back to the download button look. The app's map entry is then dropped and the list is
     * refreshed.
     */
    @Override
    public void OnRemove(FBSSoftInfo softInfo) {
        FBSSoftInfoWithPosition fBSSoftInfoWithPosition = softInfoMap
                .get(softInfo.getSoftId());
        ViewHolder holder = (ViewHolder) fBSSoftInfoWithPosition.ViewHolder;

        if (holder != null) {
            if (fBSSoftInfoWithPosition.Position == holder.position) {
                holder.actionText.setText("下载");
                holder.actionButton
                        .setBackgroundResource(R.drawable.testbackground);
                holder.actionButton.setClickable(true);
            }
        }
        // Removing the entry means later download callbacks for this soft ID find no record and
        // change nothing.
        softInfoMap.remove(softInfo.getSoftId());
        notifyDataSetChanged();
    }

    /**
     * position comes from the scaled icon's listener and indexes softInfoList. It opens the same
     * detail page as a row click, with the search fragment tag and the current keyword.
     */
    @Override
    public void OnScaled(int position, String name) {
        FBSSoftInfo temp = softInfoList.get(position);
        if (temp != null) {
            UI_AppInfo.show(activity, temp, SearchFragment.TAG, searchKeyword);
        }
    }
}
