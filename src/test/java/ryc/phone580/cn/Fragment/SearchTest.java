package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ryc.phone580.cn.Catalogue.findText;
import static ryc.phone580.cn.Catalogue.rows;
import static ryc.phone580.cn.Catalogue.searchPagesAndClears;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import stubserver.StubServer;

/** The app store's search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Catalogue {

	@Test
	public void aKeywordListsTheMatchingAppsPageByPage() {
		ListView list = searchPagesAndClears(openSearch());
		for (int i = 0; i < 40; i++)
			assertTrue(((FBSSoftInfo) rows(list).getItem(i)).getName().startsWith("应用"));
	}

	@Test
	public void noMatchSaysSoAndAFailureOffersARetry() throws Exception {
		View search = openSearch();
		EditText box = (EditText) search.findViewById(R.id.action_bar_item6_edittext);
		View failed = search.findViewById(R.id.search_failed);
		View retry = search.findViewById(R.id.search_failed_button);
		box.setText("没有这个");
		tap(search.findViewById(R.id.action_bar_item6_button1));
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals("没有搜索到相关应用", ((TextView) search.findViewById(R.id.search_failed_text)).getText().toString());
		assertEquals(View.GONE, retry.getVisibility());

		StubServer.stop();
		box.setText("微聊");
		tap(search.findViewById(R.id.action_bar_item6_button1));
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，请刷新~", ((TextView) search.findViewById(R.id.search_failed_text)).getText().toString());
		StubServer.start();
		tap(retry);
		waitFor(() -> search.findViewById(R.id.search_container).getVisibility() == View.VISIBLE);
		assertNotNull(findText(search.findViewById(R.id.search_listview), "微聊"));
	}

	/** The search page, opened from the app store's search icon. */
	private static View openSearch() {
		RYCMainActivity main = Catalogue.startApp();
		tap(main.findViewById(R.id.Boutique_application));
		tap(main.findViewById(R.id.ryc_right_raly));
		SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
		assertTrue(search.isVisible());
		return search.getView();
	}
}
