/*
 * Shows download tasks as rows in a list and keeps each row in step with the task's status. The
 * constructor copies the given tasks into a list, indexes them by soft id, and registers the
 * adapter with the task manager; callers pair this with removeListenner. bindView fills a row from
 * the task's status. Download callbacks redraw only the row whose holder still shows that task,
 * found through infoMap. Tapping a row toggles an action strip, and tapping the strip opens a
 * delete dialog that can drop the task from the list, the map and the manager.
 */
package ryc.phone580.cn.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.FBSSoftInfoWithPosition;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.APKdeleteListener;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;
import ryc.phone580.cn.tools.SizeUtil;

public class DownloadListAdapter extends BaseAdapter implements APKdeleteListener,DownloadListener{
    /**
     * Keyed by soft id. Each entry holds the list position and ViewHolder from that task's most
     * recent bind, which is how OnDownloadCallback finds a row without a rebind. The entry is
     * removed when a delete is confirmed.
     */
    Map<String,FBSSoftInfoWithPosition> infoMap=new LinkedHashMap<String, FBSSoftInfoWithPosition>();
    Activity activity;
    /**
     * Row order follows the value order of the constructor's map. Positions stored as view tags
     * index into this list, so removing an item shifts every later position until the rows are
     * rebound.
     */
    List<FBSSoftInfo> softList;
    View emptyView;
    View listContainer;
    Bitmap defaultIcon;
    AQuery aQuery;
    ListView listView;
    /**
     * The action strip currently revealed by a row tap, or null when none is being tracked. The
     * row click handler compares strips by their position tags.
     */
    View selectedView;
    TextView headerText;
    int position=0;

