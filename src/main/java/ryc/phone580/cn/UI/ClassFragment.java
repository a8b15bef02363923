/*
 * Shows two grids of categories, apps and games, each backed by a ClassFragmentAdapter built from
 * parallel arrays of icon, label and ClassType id. The arrays and adapters are made once in
 * onCreate; onCreateView, which runs after it, only attaches those same adapters to freshly
 * inflated grids, so a recreated view reuses them rather than rebuilding them.
 */
package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.ClassFragmentAdapter;
import ryc.phone580.cn.model.OfflineSoftManager.ClassType;

public class ClassFragment extends Fragment{

	private int[] appIcons ;
	private int[] gameIcons ;
	private String[] appNames ;
	private String[] gameNames ;
	private View rootView ;
	private GridView appGrid;
	private GridView gameGrid;
	private int[] appClassIds ;
	private int[] gameClassIds ;
	private ClassFragmentAdapter appAdapter ;
	private ClassFragmentAdapter gameAdapter ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry i of appIcons, appNames and appClassIds belong together, e.g. index 0 pairs
		// class_app_net, "网络社区" and ClassType.APP_WEBAREA; all three hold 11 entries, so an edit
		// to one must keep the others in the same order and length.
		appIcons = new int[]{
			R.drawable.class_app_net,
			R.drawable.class_app_life,
			R.drawable.class_app_systemsafe,
			R.drawable.class_app_chat,
			R.drawable.class_app_study_work,
			R.drawable.class_app_shopping,
			R.drawable.class_app_book,
			R.drawable.class_app_voide,
			R.drawable.class_app_map,
			R.drawable.class_app_bizhi,
			R.drawable.class_app_other
		};
		// The game arrays hold 10 entries each with the same index pairing, e.g. index 9 joins
		// class_game_other, "其他游戏" and ClassType.GAME_OTHER.
		gameIcons = new int[]{
			R.drawable.class_game_parttime,
			R.drawable.class_game_motion,
			R.drawable.class_game_fancy,
			R.drawable.class_game_sports,
			R.drawable.class_game_roleadverture,
			R.drawable.class_game_tactics,
			R.drawable.class_game_flyshoot,
			R.drawable.class_game_card,
			R.drawable.class_game_jingyin,
			R.drawable.class_game_other
		};
		appNames = new String[]{
			"网络社区",
			"生活实用",
			"系统安全",
			"聊天通讯",
			"学习办公",
			"理财购物",
			"书籍阅读",
			"影音图像",
			"地图导航",
			"壁纸美化",
			"其他软件"
		};
		gameNames = new String[]{
			"休闲益智",
			"动作格斗",
			"益智游戏",
			"体育竞速",
			"角色冒险",
			"策略游戏",
			"飞行射击",
			"卡片棋牌",
			"经营养成",
			"其他游戏"
	};
		appClassIds = new int[]{
			ClassType.APP_WEBAREA,
			ClassType.APP_LIFE,
			ClassType.APP_SECURITY,
			ClassType.APP_TALKCHAT,
			ClassType.APP_OFFICE,
			ClassType.APP_SHOPING,
			ClassType.APP_BOOK_READING,
			ClassType.APP_VIDEO_IMG,
			ClassType.APP_MAP,
			ClassType.APP_WALLPAGE,
			ClassType.APP_OTHER
		};
		gameClassIds = new int[]{
			ClassType.GAME_CASUAL_PUZZLE,
			ClassType.GAME_ACTION,
			ClassType.GAME_PUZZLE_GAME,
			ClassType.GAME_RACE,
			ClassType.GAME_ROLE_PLAY,
			ClassType.GAME_STRATEGY,
			ClassType.GAME_FLY_SHOOT,
			ClassType.GAME_CARD,
			ClassType.GAME_MANAGERMENT,
			ClassType.GAME_OTHER
		};
		// getActivity() is already non-null here because a fragment is attached before onCreate
		// runs.
		appAdapter = new ClassFragmentAdapter(getActivity(), appIcons, appNames, appClassIds);
		gameAdapter = new ClassFragmentAdapter(getActivity(), gameIcons, gameNames, gameClassIds);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.class_fragment, null);
		appGrid = (GridView) rootView.findViewById(R.id.gl_app_class);
		gameGrid =(GridView) rootView.findViewById(R.id.gl_game_class);
		appGrid.setAdapter(appAdapter);
		gameGrid.setAdapter(gameAdapter);
		return rootView;
	}
}
