/*
 * Shows one app's detail page: icon, name, download count, size, an HTML description, and a bottom
 * panel that both shows and drives the app's download and install state. setSoftInfo may be called
 * before or after the view exists. It always stores the app, but it fills the views only once
 * initViews has run, which is why onCreateView calls it again. The status held in the shared
 * softInfo decides which of two bottom panels is visible: defaultLayout with one action label, or
 * clickLayout with a progress bar and stop and delete buttons. Clicks hand the app to the
 * DownloadTaskManager singleton, whose OnDownloadCallback reports status changes back; these are
 * written into softInfo and redrawn while the fragment is registered.
 */
package ryc.phone580.cn.Fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tools.SizeUtil;

/**
 * 软件详情界面
 */
public class AppDetailFragment extends BaseFragment implements ScaleButtonListener,DownloadListener {
    public final static String TAG = "AppDetailFragment";
    private View rootView;
    private View infoLayout;
    private View boomLayout;
    private ImageView iconView;
    /**
     * Placeholder bitmap, decoded once in initViews and passed to AQuery with each icon load.
     */
    Bitmap defaultIcon;
    private TextView nameText;
    private TextView downloadCountText;
    private TextView sizeText;
    /**
     * Panel holding the single action label (download, install, open, update, installing); it is
     * shown when no transfer is in progress.
     */
    View defaultLayout;
    /**
     * Panel holding the progress bar, percent and speed texts, the stop/start/restart button and
     * the delete button; it is shown while a download is active, paused or failed.
     */
    View clickLayout;
    private PopupWindow popupWindow;
    WebView detailWebView;
    AQuery query;

    ImageView stopButton;
    private ScrollView scrollView;
    /**
     * App currently shown. Every click handler reads its status, and OnDownloadCallback overwrites
     * that status when a matching callback arrives.
     */
    FBSSoftInfo softInfo;
    /**
     * Set by initViews. Until it is true, setSoftInfo only records its arguments and touches no
     * view.
     */
    boolean viewsReady = false;
    /**
     * Sent to OnlineSoftManager.getDetail together with the soft id to fetch the description HTML.
     */
    private String detailId;

