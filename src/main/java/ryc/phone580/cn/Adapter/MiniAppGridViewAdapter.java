/*
 * Shows installed apps as grid cells with a name and an icon, and opens an app when its cell is
 * tapped. MiniAppAdapter hands over its downloadedList through setGridviewList, which only stores
 * the reference; initGridView then sizes the grid and calls notifyDataSetChanged. Icons come from
 * a bitmap cached on the item or from the image loader, and onLoadingComplete caches a fetched
 * bitmap on the item so that later binds skip the fetch.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.AppControls;

/**
 * Backs the single-row grid of INSTALL_SUC apps that MiniAppAdapter.initGridView sets up. Tapping
 * a cell opens the app through AppControls.
 */
public class MiniAppGridViewAdapter extends BaseAdapter implements ImageLoadingListener{

    private Context context;
    private List<FBSSoftInfo> gridList;
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .build();
    public MiniAppGridViewAdapter(Context context, List<FBSSoftInfo> gridList) {
        this.context = context;
        this.gridList = gridList;
    }
    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged, as initGridView
     * does.
     */
    public void setGridviewList(List<FBSSoftInfo> gridList) {
        this.gridList = gridList;
    }
    @Override
    public int getCount() {
        return gridList.size();
    }

    @Override
    public Object getItem(int position) {
        return gridList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses cells through GviewHolder and tags the icon view with the app; the click listener and
     * onLoadingComplete both read that tag back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GviewHolder gviewHolder;
        if (convertView == null) {
            gviewHolder = new GviewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ryc_gridview_item, parent, false);
            gviewHolder.iconView = (ImageView) convertView.findViewById(R.id.grid_app_icon);
            gviewHolder.nameView = (TextView) convertView.findViewById(R.id.grid_app_name);
            convertView.setTag(gviewHolder);
        } else {
            gviewHolder = (GviewHolder) convertView.getTag();
        }

        gviewHolder.nameView.setText(gridList.get(position).getName());
        gviewHolder.iconView.setTag(gridList.get(position));

        // A new listener is set on every bind, but it reads the app from the icon's tag when
        // tapped, so a reused cell opens the app it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GviewHolder tagHolder = (GviewHolder)v.getTag();
                if(tagHolder != null)
                {
                    FBSSoftInfo fbsSoftInfo =(FBSSoftInfo)tagHolder.iconView.getTag();
                    if(fbsSoftInfo!=null)
                    {
                        AppControls.Open(fbsSoftInfo);
                    }
                }
            }
        });

        if (gridList.get(position).getDownLoad_icon() == null) {
            try {
                gviewHolder.iconView.setTag(gridList.get(position));
                ImageLoader.getInstance().displayImage(gridList.get(position).getOnline_ICON(),
                        gviewHolder.iconView, displayOptions,this,position);
            }catch (Exception ex){

            }
        } else {
            // Cancels any load still pending for this reused view, so it cannot replace the cached
            // bitmap.
            ImageLoader.getInstance().CancelDisplay(gviewHolder.iconView);
            gviewHolder.iconView.setImageBitmap(gridList.get(position).getDownLoad_icon());
        }
        return convertView;
    }
    /**
     * Holds a cell's two views; the icon view's tag carries the app.
     */
    static public class GviewHolder {
        ImageView iconView;
        TextView nameView;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    /**
     * Stores the bitmap only if the view is still tagged with the same app object, compared by
     * reference. A view rebound to another app in the meantime leaves that app without a cached
     * icon, and its next bind fetches again.
     */
    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap, int position) {

        // the icon view is tagged with the item it shows
        if(view.getTag() == gridList.get(position))
        {
            gridList.get(position).setDownLoad_icon(bitmap);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
