/*
 * Shows a list of apps that can be updated, each row with a select icon and an action button whose
 * label, background and progress bar follow the app's TaskStatus. The constructor indexes the
 * SelectApp entries by soft id and registers the adapter with the DownloadTaskManager singleton.
 * It also wires the select-all icon and the scale button. The IsSelected flags on the shared
 * SelectApp objects are read and written by the select-all handler, the per-row icons,
 * bindViewHolder and Onscaled. bindViewHolder stores each row's index and holder on its SelectApp,
 * so OnDownloadCallback can repaint that one visible row directly instead of rebinding the whole
 * list.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.SelectApp;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.UIListenner.OnclickListener_Updata;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;

public class LocalUpdateAdapter extends BaseAdapter implements ScaleButtonListener, DownloadListener {
    List<SelectApp> selectApps;
    Context context;
    Bitmap defaultIcon;
    /**
     * Lets download callbacks find a row by soft id. If two apps share a soft id, the later entry
     * wins, and bind data for both rows is written to that one entry.
     */
    Map<String, SelectApp> selectAppsById = new LinkedHashMap<String, SelectApp>();
    AQuery aQuery;

    int screenWidth;
    int screenHeight;

    /**
     * Needs a non-null list whose entries all have a non-null App, because the loop below reads
     * each soft id.
     */
    public LocalUpdateAdapter(List<SelectApp> selectApps, Context context, ImageView selectAllIcon, Button_scale scaleView) {
        this.selectApps = selectApps;
        for (SelectApp temp : this.selectApps) {
            this.selectAppsById.put(temp.App.getSoftId(), temp);
        }
        this.context = context;
        defaultIcon = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.default_icon);

        aQuery = new AQuery(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // From here on the manager delivers progress for its downloads to OnDownloadCallback.
        DownloadTaskManager.getInstance().addListenner(this);

        // tag "1": nothing selected yet, tag "2": all selected
        selectAllIcon.setTag("1");
        // Toggles between select-all and deselect, using the view tag as the state set just above.
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = view.getTag().toString();
                if (tag.equals("1")) {
                    view.setTag("2");
                    ((ImageView) view).setImageResource(R.drawable.login_remember_password2);
                    for (SelectApp temp : selectApps) {
                        temp.IsSelected = true;
                        notifyDataSetChanged();
                    }
                } else if (tag.equals("2")) {
                    // Deselect clears only NOT_DOWNLOAD, DOWNLOAD_FAIL, GETTINGDATA and
                    // NEED_UPDATE rows. A GETTINGDATA row is marked selected again by
                    // bindViewHolder on the next bind, so after the refresh only the other three
                    // stay cleared.
                    view.setTag("1");
                    ((ImageView) view).setImageResource(R.drawable.login_remember_password1);
                    for (SelectApp temp : selectApps) {
                        if (temp.App.getStatus() == TaskStatus.NOT_DOWNLOAD || temp.App.getStatus() == TaskStatus.DOWNLOAD_FAIL || temp.App.getStatus() == TaskStatus.GETTINGDATA || temp.App.getStatus() == TaskStatus.NEED_UPDATE)
                            temp.IsSelected = false;
                    }
                    notifyDataSetChanged();

                }
            }
        });
        // A tap on the scale button ends up in Onscaled.
        scaleView.SetListener(this);
    }

    @Override
    public int getCount() {
        return selectApps.size();
    }

    @Override
    public Object getItem(int i) {
        return selectApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View cacheView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (cacheView == null) {
            cacheView = LayoutInflater.from(context).inflate(R.layout.net_package_app_listview_item, null);
            holder = new ViewHolder();

            holder.selectIcon = (ImageView) cacheView.findViewById(R.id.package_listview_item_select);

            holder.icon = (ImageView) cacheView.findViewById(R.id.package_listview_item_icon);
            holder.icon.setClickable(false);
            holder.nameText = (TextView) cacheView.findViewById(R.id.package_listview_item_name);
            holder.sizeText = (TextView) cacheView.findViewById(R.id.package_listview_item_size);
            holder.downloadCountText = (TextView) cacheView.findViewById(R.id.package_listview_item_download_count);
            holder.actionButton = (Button) cacheView.findViewById(R.id.package_listview_item_button222);
            holder.progressBar = (ProgressBar) cacheView.findViewById(R.id.package_listview_item_progress);
            holder.actionText = (TextView) cacheView.findViewById(R.id.package_listview_item_buttontext);
            cacheView.setTag(holder);
        } else {
            holder = (ViewHolder) cacheView.getTag();
        }


        bindViewHolder(i, holder);

        return cacheView;
    }

    /**
     * Holders are reused across rows, so every property that a status branch changes is first
     * reset to its default. Without the reset, a holder last used for a DOWNLOAD_SUCCESS app would
     * keep text size 12 and an unclickable button on a NEED_UPDATE row.
     */
    private void bindViewHolder(int index, final ViewHolder holder) {
        SelectApp selectApp = selectApps.get(index);
        holder.selectIcon.setImageResource(R.drawable.login_remember_password1);
        // The listener reads the row index from this tag, not from a captured variable.
        holder.selectIcon.setTag(index);
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = Integer.parseInt(view.getTag().toString());
                // Only NOT_DOWNLOAD and NEED_UPDATE rows can be toggled one by one; taps on other
                // rows are ignored.
                if (selectApps.get(i).App.getStatus() == TaskStatus.NOT_DOWNLOAD || selectApps.get(i).App.getStatus() == TaskStatus.NEED_UPDATE) {
                    if (selectApps.get(i).IsSelected) {
                        selectApps.get(i).IsSelected = false;
                        ((ImageView) view).setImageResource(R.drawable.login_remember_password1);
                    } else {
                        selectApps.get(i).IsSelected = true;
                        ((ImageView) view).setImageResource(R.drawable.login_remember_password2);
                    }
                }
            }
        });

        FBSSoftInfo app = selectApp.App;
        holder.position = index;

        holder.nameText.setText(app.getName());
        holder.sizeText.setText(app.getFileSize());

        holder.actionText.setTextSize(18);
        holder.actionText.setText("更新");
        // The button tag carries the app for the click listener set below.
        holder.actionButton.setTag(app);
        holder.actionButton.setBackgroundResource(R.drawable.button_click);
        holder.actionButton.setClickable(true);
        holder.actionButton.setOnClickListener(new OnclickListener_Updata());
        holder.icon.setImageDrawable(app.getLocal_icon());


        holder.downloadCountText.setText(app.getDownloadCount() + "次下载");
        int status = app.getStatus();
        // Hidden by default; only DOWNLOADING shows the bar.
        holder.progressBar.setVisibility(View.INVISIBLE);
        // Statuses other than NOT_DOWNLOAD, DOWNLOAD_FAIL and NEED_UPDATE are always shown and
        // stored as selected. For those three the user's choice is kept.
        if ((selectApp.App.getStatus() != TaskStatus.NOT_DOWNLOAD && selectApp.App.getStatus() != TaskStatus.DOWNLOAD_FAIL && selectApp.App.getStatus() != TaskStatus.NEED_UPDATE) || selectApp.IsSelected)
        {
            selectApp.IsSelected = true;
            holder.selectIcon.setImageResource(R.drawable.login_remember_password2);
        }

        // NEED_UPDATE matches no branch, so it keeps the defaults: label 更新, size 18, button_click
        // background, clickable. NOT_DOWNLOAD differs from it only by the testbackground
        // background.
        if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
            holder.actionText.setText("等待");
        } else if (status == TaskStatus.DOWNLOAD_FAIL) {

            holder.actionText.setText("更新");
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {
            holder.actionText.setText("已更新");
            holder.actionText.setTextSize(12);
            holder.actionButton.setClickable(false);
        } else if (status == TaskStatus.GETTINGDATA) {
            holder.actionText.setText("等待");
        } else if (status == TaskStatus.DOWNLOADING) {
            // The bar and label use the percent stored on the app at bind time. Later values
            // arrive through OnDownloadCallback.
            holder.actionText.setText(app.getProgreePercent() + "%");
            holder.progressBar.setProgress(app.getProgreePercent());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (status == TaskStatus.NOT_DOWNLOAD) {
            holder.actionButton.setBackgroundResource(R.drawable.testbackground);
        }

        // If the soft id is missing from the map, get returns null and the exception is swallowed,
        // so the row still shows but receives no live updates.
        try {
            this.selectAppsById.get(app.getSoftId()).Position = index;
            this.selectAppsById.get(app.getSoftId()).ViewHolder = holder;
        } catch (Exception ex) {
        }

    }

    /**
     * Repaints one row in place without notifyDataSetChanged. IsSelected is left unchanged, and
     * the total size and info arguments are not read.
     */
    @Override
    public void OnDownloadCallback(FBSSoftInfo app, int status, int progreePercent, int totalProgreeSize, String info) {

        SelectApp selectApp = this.selectAppsById.get(app.getSoftId());
        if (selectApp != null) {
            // Example of the check below: a holder bound to row 0 for app A (A.Position 0) is
            // reused for row 12 (holder.position 12). A still points at that holder, but 0 != 12,
            // so A's callbacks no longer overwrite app B's row.
            ViewHolder holder = (ViewHolder) selectApp.ViewHolder;
            // only update when the holder still shows this app
            if (holder != null && selectApp.Position == holder.position) {
                // The branches mirror bindViewHolder, but nothing resets the row first, so each
                // terminal state hides the progress bar itself. DOWNLOADING also restores the
                // button_click background that a fail state may have replaced.
                if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
                    holder.actionText.setText("等待");
                } else if (status == TaskStatus.DOWNLOAD_FAIL) {
                    holder.actionText.setText("更新");
                    holder.actionButton.setBackgroundResource(R.drawable.testbackground);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else if (status == TaskStatus.DOWNLOAD_SUCCESS) {
                    holder.actionText.setText("已更新");
                    holder.actionText.setTextSize(12);
                    holder.actionButton.setClickable(false);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else if (status == TaskStatus.GETTINGDATA) {
                    holder.actionText.setText("等待");
                } else if (status == TaskStatus.DOWNLOADING) {
                    holder.actionText.setText(progreePercent + "%");
                    holder.actionButton.setBackgroundResource(R.drawable.button_click);
                    holder.progressBar.setProgress(progreePercent);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else if (status == TaskStatus.NOT_DOWNLOAD) {
                    holder.actionText.setText("更新");
                    holder.actionButton.setBackgroundResource(R.drawable.testbackground);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Queues an update task for every selected app with status NOT_DOWNLOAD, DOWNLOAD_FAIL or
     * NEED_UPDATE. Selected apps with other statuses are skipped.
     */
    @Override
    public void Onscaled(View view) {
        // Set only when at least one task was queued.
        boolean isHaveSelect = false;
        for (SelectApp temp : selectApps) {
            if ((temp.App.getStatus() == TaskStatus.NOT_DOWNLOAD || temp.App.getStatus() == TaskStatus.DOWNLOAD_FAIL || temp.App.getStatus() == TaskStatus.NEED_UPDATE)) {
                if (temp.IsSelected) {
                    DownloadTaskManager.getInstance().addUpdateTask(temp.App);
                    isHaveSelect = true;
                }
            }
        }

        // When nothing was queued the toast is shown and the list is not refreshed.
        if (!isHaveSelect) {
            Toast.makeText(context, "请至少选择一项可更新应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rebinds all rows so they show whatever statuses the newly queued tasks now report.
        this.notifyDataSetChanged();

    }

    /**
     * Cached child views of one inflated row. position is the row index last bound, and
     * OnDownloadCallback compares it with SelectApp.Position.
     */
    private class ViewHolder {
        ImageView selectIcon;
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView downloadCountText;
        Button actionButton;
        TextView actionText;
        ProgressBar progressBar;

        int position;
    }

}
