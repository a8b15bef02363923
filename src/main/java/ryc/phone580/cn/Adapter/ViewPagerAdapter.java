/*
 * Feeds a ViewPager from a list of page views that setViews replaces as a whole, and makes each
 * page open the app detail screen for the matching main advertisement when tapped. setViews copies
 * the new views and calls notifyDataSetChanged. getItemPosition then reports every old page as
 * gone, so the pager drops those pages through destroyItem and rebuilds them through
 * instantiateItem. The click handler reads the current main ad list from OnlineSoftManager at tap
 * time, so the page index is matched against that list rather than the one given to the
 * constructor.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Data.ADInfo;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.model.OnlineSoftManager;

public class ViewPagerAdapter extends PagerAdapter {
    public ViewPagerAdapter(Context context, List<ADInfo> adInfos) {
        this.adInfos = adInfos;
        this.context = context;
    }

    Context context;
    private List<View> viewList=new ArrayList<View>();

    /**
     * Clears before adding, so the adapter holds only the new views, kept in its own list rather
     * than the caller's.
     */
    public void setViews(List<View> viewList) {

        if (this.viewList.size()>0){
            this.viewList.clear();
        };
        this.viewList.addAll(viewList);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The page itself: after setViews, position may lie past the new list.
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return viewList!=null?viewList.size():0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(viewList.get(position), 0);
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

private List<ADInfo> adInfos= new ArrayList<ADInfo>();
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = viewList.get(position);

        if (view.getParent() != null) {
            container.removeView(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adInfos = OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD);
                if (adInfos.size() == 0)
                    return;
                // A page beyond the ad list does nothing: with two ads, a tap on page 2 fails this
                // range check.
                if(position>=0 && position < adInfos.size()){
                    if (!adInfos.get(position).getHrefType().isEmpty() || !adInfos.get(position).getType().isEmpty()) {
                        ((AppDetailFragment) ((RYCMainActivity) context).showFullScreenFragment("AppDetailFragment", ""))
                                .setSoftInfo(adInfos.get(position).getSoftInfo(), adInfos.get(position).getHref());
                    }
                }
            }
        });
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every page makes notifyDataSetChanged drop and recreate all
        // pages, which is how setViews takes effect.
        return POSITION_NONE;

    }

}