    /**
     * Message what 0 shows popupWindow anchored to the bottom of rootView. The switch has no other
     * case, so every other code does nothing.
     */
    private Handler popupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    popupWindow.showAtLocation(rootView,
                            Gravity.BOTTOM, 0, 0);
                    popupWindow.update();
                    break;
            }
        }

    };
    /**
     * Order matters: initViews must run before setSoftInfo, because setSoftInfo checks viewsReady
     * and writes to the views that initViews finds. Registration for download callbacks comes
     * last, so callbacks reach views that already exist.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle saveInfoBundle){
        rootView=inflater.inflate(R.layout.app_detail_layout,parent,false);
        query = new AQuery(getActivity());
        ImageView leftButton=(ImageView)rootView.findViewById(R.id.title_left_btn);
        // The arrow image itself takes no taps; the surrounding ryc_left_raly area handles the
        // back tap instead.
        leftButton.setClickable(false);
        RelativeLayout ryc_left_raly=(RelativeLayout)rootView.findViewById(R.id.ryc_left_raly);
        ryc_left_raly.setVisibility(View.VISIBLE);
        ryc_left_raly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        TextView title=(TextView)rootView.findViewById(R.id.title_text);
        title.setText("应用详情");

        initViews(rootView);
        // Replays an app that was set before the view existed, so its data is drawn now.
        if(softInfo != null){
            setSoftInfo(softInfo, detailId);
        }
        DownloadTaskManager.getInstance().addListenner(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The views the callbacks update go with the view; onCreateView registers again.
        DownloadTaskManager.getInstance().removeListenner(this);
        super.onDestroyView();
    }

    /**
     * Stores the app and detail id first. When the views exist, it fills the header, starts a
     * background fetch for the description, and redraws the bottom panel from the status.
     */
    public void setSoftInfo(FBSSoftInfo info,String detailId){
        this.softInfo = info;
        this.detailId = detailId;

        if(viewsReady){
            // Returns to the top so a newly shown app does not open scrolled to where the previous
            // one was left.
            scrollView.scrollTo(0, 0);
            if (softInfo != null){
                query.id(iconView).image(softInfo.getOnline_ICON(),true,true,0,R.drawable.default_icon,defaultIcon,R.animator.imagescale);
                nameText.setText(softInfo.getName());
                // The count is followed by a Chinese suffix, so a count of 120 shows as "120次下载".
                downloadCountText.setText(softInfo.getDownloadCount() + "次下载");
                sizeText.setText(softInfo.getFileSize());
                if(softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL){
                    stopButton.setImageResource(R.drawable.start);
                }
                softInfo.getSoftId();
            }

            // The detail fetch runs on a new thread, keeping the network call off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DataResult dr = OnlineSoftManager.getInstance().getDetail(softInfo.getSoftId(), detailId);
                    // Only the first entry of the change list is used. A failed or empty result
                    // leaves the WebView showing whatever it had before.
                    if (dr.getIsSuc() && dr.getChangeList() != null && dr.getChangeList().size() != 0) {
                        if (detailWebView != null) {
                            // The WebView is touched on the UI thread only.
                            detailWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    detailWebView.getSettings().setJavaScriptEnabled(true);
                                    // With a null base URL, the HTML string is loaded as
                                    // about:blank.
                                    detailWebView.loadDataWithBaseURL(null, ((FBSSoftInfo) dr.getChangeList().get(0)).getDetail(),
                                            "text/html", "utf-8", null);
                                }
                            });
                        }
                    }
                }
            }).start();

            // Without a soft id there is nothing to show or download, so both the header and the
            // bottom panel are hidden. Otherwise both are shown and the panel is redrawn from the
            // status.
            if(softInfo == null ||  softInfo.getSoftId()== null || softInfo.getSoftId().isEmpty()){
                infoLayout.setVisibility(View.GONE);
                boomLayout.setVisibility(View.GONE);
            }
            else {
                infoLayout.setVisibility(View.VISIBLE);
                boomLayout.setVisibility(View.VISIBLE);
                initStatus();
            }
        }
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
    }

    /**
     * Maps softInfo's status to panel visibility, labels and the stop icon. It reads the progress
     * and speed from softInfo itself, whereas OnDownloadCallback takes them from its arguments.
     */
    public void initStatus(){

        if(softInfo != null){
            int status  = softInfo.getStatus();
            // Default state for the branches below. A status matched by none of them keeps the
            // default panel showing the label it already had.
            defaultLayout.setVisibility(View.VISIBLE);
            clickLayout.setVisibility(View.INVISIBLE);
            TextView textInfo= ((TextView)defaultLayout.findViewById(R.id.app_info_text));
            if(status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.DOWNLOADING
                    || status == TaskStatus.GETTINGDATA || status == TaskStatus.WAITTING_FOR_DOWNLOAD){
                defaultLayout.setVisibility(View.INVISIBLE);
                clickLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(R.drawable.stop);
                ProgressBar bar = (ProgressBar) clickLayout.findViewById(R.id.app_info_click_progress);
                // Reset first so a previous app's progress is not left showing; only DOWNLOADING
                // fills in the percent and speed.
                bar.setProgress(0);
                if(status == TaskStatus.DOWNLOADING){
                    // For a progress of 37, the bar is set to 37 and the text reads "37%".
                    bar.setProgress(softInfo.getProgreePercent());
                    ((TextView)clickLayout.findViewById(R.id.app_info_click_progress_text)).setText(softInfo.getProgreePercent() + "%");
                    TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                    speedInfo.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    // Resets the speed text to grey, because DOWNLOAD_FAIL may have turned it red
                    // earlier.
                    speedInfo.setText(SizeUtil.SizeFormatWithSpeed(softInfo.getSpeed()));
                }
                if(status == TaskStatus.DOWNLOADING || status == TaskStatus.GETTINGDATA
                        || status == TaskStatus.WAITTING_FOR_DOWNLOAD){
                    stopButton.setImageResource(R.drawable.stop);
                }
                // DOWNLOAD_CANCEL swaps the stop icon for start and clears the speed text.
                if(status == TaskStatus.DOWNLOAD_CANCEL){
                    stopButton.setImageResource(R.drawable.start);
                    TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                    speedInfo.setText("");
                }

            }else if(status == TaskStatus.WATTING_FOR_INSTALL || status == TaskStatus.INSTALLING){
                textInfo.setText("安装中...");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }

            else if(status == TaskStatus.INSTALL_SUC){
                textInfo.setText("打开");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }

            else if(status == TaskStatus.DOWNLOAD_FAIL){
                TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                speedInfo.setTextColor(Color.rgb(255, 0, 0));
                speedInfo.setText("下载失败");
                // The hidden default label is also reset to download, so it reads correctly once
                // the panel is shown again.
                textInfo.setText("下载");
                defaultLayout.setVisibility(View.INVISIBLE);
                clickLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(R.drawable.download_restart);
            }

            else if(status == TaskStatus.NOT_DOWNLOAD){
                textInfo.setText("下载");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }else if(status == TaskStatus.INSTALL_FAIL || status == TaskStatus.DOWNLOAD_SUCCESS
                    || status == TaskStatus.NOT_INSTALL){
                textInfo.setText("安装");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }else if(status == TaskStatus.NEED_UPDATE){
                textInfo.setText("更新");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets viewsReady, finds every view and wires the three panel click handlers, then draws the
     * current status.
     */
    private void initViews(View parent) {
        viewsReady = true;
        infoLayout = parent.findViewById(R.id.app_info_layout);
        boomLayout = parent.findViewById(R.id.app_info_boom_layout);
        iconView = (ImageView) parent.findViewById(R.id.app_info_icon);
        // Decoded from resources on each call, so each new view gets its own bitmap.
        defaultIcon = BitmapFactory.decodeResource(getResources(),R.drawable.default_icon);
        nameText = (TextView) parent.findViewById(R.id.app_info_name);
        downloadCountText = (TextView) parent.findViewById(R.id.app_info_downloadcount);
        sizeText = (TextView) parent.findViewById(R.id.app_info_size);

        defaultLayout = parent.findViewById(R.id.app_info_defult_layout);
        clickLayout = parent.findViewById(R.id.app_info_click_layout);
        // DOWNLOAD_FAIL, NOT_DOWNLOAD, DOWNLOAD_CANCEL and NEED_UPDATE queue a download and switch
        // to the progress panel at once. DOWNLOAD_SUCCESS and INSTALL_FAIL install, INSTALL_SUC
        // opens, and any other status is ignored.
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Before any app is set, taps do nothing.
                if(softInfo != null){
                    if(softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL
                            || softInfo.getStatus() == TaskStatus.NOT_DOWNLOAD
                            || softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL
                            || softInfo.getStatus() == TaskStatus.NEED_UPDATE){
                        // Switches panels at once rather than waiting for the manager's first
                        // callback.
                        DownloadTaskManager.getInstance().addTask(softInfo);
                        defaultLayout.setVisibility(View.INVISIBLE);
                        clickLayout.setVisibility(View.VISIBLE);
                    }
                    else if(softInfo.getStatus() == TaskStatus.DOWNLOAD_SUCCESS
                            || softInfo.getStatus() == TaskStatus.INSTALL_FAIL){
                        AppControls.Install(softInfo, getActivity());
                    }
                    else if(softInfo.getStatus() == TaskStatus.INSTALL_SUC){
                        AppControls.Open(softInfo);
                    }
                }
            }
        });

        // The stop button lives inside clickLayout, so it is looked up from that panel.
        stopButton = (ImageView) clickLayout.findViewById(R.id.app_info_click_stop);
        // The icon changes before the manager call, so it updates without waiting for a callback.
        // DOWNLOADING, WAITTING_FOR_DOWNLOAD and GETTINGDATA stop the task; DOWNLOAD_CANCEL and
        // DOWNLOAD_FAIL clear the speed and queue it again.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(softInfo != null){
                    if(softInfo.getStatus() == TaskStatus.DOWNLOADING
                            || softInfo.getStatus() == TaskStatus.WAITTING_FOR_DOWNLOAD
                            || softInfo.getStatus() == TaskStatus.GETTINGDATA){
                        ((ImageView)paramView).setImageResource(R.drawable.start);
                        DownloadTaskManager.getInstance().Stop(softInfo);
                    }
                    else if(softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL
                            || softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL){
                        ((ImageView)paramView).setImageResource(R.drawable.stop);
                        TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                        speedInfo.setText("");
                        DownloadTaskManager.getInstance().addTask(softInfo);
                    }
                }
            }
        });

        ((ImageView)clickLayout.findViewById(R.id.app_info_click_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(softInfo != null){
                    if(softInfo.getStatus() == TaskStatus.DOWNLOADING
                            || softInfo.getStatus() == TaskStatus.WAITTING_FOR_DOWNLOAD
                            || softInfo.getStatus() == TaskStatus.GETTINGDATA
                            || softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL
                            || softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL){
                        showDeleteDialog();
                    }
                }
            }
        });

        // Runs only after defaultLayout, clickLayout and stopButton are assigned, because it
        // dereferences them. The WebView and ScrollView are found afterwards because initStatus
        // does not use them.
        initStatus();
        detailWebView = (WebView) parent.findViewById(R.id.app_info_webview);
        scrollView = (ScrollView) parent.findViewById(R.id.appdetailscrollview);
    }

    /**
     * Stops the task before the dialog opens, so the download stays paused while the user decides.
     * Cancel re-queues it and confirm removes it.
     */
    private void showDeleteDialog(){
        DownloadTaskManager.getInstance().Stop(softInfo);
        final Dialog dialog = new Dialog(getActivity(), R.style.tests4);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View deleteDialogView = layoutInflater.inflate(R.layout.delete_dialog, null);
        ((Button_scale)deleteDialogView.findViewById(R.id.dialog_cancel)).SetListener(new ScaleButtonListener() {
            @Override
            public void Onscaled(View v) {
                //取消
                DownloadTaskManager.getInstance().addTask(softInfo);
                dialog.dismiss();
            }
        });
        ((Button_scale)deleteDialogView.findViewById(R.id.dialog_sure)).SetListener(new ScaleButtonListener() {
            @Override
            public void Onscaled(View v) {
                //删除
                DownloadTaskManager.getInstance().Remove(softInfo);
                ((TextView)defaultLayout.findViewById(R.id.app_info_text)).setText("下载");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
                dialog.dismiss();
            }
        });
        dialog.setContentView(deleteDialogView);
        dialog.show();
        ViewGroup.LayoutParams layoutParams = deleteDialogView.getLayoutParams();
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // Integer arithmetic on the display size: a 1080x1920 display gives a dialog 972 wide
        // (1080*9/10) and 640 high (1920*1/3).
        layoutParams.width =defaultDisplay.getWidth()*9/10;
        layoutParams.height =defaultDisplay.getHeight()*1/3;
        deleteDialogView.setLayoutParams(layoutParams);
    }


    /**
     * NOT_DOWNLOAD and DOWNLOAD_FAIL start the download, and DOWNLOADING, WAITTING_FOR_DOWNLOAD and
     * GETTINGDATA stop it; other statuses do nothing.
     */
    @Override
    public void Onscaled(View v) {
        // DOWNLOAD_CANCEL is not restarted here, unlike in the stop button handler.
        int status = softInfo.getStatus();
        if(status == TaskStatus.NOT_DOWNLOAD || status == TaskStatus.DOWNLOAD_FAIL){
            DownloadTaskManager.getInstance().addTask(softInfo);
        }
        else if(status == TaskStatus.DOWNLOADING || status == TaskStatus.WAITTING_FOR_DOWNLOAD
                || status == TaskStatus.GETTINGDATA){
            DownloadTaskManager.getInstance().Stop(softInfo);
        }
    }

    @Override
    public void OnDownloadCallback(FBSSoftInfo softInfo,  int status, int aProgress, int speed, String size) {
        if(this.softInfo != null && this.softInfo.getSoftId() != null && this.softInfo.getSoftId().equals(softInfo.getSoftId())){
            // Storing the status means later clicks and a later initStatus act on the latest
            // state, not the one from when the app was set.
            this.softInfo.setStatus(status);
            if(status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.DOWNLOADING
                    || status == TaskStatus.GETTINGDATA || status == TaskStatus.WAITTING_FOR_DOWNLOAD){

                    defaultLayout.setVisibility(View.INVISIBLE);
                    clickLayout.setVisibility(View.VISIBLE);
                    stopButton.setImageResource(R.drawable.stop);
                    ProgressBar bar = (ProgressBar) clickLayout.findViewById(R.id.app_info_click_progress);
                    if (status == TaskStatus.DOWNLOADING) {
                        // The percent comes from aProgress, so 58 gives a bar at 58 and the text
                        // "58%". The speed is read from the passed softInfo's getSpeed().
                        bar.setProgress(aProgress);
                        ((TextView) clickLayout.findViewById(R.id.app_info_click_progress_text)).setText(aProgress + "%");
                        TextView speedInfo = ((TextView) clickLayout.findViewById(R.id.app_info_speed_text));
                        speedInfo.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        speedInfo.setText(SizeUtil.SizeFormatWithSpeed(softInfo.getSpeed()));
                    }


                if(status == TaskStatus.DOWNLOADING || status == TaskStatus.GETTINGDATA
                        || status == TaskStatus.WAITTING_FOR_DOWNLOAD){
                    stopButton.setImageResource(R.drawable.stop);
                }
                // A paused task shows the start icon with no speed, matching initStatus.
                if(status == TaskStatus.DOWNLOAD_CANCEL){
                    stopButton.setImageResource(R.drawable.start);
                    TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                    speedInfo.setText("");
                }
            }
            else if(status == TaskStatus.WATTING_FOR_INSTALL || status == TaskStatus.INSTALLING){
                ((TextView)defaultLayout.findViewById(R.id.app_info_text)).setText("安装中...");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }
            else if(status == TaskStatus.INSTALL_SUC){
                ((TextView)defaultLayout.findViewById(R.id.app_info_text)).setText("打开");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }

            else if(status == TaskStatus.DOWNLOAD_FAIL){
                TextView speedInfo = ((TextView)clickLayout.findViewById(R.id.app_info_speed_text));
                speedInfo.setTextColor(Color.rgb(255, 0, 0));
                speedInfo.setText("下载失败");
                ((TextView)defaultLayout.findViewById(R.id.app_info_text)).setText("下载");
                defaultLayout.setVisibility(View.INVISIBLE);
                clickLayout.setVisibility(View.VISIBLE);
                stopButton.setImageResource(R.drawable.download_restart);
            }
            else {
                ((TextView)defaultLayout.findViewById(R.id.app_info_text)).setText("安装");
                defaultLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.INVISIBLE);
            }

        }
    }
}
