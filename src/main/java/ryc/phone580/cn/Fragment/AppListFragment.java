/*
 * A fragment that shows one online catalog: a list of soft entries for the boutique, application
 * and game types, or a list of packages for the topic type. At creation it reuses a non-empty list
 * cached in OnlineSoftManager. If there is none, it starts GetNetInfoThread and waits for
 * OnPostApp or OnPostPackage to build the list and swap it in. The boutique type also gets an
 * advertisement pager header, filled from cached ads or from a GetAddInfoThread whose result
 * arrives in OnPostAdd. A failed load shows a retry button that calls Onscaled, and tapping an ad
 * page opens a detail fragment through OnItemClick.
 */
package ryc.phone580.cn.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.NewesrListviewAdapter_download;
import ryc.phone580.cn.Adapter.TopicAdapter_download;
import ryc.phone580.cn.AdvertisementPager.AdvertisementPager;
import ryc.phone580.cn.AdvertisementPager.PagerItemOnclickListener;
import ryc.phone580.cn.Data.ADInfo;
import ryc.phone580.cn.Data.ADType.TYPE;
import ryc.phone580.cn.MyThread.GetAddInfoThread;
import ryc.phone580.cn.MyThread.GetNetInfoThread;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.OnAsynPostAddInfo;
import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.OnlineSoftManager;

