/*
 * Shows the mini-app screen: a list of online mini apps whose header holds an ad pager and a grid
 * of offline apps, with a footer under the list. Data comes from the OnlineSoftManager singleton
 * when its cache has entries. Otherwise GetNetInfoThread fetches the app list and reports to
 * OnPostApp, and GetAddInfoThread fetches ads and reports to OnPostAdd. The progress, list and
 * failure views switch on whether data was cached or on what a callback reports, and the failure
 * view's retry button restarts both fetches through Onscaled. A click on an ad page arrives at
 * OnItemClick, which opens the app detail screen.
 */
package ryc.phone580.cn.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.Adapter.MiniAppAdapter;
import ryc.phone580.cn.Adapter.MiniAppGridViewAdapter;
import ryc.phone580.cn.AdvertisementPager.AdvertisementPager;
import ryc.phone580.cn.AdvertisementPager.PagerItemOnclickListener;
import ryc.phone580.cn.Data.ADInfo;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.MyThread.GetAddInfoThread;
import ryc.phone580.cn.MyThread.GetNetInfoThread;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.OnAsynPostAddInfo;
import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OfflineSoftManager;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.OnlineSoftManager;

/**
 * <p/>
 * 迷你应用界面Fragment<br/>
 * 界面结构如下：
 * <br/>>ListView : 迷你应用列表
 * <br/>>>HEADVIEW : 广告区域，以及离线应用GridView
 * <br/>>>footview : 列表底部视图
 */
public class MiniAppFragment extends BaseFragment implements PagerItemOnclickListener, OnAsynPostAddInfo, OnGetNetInfoListener, ScaleButtonListener {

    public static final String TAG = "MiniAppFragment";

    ListView listView;
    MiniAppAdapter adapter;
    ImageView moveIcon;

    LinearLayout progressContainer;
    View footView, adHeaderView;
    View rootView;
    View failView;

    private GridView offlineGridView;                                //头部中的离线应用GridView
    private MiniAppGridViewAdapter offlineGridAdapter;
    private int gridColumnWidth = 120;
    private int gridPadding = 25;

    Bitmap defaultImage;

    /**
     * The list the adapter shows: at first the manager's cached list, then each successful
     * OnPostApp result.
     */
    private OnlineSoftList softList;
    private String targetName;


    /**
     * Ads behind the pager pages, index-aligned with them so that OnItemClick's position picks the
     * ad; it stays empty until the manager's cache or OnPostAdd supplies entries, and OnPostAdd
     * may set it to null.
     */
    List<ADInfo> adInfoList = new ArrayList<ADInfo>();

    AQuery query;
    /**
     * The pager bound to adHeaderView; before each replacement the old one gets setCancel(true),
     * so only the newest pager is left uncancelled.
     */
    AdvertisementPager advertisementPager = null;

    /**
     * 创建界面并初始化控件
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ryc_miniapp_fragment_layout, container, false);
        // Must exist before initViews, which uses it to load ad images; OnPostAdd uses it again
        // later.
        query = new AQuery(getActivity());
        initViews();
        return rootView;
    }

    @Override
    public void goBack() {
        ((RYCMainActivity) getActivity()).backToMain();
    }

    /**
     * Builds the title bar, the ad header with its offline-app grid, and the list with its footer.
     * The header and footer views are kept in fields until onDestroyView, so each is inflated once
     * per view.
     */
    private void initViews() {
        progressContainer = (LinearLayout) rootView.findViewById(R.id.mini_progress_container);
        RelativeLayout left_raly = (RelativeLayout) rootView.findViewById(R.id.ryc_left_raly);
        left_raly.setVisibility(View.VISIBLE);
        left_raly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        TextView middle_text = (TextView) rootView.findViewById(R.id.title_text);
        middle_text.setText("迷你应用");
        // The click log names this screen by its title.
        targetName = middle_text.getText().toString();


        failView = rootView.findViewById(R.id.miniapp_fail);
        ((Button_scale) failView.findViewById(R.id.loading_failed_button)).SetListener(this);

        // softList holds the manager's list object, so an empty cache starts a fetch whose result
        // replaces softList in OnPostApp.
        softList = OnlineSoftManager.getInstance().getOnlineMiniAppList();
        if (OnlineSoftManager.getInstance().getOnlineMiniAppList().getSoftList().size() == 0) {
            new GetNetInfoThread(getActivity(), this).execute(OfflineSoftManager.ClassType.MINIAPP);
        }

        // The header and a first pager are built once per view: one blank add_fragment page with
        // no click listener, so the header has content before any ads arrive.
        if (adHeaderView == null) {
            adHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.mini_ad_viewpager, null);
            View[] nestViews = {LayoutInflater.from(getActivity()).inflate(R.layout.add_fragment, null)};
            if (advertisementPager != null)
                advertisementPager.setCancel(true);
            advertisementPager = new AdvertisementPager(getActivity(), adHeaderView, nestViews, null, false, 2.4f);

        }

