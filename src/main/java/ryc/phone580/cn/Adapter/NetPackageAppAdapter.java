/*
 * Lists the apps of a package with a selection box, icon, details and a download button whose
 * label, background and progress bar follow each app's download status. bindView fills a row and
 * records in appsById the position and view holder each app was bound to; the constructor
 * registers the adapter with the DownloadTaskManager singleton, and OnDownloadCallback uses those
 * records to store the new status on the model and, when the holder still shows that app, to
 * redraw the button in place without rebinding. Row clicks and icon scaling both record the click
 * with FileRemember and open the app's detail screen through UI_AppInfo. appsById is filled only
 * from the apps present at construction.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.SelectApp;
import ryc.phone580.cn.MyWidget.Button_move;
import ryc.phone580.cn.MyWidget.Imageview_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UI.UI_AppInfo;
import ryc.phone580.cn.UI.UI_PackageAppList;
import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.UIListenner.OnclickListener_MoveImg;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class NetPackageAppAdapter extends BaseAdapter implements ScaleImageViewListener, DownloadListener {
    Context context;
    List<SelectApp> apps;
    /**
     * Filled once in the constructor, so apps added to the list afterwards get no download
     * callbacks and no recorded holder.
     */
    Map<String, SelectApp> appsById = new LinkedHashMap<String, SelectApp>();
    /**
     * Decoded once and reused for every row as the icon shown while its online image loads.
     */
    Bitmap defaultIcon;
    AQuery query;
    int screenWidth;
    int screenHeight;
    /**
     * Handed, with each row's icon and the screen size, to every button's OnclickListener_MoveImg.
     */
    ImageView imageView;

    public NetPackageAppAdapter(List<SelectApp> apps, Context context, ImageView iv) {
        this.apps = apps;
        for (SelectApp app : apps) {
            appsById.put(app.App.getSoftId(), app);
        }
        this.context = context;


        defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_icon);
        query = new AQuery(this.context);

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        imageView = iv;
        DownloadTaskManager.getInstance().addListenner(this);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.net_package_app_listview_item, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.selectBox = (ImageView) convertView.findViewById(R.id.package_listview_item_select);
            itemViewHolder.icon = (Imageview_scale) convertView.findViewById(R.id.package_listview_item_icon);
            itemViewHolder.name = (TextView) convertView.findViewById(R.id.package_listview_item_name);
            itemViewHolder.type = (TextView) convertView.findViewById(R.id.package_listview_item_type);
            itemViewHolder.size = (TextView) convertView.findViewById(R.id.package_listview_item_size);
            itemViewHolder.downloadCount = (TextView) convertView.findViewById(R.id.package_listview_item_download_count);
            itemViewHolder.button = (Button_move) convertView.findViewById(R.id.package_listview_item_button222);
            itemViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.package_listview_item_progress);
            itemViewHolder.buttonText = (TextView) convertView.findViewById(R.id.package_listview_item_buttontext);
            convertView.setTag(itemViewHolder);

            // Attached only when a row is inflated; it reads holder.position at click time, so a
            // recycled row opens the app it is currently bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    // The click is recorded before the null check, so a row whose App is null
                    // still logs a click but opens nothing.
                    FileRemember.Remember(context, new clickRemember(holder.position, "专题列表", "整行"));

                    FBSSoftInfo item = apps.get(holder.position).App;

                    if (item == null)
                        return;
                    // Failures while opening the detail screen are only logged, so they do not
                    // propagate out of the click handler.
                    try {
                        UI_AppInfo.show(context, item, UI_PackageAppList.class.getName());
                    } catch (Exception ex) {

                        Log.d("zzz", ex.toString());

                    }
                }
            });
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        bindView(position, itemViewHolder);


        return convertView;
    }

    private void bindView(int position, ItemViewHolder itemViewHolder) {
        SelectApp app = apps.get(position);
        // Reset to unchecked on every bind so a recycled row drops the previous app's check; the
        // status check below turns it back on where needed.
        itemViewHolder.selectBox.setImageResource(R.drawable.login_remember_password1);
        itemViewHolder.selectBox.setTag(position);
        itemViewHolder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read back from the tag set above rather than taken from bindView's
                // position argument.
                int pos = Integer.parseInt(v.getTag().toString());
                // Only NOT_DOWNLOAD apps can be toggled; every other status is forced to selected in
                // bindView.
                if (apps.get(pos).App.getStatus() != TaskStatus.NOT_DOWNLOAD)
                    return;

                if (apps.get(pos).IsSelected) {
                    apps.get(pos).IsSelected = false;
                    ((ImageView) v).setImageResource(R.drawable.login_remember_password1);
                } else {
                    apps.get(pos).IsSelected = true;
                    ((ImageView) v).setImageResource(R.drawable.login_remember_password2);
                }

            }
        });

        FBSSoftInfo item = app.App;
        itemViewHolder.position = position;
        itemViewHolder.icon.setTag(position);
        itemViewHolder.name.setText(item.getName());
        itemViewHolder.type.setText(item.getTree_name());
        itemViewHolder.size.setText(item.getFileSize());
        // Text, color and background are reset to the download look first, so statuses below that
        // change only some of them still replace what a recycled row showed for another app.
        itemViewHolder.buttonText.setTextSize(18);
        itemViewHolder.buttonText.setText("下载");
        itemViewHolder.buttonText.setTextColor(Color.WHITE);

        View button = itemViewHolder.button;
        button.setTag(item);
        button.setBackgroundResource(R.drawable.button_click);

        button.setClickable(true);
        // A new listener is built on each bind so it carries the current position and the button's
        // name.
        button.setOnClickListener(new OnclickListener_MoveImg(itemViewHolder.icon, imageView, screenWidth, screenHeight, context, position, "专题列表", itemViewHolder.button.getName()));

        AQuery aq = query.id(itemViewHolder.icon);

        // Loads the app's online icon, with default_icon as fallback and the imagescale animator
        // on display.
        aq.image(item.getOnline_ICON(), true, true, 0, R.drawable.default_icon, defaultIcon, R.animator.imagescale);
        itemViewHolder.downloadCount.setText(item.getDownloadCount() + "次下载");
        // Scaling the icon calls OnScaled with the position tagged above.
        itemViewHolder.icon.setOnScaledListener(this);

        int status = item.getStatus();
        // Hidden by default; only DOWNLOADING and DOWNLOAD_CANCEL show it.
        itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
        // every status other than NOT_DOWNLOAD and DOWNLOAD_FAIL marks the item as selected
        boolean mustSelect = ((item.getStatus() != TaskStatus.NOT_DOWNLOAD) && (item.getStatus() != TaskStatus.DOWNLOAD_FAIL));
        // IsSelected is only ever set to true here and never cleared, so an app stays selected
        // after its status returns to NOT_DOWNLOAD.
        if (mustSelect || app.IsSelected) {
            app.IsSelected = true;
            itemViewHolder.selectBox.setImageResource(R.drawable.login_remember_password2);
        }

        // Only DOWNLOADING and DOWNLOAD_CANCEL show the progress bar, both using the percent
        // stored on the item, which OnDownloadCallback keeps current. Example: 42 stored while
        // downloading shows "42%" on the button and a bar at 42.
        if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
            itemViewHolder.buttonText.setText("等待");
        } else if (status == TaskStatus.DOWNLOAD_FAIL) {//下载失败
            itemViewHolder.buttonText.setText("重试");
            button.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {//下载完成，待安装
            itemViewHolder.buttonText.setText("安装");
            button.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.GETTINGDATA) {
            itemViewHolder.buttonText.setText("等待");
        } else if (status == TaskStatus.DOWNLOADING) {//下载中
            itemViewHolder.buttonText.setText(item.getProgreePercent() + "%");
            itemViewHolder.progressBar.setProgress(item.getProgreePercent());
            itemViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else if (status == TaskStatus.NOT_DOWNLOAD) {
            button.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.INSTALL_SUC) {//已安装
            itemViewHolder.buttonText.setText("打开");
            itemViewHolder.buttonText.setTextColor(Color.parseColor("#656565"));
            button.setBackgroundResource(R.color.button_background);
        } else if (status == TaskStatus.INSTALL_FAIL) {
            itemViewHolder.buttonText.setText("安装");
            button.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.DOWNLOAD_CANCEL) {
            itemViewHolder.buttonText.setText("继续");
            itemViewHolder.progressBar.setProgress(item.getProgreePercent());
            itemViewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        // Records where this app is shown so OnDownloadCallback can reach its views. If the soft
        // id is not in appsById, get returns null and the NullPointerException from the next line
        // is caught, leaving that app without live updates.
        try {
            SelectApp selectApp = appsById.get(item.getSoftId());
            selectApp.Position = position;
            selectApp.ViewHolder = itemViewHolder;
        } catch (Exception e) {
        }
    }

    private class ItemViewHolder {
        Imageview_scale icon;
        ImageView selectBox;
        TextView name;
        TextView type;
        TextView size;
        TextView downloadCount;
        Button_move button;
        TextView buttonText;
        ProgressBar progressBar;
        /**
         * Position this holder was last bound to; the row click reads it, and OnDownloadCallback
         * compares it with the app's recorded Position to tell whether the holder still shows that
         * app.
         */
        int position;
    }

    @Override
    public void OnScaled(int position, String destinationString) {
        FBSSoftInfo item = apps.get(position).App;
        if (item == null)
            return;
        try {
            FileRemember.Remember(context, new clickRemember(position, "专题列表", "图标"));
            UI_AppInfo.show(context, item, UI_PackageAppList.class.getName());
        } catch (Exception ex) {

            Log.d("zzz", ex.toString());

        }
    }

    @Override
    public void OnDownloadCallback(FBSSoftInfo currentSoftInfo, int status, int processPercent, int fileLenth, String errMsg) {
        // Callbacks for apps not in appsById are ignored.
        SelectApp app = appsById.get(currentSoftInfo.getSoftId());
        if (app == null)
            return;

        // The model is updated before the view check, so an off-screen or recycled row shows the
        // new status the next time bindView runs.
        app.App.setStatus(status);
        app.App.setProgreePercent(processPercent);
        ItemViewHolder holder = (ItemViewHolder) app.ViewHolder;
        // Holders are reused as rows scroll. Example: app A recorded Position 2 with holder H;
        // once H is rebound to position 9, H.position is 9, so the update is skipped and the app
        // now shown in H is left as it is.
        if (holder == null || app.Position != holder.position)
            return;

        // White is restored first because INSTALL_SUC sets a grey text color that a later status
        // would otherwise keep.
        holder.buttonText.setTextColor(Color.WHITE);
        if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
            holder.buttonText.setText("等待");
        } else if (status == TaskStatus.DOWNLOAD_FAIL) {//下载失败
            holder.buttonText.setText("重试");
            holder.button.setBackgroundResource(R.drawable.testbackground);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {//下载完成，待安装
            holder.buttonText.setText("安装");
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.button.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.GETTINGDATA) {
            holder.buttonText.setText("等待");
        } else if (status == TaskStatus.DOWNLOADING) {//下载中
            holder.buttonText.setText(processPercent + "%");
            // The default button background is restored here because a fail or not-downloaded
            // status may have set testbackground on this holder.
            holder.button.setBackgroundResource(R.drawable.button_click);
            holder.progressBar.setProgress(processPercent);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (status == TaskStatus.NOT_DOWNLOAD) {
            holder.buttonText.setText("下载");
            holder.button.setBackgroundResource(R.drawable.testbackground);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (status == TaskStatus.INSTALL_SUC) {//已安装
            holder.buttonText.setText("打开");
            holder.buttonText.setTextColor(Color.parseColor("#656565"));
            holder.button.setBackgroundResource(R.color.button_background);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (status == TaskStatus.INSTALL_FAIL) {
            holder.buttonText.setText("安装");
            holder.button.setBackgroundResource(R.drawable.testbackground);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (status == TaskStatus.DOWNLOAD_CANCEL) {
            // DOWNLOAD_CANCEL shows the bar with whatever progress it last held; processPercent is
            // not applied here.
            holder.buttonText.setText("继续");
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