public class AppListFragment extends ProgressFragment implements
		PagerItemOnclickListener, OnAsynPostAddInfo, OnGetNetInfoListener,
		ScaleButtonListener {

	/**
	 * Type codes are passed to the constructor, kept across recreation and handed to
	 * GetNetInfoThread.execute. TYPE_TOPIC selects the package layout and adapter, and every other
	 * value goes through initSoftView.
	 */
	public static final int TYPE_BOUTIQUE=0;
	public static final int TYPE_APPLICATION=1;
	public static final int TYPE_GAME=2;
	public static final int MINI_APP=3;
	
	public static final int TYPE_TOPIC=1000;
	
	
	
	private int type;
	
	/**
	 * Non-null once data is ready, either from the cache or from a callback; onActivityCreated
	 * checks this and packageList to decide whether to show content at once.
	 */
	private OnlineSoftList softList;
	private OnlinePackageList packageList;
	ListView listView;
	ImageView moveIcon;
	View footView;
	View headerView;
	View contentView;
	Bitmap defaultBitmap;
	/**
	 * Starts as an empty non-null list and is replaced by cached or fetched ads. OnItemClick
	 * indexes into it, so its order must match the pager pages built from it.
	 */
	List<ADInfo> adInfoList=new ArrayList<ADInfo>();
	AQuery aq;
	/**
	 * Kept so that a pager being replaced can be cancelled first.
	 */
	AdvertisementPager pager=null;
	private String title;
	
	public AppListFragment() {
		super();
	}
	/**
	 * The no-argument constructor leaves type at 0, which is TYPE_BOUTIQUE, so the saved "type"
	 * value is what restores the right catalog after recreation.
	 */
	public AppListFragment(int type) {
		super();
		this.type=type;
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		{
			type=savedInstanceState.getInt("type");
		}
		aq = new AQuery(getActivity());
		if(type==TYPE_TOPIC)
		{
			contentView=inflater.inflate(R.layout.main_fragment2, null);
			ensureViews();
		}else
		{
			contentView=inflater.inflate(R.layout.main_fragment, null);
			initSoftView();
		}
		// contentView is only stored here. The superclass builds the returned view, and
		// contentView is attached later with setContentView, either in onActivityCreated or in a
		// load callback.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	private void ensureViews() {
		// Only a non-empty cached list is adopted; otherwise packageList keeps its current value,
		// and if that is null a fetch starts that ends in OnPostPackage.
		if(OnlineSoftManager.getInstance().getOnlinePackageList().getPackageList().size()!=0)
		{
			packageList=OnlineSoftManager.getInstance().getOnlinePackageList();
		}
		if(packageList==null)
		{
			new GetNetInfoThread(getActivity(),this).execute(type);
		}else
		{
			listView=(ListView) contentView.findViewById(R.id.main2_listview);
			// The footer view outlives contentView, so an existing footer is detached from the
			// list before being added again.
			if (footView == null)
				footView = LayoutInflater.from(getActivity()).inflate(
						R.layout.foot_view, null);
			else
				listView.removeFooterView(footView);
			listView.addFooterView(footView);
			listView.setFooterDividersEnabled(true);
			TopicAdapter_download adapter_download = new TopicAdapter_download(
					packageList, getActivity().getApplicationContext());
			adapter_download.Setfootview(footView);
			listView.setAdapter(adapter_download);
		}
	}
	private void initSoftView() {
		if(type==TYPE_BOUTIQUE)
		{	
			// The title and the fixed fragment names are passed to the download adapter for each
			// item.
			title="精品";
			if(OnlineSoftManager.getInstance().getOnlineBoutiqueList().getSoftList().size()!=0)
				softList=OnlineSoftManager.getInstance().getOnlineBoutiqueList();
			// The header is inflated once per fragment instance, with a single placeholder page
			// and no click listener until real ads arrive.
			if (headerView == null) {
				headerView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_ad_viewpager, null);
				View[] contentView = { LayoutInflater.from(getActivity())
						.inflate(R.layout.add_fragment, null) };
				new AdvertisementPager(getActivity(), headerView,
						contentView, null, false, 3.3f);
			}
			
			if(OnlineSoftManager.getInstance().getADInfoList(TYPE.BOUTIQUE_AD).size()!=0)
			{
				adInfoList=OnlineSoftManager.getInstance().getADInfoList(TYPE.BOUTIQUE_AD);
			}
			// With no ads, GetAddInfoThread runs and OnPostAdd later rebuilds the pager inside
			// this same header.
			if(adInfoList==null||adInfoList.size()==0)
			{
				new GetAddInfoThread(this).execute(TYPE.BOUTIQUE_AD);
			}else
			{
				defaultBitmap=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
				// Builds one page per ad. AQuery loads each image with memory and file caching,
				// showing defult_add until the image arrives or if it fails.
				View[] contentView = new View[adInfoList.size()];
				for (int i = 0; i < contentView.length; i++) {
					contentView[i] = LayoutInflater.from(getActivity())
							.inflate(R.layout.add_fragment, null);
					ImageView adImg = (ImageView) contentView[i]
							.findViewById(R.id.add_img);
					adImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					aq.id(adImg).image(adInfoList.get(i).getContent_URL(), true, true,0, R.drawable.defult_add,defaultBitmap,0);
				}
				// The previous pager is cancelled before a new one takes over the same header
				// view.
				if(pager!=null)
				{
					pager.setCancel(true);
				}
				pager = new AdvertisementPager(getActivity(),
						headerView, contentView, AppListFragment.this, true, 3.3f);
			}
		}else if(type==TYPE_APPLICATION)
		{
			title="应用";
			if(OnlineSoftManager.getInstance().getOnLineAPPList().getSoftList().size()!=0)
				softList=OnlineSoftManager.getInstance().getOnLineAPPList();
		}else if(type==TYPE_GAME)
		{
			title="游戏";
			if(OnlineSoftManager.getInstance().getOnlineGameList().getSoftList().size()!=0)
				softList=OnlineSoftManager.getInstance().getOnlineGameList();
		}
		// For any type whose cached list was empty, softList stays null, so the network fetch runs
		// and OnPostApp builds the list.
		if(softList==null)
		{
			new GetNetInfoThread(getActivity(),this).execute(type);
		}else
		{
			listView=(ListView) contentView.findViewById(R.id.main_listview);
			moveIcon = (ImageView) contentView.findViewById(R.id.move_icon);
			if (footView == null)
				footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
			else
				listView.removeFooterView(footView);
			// Only the boutique type ever creates headerView, so only its list gets the ad header.
			if (headerView != null)
				listView.addHeaderView(headerView);
			listView.addFooterView(footView);
			listView.setFooterDividersEnabled(true);
			NewesrListviewAdapter_download adapter = new NewesrListviewAdapter_download(softList, getActivity(), moveIcon, Activitymain.class.getName(),title, "SoftDownLoadFragment");
			adapter.Setfootview(footView);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If neither list is ready, ProgressFragment stays in its loading state until a callback
		// calls setContentShown.
		if(softList!=null||packageList!=null)
		{
			setContentShown(true);
			setContentView(contentView);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	@Override
	public void OnPostApp(OnlineSoftList list,boolean success) { 
		// The thread may finish after the fragment has left its activity; the result is then
		// dropped.
		if(getActivity()==null)
			return;
		if(!success)
		{
			// The failure layout's button reports to this fragment, so tapping it calls Onscaled.
			contentView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_failed, null);
			Button_scale btn=(Button_scale) contentView.findViewById(R.id.loading_failed_button);
		    btn.SetListener(this);
			setContentShown(true);
			setContentView(contentView);
		}else
		{
			// A fresh layout is inflated so that the list view is new, while the footer and header
			// are reused.
			contentView = LayoutInflater.from(getActivity()).inflate(R.layout.main_fragment, null);
			softList=list;
			listView=(ListView) contentView.findViewById(R.id.main_listview);
			moveIcon = (ImageView) contentView.findViewById(R.id.move_icon);
			if(listView==null)
				return;
			if (footView == null)
				footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
			else
				listView.removeFooterView(footView);
			if (headerView != null)
				listView.addHeaderView(headerView);
			listView.addFooterView(footView);
			listView.setFooterDividersEnabled(true);
			NewesrListviewAdapter_download adapter = new NewesrListviewAdapter_download(softList, getActivity(), moveIcon, Activitymain.class.getName(),title, "SoftDownLoadFragment");
			adapter.Setfootview(footView);
			listView.setAdapter(adapter);
			setContentShown(true);
			setContentView(contentView);
		}
	} 
	
	@Override
	public void OnPostPackage(OnlinePackageList list, boolean success) {
		if(getActivity()==null)
			return;
		if(!success)
		{
			contentView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_failed, null);
			Button_scale btn=(Button_scale) contentView.findViewById(R.id.loading_failed_button);
		    btn.SetListener(this);
			setContentShown(true);
			setContentView(contentView);
		}else
		{
			// Same flow as OnPostApp, but for packages, without a header, using
			// TopicAdapter_download.
			contentView=LayoutInflater.from(getActivity()).inflate(R.layout.main_fragment2, null);
			packageList=list;
			listView=(ListView) contentView.findViewById(R.id.main2_listview);
			if(listView==null)
				return;
			if (footView == null)
				footView = LayoutInflater.from(getActivity()).inflate(
						R.layout.foot_view, null);
			else
				listView.removeFooterView(footView);
			listView.addFooterView(footView);
			listView.setFooterDividersEnabled(true);
			TopicAdapter_download adapter_download = new TopicAdapter_download(
					packageList, getActivity().getApplicationContext());
			adapter_download.Setfootview(footView);
			listView.setAdapter(adapter_download);
			setContentShown(true);
			setContentView(contentView);
		}
	}
	
	@Override
	public void Onscaled(View v) {
		// Returns to the loading state and refetches the list for the type. Ads are requested
		// again for boutique, application and game; TYPE_TOPIC fetches only the list.
		setContentShown(false);
		new GetNetInfoThread(getActivity(),this).execute(type);
		if(type==TYPE_BOUTIQUE)
		{
			new GetAddInfoThread(this).execute(TYPE.BOUTIQUE_AD);
		}else if(type==TYPE_APPLICATION)
		{
			new GetAddInfoThread(this).execute(TYPE.APP_AD);
		}else if(type==TYPE_GAME)
		{
			new GetAddInfoThread(this).execute(TYPE.GAME_AD);
		}
	}
	@Override
	public void OnPostAdd(DataResult result) {
		if(getActivity()==null)
		{
			// Without an activity, the ad request for the type is issued again instead of being
			// dropped; TYPE_TOPIC issues none.
			if(type==TYPE_BOUTIQUE)
			{
				new GetAddInfoThread(this).execute(TYPE.BOUTIQUE_AD);
			}else if(type==TYPE_APPLICATION)
			{
				new GetAddInfoThread(this).execute(TYPE.APP_AD);
			}else if(type==TYPE_GAME)
			{
				new GetAddInfoThread(this).execute(TYPE.GAME_AD);
			}
		}else
		{	
		// Ads become pages only when a header exists, which holds for the boutique type. The
		// result's args are cast to a list of ADInfo, and an empty or null list leaves the current
		// pager as it is.
		if(headerView!=null)
		{
			adInfoList=(List<ADInfo>) result.getArgs();
			if(adInfoList==null||adInfoList.size()==0)
			{
				return;
			}
			defaultBitmap=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
			View[] contentView = new View[adInfoList.size()];
			for (int i = 0; i < contentView.length; i++) {
				contentView[i] = LayoutInflater.from(getActivity())
						.inflate(R.layout.add_fragment, null);
				ImageView adImg = (ImageView) contentView[i].findViewById(R.id.add_img);
				adImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				aq.id(adImg).image(adInfoList.get(i).getContent_URL(), true, true,0, R.drawable.defult_add,defaultBitmap,0);
			}
			if(pager!=null)
			{
				pager.setCancel(true);
			}
			pager = new AdvertisementPager(getActivity(), headerView, contentView,this, true, 3.3f);
		}
		}
	}
	

	@Override
	public void OnItemClick(int index) {
		// The index comes from the pager and is checked against the list before use.
		if(adInfoList!=null&&index<adInfoList.size()&&index>=0)
		{
			try {
				// An ad with both an empty href type and an empty type does nothing when tapped.
				if(adInfoList.get(index).getHrefType().isEmpty()&&adInfoList.get(index).getType().isEmpty()) 
				{
					return;
				}
				// This assumes the host activity is RYCMainActivity and returns an
				// AppDetailFragment; any exception thrown here, a failed cast included, is caught
				// and logged.
				AppDetailFragment appDetailFragment=(AppDetailFragment) ((RYCMainActivity)getActivity()).showFullScreenFragment("AppDetailFragment","SoftDownLoadFragment");
				appDetailFragment.setSoftInfo(adInfoList.get(index).getSoftInfo(),adInfoList.get(index).getHref());
			} catch (Exception e) {
				Log.d("zzz", e.toString());
			}
		}		
	}
}