        // Cached ads are taken only when the manager has some, so an empty cache keeps the current
        // list (an empty ArrayList on a first view).
        if (OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MINI_AD).size() != 0) {
            adInfoList = OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MINI_AD);
        }

        // Example: three cached ads give three add_fragment pages, each image loaded by AQuery
        // from that ad's content URL with memory and file caching on and defult_add as fallback
        // and preset; the new pager gets this fragment as its click listener.
        if (adInfoList != null && adInfoList.size() != 0) {
            defaultImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
            View[] nestViews = new View[adInfoList.size()];
            for (int i = 0; i < nestViews.length; i++) {
                nestViews [i] = LayoutInflater.from(getActivity()).inflate(R.layout.add_fragment, null);
                ImageView imageView = (ImageView) nestViews [i].findViewById(R.id.add_img);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                query.id(imageView).image(adInfoList.get(i).getContent_URL(), true, true, 0, R.drawable.defult_add, defaultImage, 0);
            }
            if (advertisementPager != null)
                advertisementPager.setCancel(true);
            advertisementPager = new AdvertisementPager(getActivity(), adHeaderView, nestViews, this, true, 2.4f);
        } else {
            // With no ads yet, fetch them; OnPostAdd then rebuilds the pager on the same header.
            new GetAddInfoThread(this).execute(ADType.TYPE.MINI_AD);
        }
        listView = (ListView) rootView.findViewById(R.id.miniapp_listview);
        moveIcon = (ImageView) rootView.findViewById(R.id.miniapp_move_icon);
        // The footer is cleared with the view in onDestroyView, so a new list gets a new one.
        if (footView == null) {
            footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
        } else {
            // A footer kept from an earlier pass is removed first so the addFooterView below
            // doesn't attach it twice.
            listView.removeFooterView(footView);
        }
        // The adapter gets the move icon, the main activity's class name, the title text and this
        // screen's name as given.
        adapter = new MiniAppAdapter(softList, getActivity(), moveIcon, Activitymain.class.getName(), targetName, "MiniAppFragment");

        if (adHeaderView != null) {
            // Header and footer are added before setAdapter, as older ListView versions require.
            listView.addHeaderView(adHeaderView);
            offlineGridView = (GridView) adHeaderView.findViewById(R.id.offline_app_gridview);
            // The offline grid starts with an empty list; the list adapter receives the grid, its
            // adapter and the two tip views from the header.
            offlineGridAdapter = new MiniAppGridViewAdapter(getActivity(),new ArrayList<>());
            offlineGridView.setAdapter(offlineGridAdapter);
            adapter.setGridView(offlineGridView,offlineGridAdapter,(TextView) adHeaderView.findViewById(R.id.no_download_tip), (TextView) adHeaderView.findViewById(R.id.has_download_tip));
        }
        // Without a cached list, the list stays hidden behind the progress view until OnPostApp
        // reports a result.
        boolean cached = softList.getSoftList().size() != 0;
        progressContainer.setVisibility(cached ? View.GONE : View.VISIBLE);
        listView.setVisibility(cached ? View.VISIBLE : View.GONE);
        listView.addFooterView(footView);
        listView.setFooterDividersEnabled(true);
        adapter.Setfootview(footView);
        listView.setAdapter(adapter);
    }

    /**
     * 界面对用户可见时，显示加载状态并补充加载缺少的数据
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible, the views are reset from the current cache state and
        // any missing data is requested again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A cached list shows at once, as in initViews; only a fetch ends in OnPostApp.
            boolean cached = OnlineSoftManager.getInstance().getOnlineMiniAppList().getSoftList().size() != 0;
            progressContainer.setVisibility(cached ? View.GONE : View.VISIBLE);
            listView.setVisibility(cached ? View.VISIBLE : View.GONE);
            // Also covers a null list left by OnPostAdd.
            if (adInfoList == null || adInfoList.size() == 0)
                new GetAddInfoThread(this).execute(ADType.TYPE.MINI_AD);
            if (!cached) {
                new GetNetInfoThread(getActivity(), this).execute(OfflineSoftManager.ClassType.MINIAPP);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The old list keeps its header and footer as children, so a new view inflates its own;
        // the adapter stops taking download callbacks with the list it fills.
        DownloadTaskManager.getInstance().removeListenner(adapter);
        // Dropping these references makes the next onCreateView inflate a new header and footer
        // instead of reusing views still attached to the old list.
        adHeaderView = null;
        footView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void OnPostApp(OnlineSoftList result, boolean isSuccess) {
        // On failure, progress and list are hidden and the failure view shown; its retry button
        // leads to Onscaled.
        if (!isSuccess) {
            failView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            failView.setVisibility(View.GONE);
            // The new list replaces softList and goes to the adapter before the list is shown.
            softList = result;
            adapter.setSoftModel(softList);
            progressContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void OnPostPackage(OnlinePackageList result, boolean isSuccess) {

    }

    /**
     * Retry from the failure view: shows progress and restarts both fetches; the failure view is
     * hidden only when OnPostApp reports success.
     */
    @Override
    public void Onscaled(View view) {
        progressContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        new GetNetInfoThread(getActivity(), this).execute(OfflineSoftManager.ClassType.MINIAPP);
        new GetAddInfoThread(this).execute(ADType.TYPE.MINI_AD);
    }

    @Override
    public void OnPostAdd(DataResult result) {
        // A failed ad fetch starts another at once, so requests repeat until one succeeds.
        if (!result.getIsSuc()) {
            new GetAddInfoThread(this).execute(ADType.TYPE.MINI_AD);
        } else {
            // The result args carry the ad list; a null or empty list leaves the current pager as
            // it is.
            adInfoList = (List<ADInfo>) result.getArgs();
            if (adInfoList != null && adInfoList.size() != 0) {
                defaultImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
                View[] nestViews = new View[adInfoList.size()];
                for (int i = 0; i < nestViews.length; i++) {
                    nestViews [i] = LayoutInflater.from(getActivity()).inflate(R.layout.add_fragment, null);
                    ImageView imageView = (ImageView) nestViews [i].findViewById(R.id.add_img);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    query.id(imageView).image(adInfoList.get(i).getContent_URL(), true, true, 0, R.drawable.defult_add, defaultImage, 0);
                }
                if (advertisementPager != null)
                    advertisementPager.setCancel(true);
                // Replaces the placeholder or earlier pager with one whose pages match adInfoList
                // index for index.
                advertisementPager = new AdvertisementPager(getActivity(), adHeaderView, nestViews, this, true, 2.4f);
            }
        }
    }

    @Override
    public void OnItemClick(int position) {

        // Positions outside the ad list are ignored, for example while the single placeholder page
        // is shown and the list is empty.
        if (adInfoList != null && position >= 0 && position < adInfoList.size()) {
            try {
                // An ad with neither an href type nor a type has no target, so the click does
                // nothing.
                if (adInfoList.get(position).getHrefType().isEmpty() && adInfoList.get(position).getType().isEmpty()) {
                    return;
                }

                // showFullScreenFragment returns the shown fragment, cast here to
                // AppDetailFragment; it then gets the ad's soft info and href.
                AppDetailFragment detailFragment = (AppDetailFragment) ((RYCMainActivity) getActivity()).showFullScreenFragment("AppDetailFragment","MiniAppFragment");
                detailFragment.setSoftInfo(adInfoList.get(position).getSoftInfo(), adInfoList.get(position).getHref());
            } catch (Exception e) {
                Log.d("zzz", e.toString());
            }
        }

    }
}