    public DownloadListAdapter(Map<String,FBSSoftInfo> softInfoMap, Activity context,ListView listView,TextView headerText,View listContainer,View emptyView) {
        aQuery=new AQuery(context);
        // The values are copied into a new ArrayList because the delete confirmation removes items
        // from softList, and a bare Arrays.asList view would reject remove.
        softList = new ArrayList<FBSSoftInfo>(Arrays.asList(softInfoMap.values().toArray(new FBSSoftInfo[0])));
        activity = context;
        defaultIcon=BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_icon);
        this.listView=listView;
        this.headerText = headerText;
        this.listContainer=listContainer;
        this.emptyView=emptyView;
        for(FBSSoftInfo info:softList){
            // Items sharing a soft id keep separate rows but share one map entry, because the
            // later put overwrites the earlier one.
            infoMap.put(info.getSoftId(),new FBSSoftInfoWithPosition(info));
        }
        // Registration happens last, once every field a callback reads is set.
        DownloadTaskManager.getInstance().addListenner(this);
    }

    /**
     * 从下载任务管理器中注销当前监听。
     */
    public void removeListenner(){
        DownloadTaskManager.getInstance().removeListenner(this);
    }
    @Override
    public int getCount() {
        return softList.size();
    }

    @Override
    public Object getItem(int position) {
        return softList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay with an item after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View itemView = convertView;
        // Listeners are attached only when a row is inflated. They read positions from tags at
        // click time, so they stay correct when a recycled view is bound to another item.
        if (convertView == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.download_list_item, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) itemView.findViewById(R.id.download_listview_item_icon);
            holder.name = (TextView) itemView.findViewById(R.id.download_listview_item_name);
            holder.size = (TextView) itemView.findViewById(R.id.download_listview_item_size);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.download_listview_item_progress);
            holder.progressText = (TextView) itemView.findViewById(R.id.download_listview_item_progress_text);
            holder.button = (ImageView) itemView.findViewById(R.id.download_listview_item_button);
            holder.buttonText = (TextView) itemView.findViewById(R.id.download_listview_item_button_text);
            holder.rowLayout=itemView.findViewById(R.id.download_listview_item_relativeLayout);
            // The strip's tag is the position set in bindView. The strip is hidden and
            // selectedView cleared before the dialog opens, so the next row tap starts from a
            // state with no strip shown.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    int pos = Integer.parseInt(v.getTag().toString());
                    showDeleteDialog(pos);
                    selectedView=null;
                }
            });
            // Example: tapping row 2 with nothing selected shows its strip. Tapping row 2 again
            // toggles that strip and returns. Tapping row 5 then hides row 2's strip and shows row
            // 5's.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vh=(ViewHolder) v.getTag();
                    FileRemember.Remember(activity ,new clickRemember(vh.position,"下载列表","整行"));
                    View strip=v.findViewById(R.id.download_listview_item_relativeLayout);
                    if(selectedView==null){
                        strip.setVisibility(View.VISIBLE);
                        selectedView=strip;
                    }else{
                        // Tags are boxed Integers set in bindView, so equals compares positions,
                        // not view identity.
                        if(selectedView.getTag().equals(strip.getTag())){
                            if (selectedView.getVisibility()==View.VISIBLE) {
                                selectedView.setVisibility(View.GONE);
                            }else{
                                selectedView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }else{
                            selectedView.setVisibility(View.GONE);
                            strip.setVisibility(View.VISIBLE);
                            selectedView=strip;
                        }
                    }
                    // When the last item's strip opens, the list is moved toward its end so the
                    // strip can be seen.
                    if(Integer.parseInt(strip.getTag().toString())==softList.size()-1){
                        listView.setSelection(listView.getBottom());
                    }
                }
            });
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        bindView(position, holder);
        return itemView;
    }

    /**
     * Views are recycled, so every row part is reset on each bind. The strip is hidden, and the
     * progress bar stays invisible unless the status is DOWNLOADING or DOWNLOAD_CANCEL.
     */
    private void bindView(final int posInList, ViewHolder holder) {
        FBSSoftInfo info = softList.get(posInList);
        final int status = info.getStatus();
        // A locally held icon is used only when there is no online icon URL. Otherwise AQuery
        // loads the URL, using the default icon as the fallback and placeholder.
        if((info.getOnline_ICON()==null||info.getOnline_ICON().isEmpty())&&info.getDownLoad_icon()!=null){
            holder.icon.setImageBitmap(info.getDownLoad_icon());
        }else{
            aQuery.id(holder.icon).image(info.getOnline_ICON(),true, true, 0, R.drawable.default_icon,defaultIcon,R.animator.imagescale);
        }
        // The strip and the button each carry the position as a tag, and their click handlers
        // parse it back with toString.
        holder.rowLayout.setTag(posInList);
        holder.rowLayout.setVisibility(View.GONE);
        holder.name.setText(info.getName());
        holder.size.setText(info.getFileSize());
        // OnDownloadCallback compares this with the Position stored in infoMap to tell whether the
        // holder still shows this task.
        holder.position=posInList;
        holder.button.setTag(posInList);
        holder.button.setVisibility(View.VISIBLE);
        // Status is read again at click time, because callbacks change it without a rebind.
        // DOWNLOAD_FAIL, NOT_DOWNLOAD and DOWNLOAD_CANCEL start or resume; DOWNLOADING,
        // WAITTING_FOR_DOWNLOAD and GETTINGDATA stop; INSTALL_SUC opens; INSTALL_FAIL and
        // DOWNLOAD_SUCCESS install. Any other status
        // ignores the tap.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=Integer.parseInt(v.getTag().toString());
                FBSSoftInfo info=softList.get(pos);
                int status=info.getStatus();
                if(status==TaskStatus.DOWNLOAD_FAIL||status==TaskStatus.NOT_DOWNLOAD||status==TaskStatus.DOWNLOAD_CANCEL){
                    /* 记录下载埋点-【下载列表】*/
                    FileRemember.Remember(activity ,new clickRemember(pos,"下载列表","BTN-DOWNLOAD"));
                    DownloadTaskManager.getInstance().addTask(info);
                }else if(status==TaskStatus.DOWNLOADING||status==TaskStatus.WAITTING_FOR_DOWNLOAD||status==TaskStatus.GETTINGDATA){
                    DownloadTaskManager.getInstance().Stop(info);
                    /* 记录BTN埋点-【下载列表】*/
                    FileRemember.Remember(activity ,new clickRemember(pos,"下载列表","BTN"));
                }else if(status==TaskStatus.INSTALL_SUC){
                    /* 记录BTN埋点-【下载列表】*/
                    FileRemember.Remember(activity ,new clickRemember(pos,"下载列表","BTN"));

                    AppControls.Open(info);
                }else if(status==TaskStatus.INSTALL_FAIL||status==TaskStatus.DOWNLOAD_SUCCESS){
                    /* 记录BTN埋点-【下载列表】*/
                    FileRemember.Remember(activity ,new clickRemember(pos,"下载列表","BTN"));

                    AppControls.Install(info,activity);
                }
            }
        });
        holder.progressBar.setVisibility(View.INVISIBLE);
        if(status==TaskStatus.DOWNLOAD_FAIL||status==TaskStatus.GETDATAFAIL){
            holder.buttonText.setText("重试");
            holder.buttonText.setTextColor(Color.parseColor("#41b600"));
            holder.button.setImageResource(R.drawable.download_manager_restart);
            holder.progressText.setText("下载失败");
        }else if(status==TaskStatus.DOWNLOAD_SUCCESS){
            holder.buttonText.setText("安装");
            holder.buttonText.setTextColor(Color.parseColor("#399cd5"));
            holder.button.setImageResource(R.drawable.download_manager_install);
            holder.progressText.setText("下载成功");
        }else if(status==TaskStatus.DOWNLOADING){
            holder.buttonText.setText("暂停");
            holder.buttonText.setTextColor(Color.parseColor("#e99300"));
            holder.button.setImageResource(R.drawable.download_manager_stop);
            holder.progressText.setText(SizeUtil.SizeFormatWithSpeed(info.getSpeed()));
            // Progress comes from the task's stored percent. Callbacks instead pass progress as a
            // parameter.
            holder.progressBar.setProgress(info.getProgreePercent());
            holder.progressBar.setVisibility(View.VISIBLE);
        }else if(status==TaskStatus.DOWNLOAD_CANCEL){
            holder.buttonText.setText("继续");
            holder.buttonText.setTextColor(Color.parseColor("#41b600"));
            holder.button.setImageResource(R.drawable.download_manager_continue);
            holder.progressText.setText("已暂停");
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(info.getProgreePercent());
        }else if(status==TaskStatus.INSTALL_SUC){
            holder.buttonText.setText("打开");
            holder.buttonText.setTextColor(Color.parseColor("#399cd5"));
            holder.button.setImageResource(R.drawable.download_manager_open);
            holder.progressText.setText("已安装");
        }else if(status==TaskStatus.INSTALL_FAIL){
            holder.buttonText.setText("重试");
            holder.buttonText.setTextColor(Color.parseColor("#399cd5"));
            holder.button.setImageResource(R.drawable.download_manager_install);
            holder.progressText.setText("安装失败");
        }else if(status==TaskStatus.INSTALLING||status==TaskStatus.WATTING_FOR_INSTALL){
            holder.buttonText.setText("安装中");
            holder.buttonText.setTextColor(Color.parseColor("#399cd5"));
            holder.button.setImageResource(R.drawable.download_manager_install);
            holder.progressText.setText("正在安装");
            holder.progressBar.setVisibility(View.INVISIBLE);
        }else if(status==TaskStatus.WAITTING_FOR_DOWNLOAD||status==TaskStatus.GETTINGDATA||status==TaskStatus.GETDATASUC){
            holder.buttonText.setText("暂停");
            holder.buttonText.setTextColor(Color.parseColor("#e99300"));
            holder.button.setImageResource(R.drawable.download_manager_stop);
            holder.progressText.setText("等待下载");
        }
        // Example: a recycled holder bound to item 2 and later to item 9 leaves infoMap's entry
        // for item 2 at Position 2 while holder.position is 9. Callbacks for item 2 are then
        // skipped, and item 2 is drawn from its status at its next bind.
        infoMap.get(info.getSoftId()).Position=posInList;
        infoMap.get(info.getSoftId()).ViewHolder=holder;
    }

    @Override
    public void OnDownloadCallback(FBSSoftInfo info, int status, int progress, int speed, String msg) {
        FBSSoftInfoWithPosition infoWithPosition=infoMap.get(info.getSoftId());
        if(infoWithPosition!=null){
            ViewHolder vh=(ViewHolder)infoWithPosition.ViewHolder;
            // A missing holder or a position mismatch means the row is not showing this task, so
            // nothing is drawn.
            if(vh!=null&&infoWithPosition.Position==vh.position){
                if(status==TaskStatus.DOWNLOAD_FAIL||status==TaskStatus.GETDATAFAIL){
                    vh.buttonText.setText("重试");
                    vh.buttonText.setTextColor(Color.parseColor("#41b600"));
                    vh.button.setImageResource(R.drawable.download_manager_restart);
                    vh.progressText.setText("下载失败");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                }else if(status==TaskStatus.DOWNLOAD_SUCCESS){
                    vh.buttonText.setText("安装");
                    vh.buttonText.setTextColor(Color.parseColor("#399cd5"));
                    vh.button.setImageResource(R.drawable.download_manager_install);
                    vh.progressText.setText("下载成功");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                }else if(status==TaskStatus.DOWNLOADING){
                    vh.buttonText.setText("暂停");
                    vh.buttonText.setTextColor(Color.parseColor("#e99300"));
                    vh.button.setImageResource(R.drawable.download_manager_stop);
                    // The speed label reads the speed stored on info, not the speed parameter.
                    vh.progressText.setText(SizeUtil.SizeFormatWithSpeed(info.getSpeed()));
                    vh.progressBar.setProgress(progress);
                    vh.progressBar.setVisibility(View.VISIBLE);
                }else if(status==TaskStatus.DOWNLOAD_CANCEL){
                    vh.buttonText.setText("继续");
                    vh.buttonText.setTextColor(Color.parseColor("#41b600"));
                    vh.button.setImageResource(R.drawable.download_manager_continue);
                    vh.progressText.setText("已经暂停");
                }else if(status==TaskStatus.INSTALL_SUC){
                    vh.buttonText.setText("打开");
                    vh.buttonText.setTextColor(Color.parseColor("#399cd5"));
                    vh.button.setImageResource(R.drawable.download_manager_open);
                    vh.progressText.setText("已经安装");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                }else if(status==TaskStatus.INSTALL_FAIL){
                    vh.buttonText.setText("重试");
                    vh.buttonText.setTextColor(Color.parseColor("#399cd5"));
                    vh.button.setImageResource(R.drawable.download_manager_install);
                    vh.progressText.setText("安装失败");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                }else if(status==TaskStatus.INSTALLING||status==TaskStatus.WATTING_FOR_INSTALL){
                    vh.buttonText.setText("安装中");
                    vh.buttonText.setTextColor(Color.parseColor("#399cd5"));
                    vh.button.setImageResource(R.drawable.download_manager_install);
                    vh.progressText.setText("正在安装");
                    vh.progressBar.setVisibility(View.INVISIBLE);
                }else if(status==TaskStatus.WAITTING_FOR_DOWNLOAD||status==TaskStatus.GETTINGDATA||status==TaskStatus.GETDATASUC){
                    vh.buttonText.setText("暂停");
                    vh.buttonText.setTextColor(Color.parseColor("#e99300"));
                    vh.button.setImageResource(R.drawable.download_manager_stop);
                    vh.progressText.setText("等待下载");
                }
            }
        }
    }
    @Override
    public void OnRemove(FBSSoftInfo item) {
        notifyDataSetChanged();
    }

    /**
     * One holder per inflated row, stored as the row's tag. position is the softList index it was
     * last bound to.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView progressText;
        public ProgressBar progressBar;
        public TextView buttonText;
        public ImageView button;
        public View rowLayout;
        public int position;
    }
    /**
     * Stops a running or queued task (DOWNLOADING, GETTINGDATA, WAITTING_FOR_DOWNLOAD) before
     * asking, so it does not keep downloading while the dialog is open.
     */
    private void showDeleteDialog(int index){
        //任务删除对应状态的重新设定
        if(softList.get(index).getStatus()==TaskStatus.DOWNLOADING||
                softList.get(index).getStatus()==TaskStatus.GETTINGDATA||softList.get(index).getStatus()==TaskStatus.WAITTING_FOR_DOWNLOAD){
            DownloadTaskManager.getInstance().Stop(softList.get(index));
        }

        // The content view is inflated with no parent, so its layout params exist only after
        // setContentView. Its size is therefore set after show.
        final Dialog dialog=new Dialog(activity,R.style.tests4);
        LayoutInflater inflater=LayoutInflater.from(activity);
        View view=inflater.inflate(R.layout.delete_dialog,null);
        // The index is fixed when the dialog opens, and both buttons use it to reach the same
        // softList item.
        final int removeIndex=index;
        //取消删除任务
        Button_scale cancel =((Button_scale)view.findViewById(R.id.dialog_cancel));
        cancel.SetListener(new ScaleButtonListener() {
            @Override
            public void Onscaled(View v) {
                // Cancel restarts the task only if its status is DOWNLOAD_CANCEL at that moment,
                // which is the paused state the earlier Stop is expected to leave.
                if(softList.get(removeIndex).getStatus()==TaskStatus.DOWNLOAD_CANCEL){
                    // This restarts a task that the earlier Stop left paused. Any other status is
                    // left as it is.
                    DownloadTaskManager.getInstance().addTask(softList.get(removeIndex));
                }
                dialog.dismiss();
            }
        });

        /**
         * 【下载任务删除】该处应用情况：
         * 1>在下载列表进行删除操作时，无论应用处于任何状态，均执行删除操作，且不会提示用户【由于用户已经确认】
         */
        Button_scale sure=(Button_scale)view.findViewById(R.id.dialog_sure);
        sure.SetListener(new ScaleButtonListener() {
            @Override
            public void Onscaled(View v) {
                // The soft id is read and the map entry dropped before softList.remove, because
                // removing shifts the index to another item. Example: in a list of three, removing
                // index 0 moves the old index 1 to index 0.
                infoMap.remove(softList.get(removeIndex).getSoftId());
                DownloadTaskManager.getInstance().Remove(softList.get(removeIndex));
                softList.remove(removeIndex);
                notifyDataSetChanged();
                //判断下载列表是否为空
                if(softList.size()==0){
                    listContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        Display display=activity.getWindowManager().getDefaultDisplay();
        // Sizes the dialog from the screen. Example: on a 1080 by 1920 display it becomes 972 wide
        // (1080*9/10) and 640 high (1920/3), with integer division.
        layoutParams.width=display.getWidth()*9/10;
        layoutParams.height=display.getHeight()*1/3;
        view.setLayoutParams(layoutParams);
    }


}
