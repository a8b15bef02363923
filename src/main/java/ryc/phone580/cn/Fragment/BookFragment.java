/*
 * Shows the book store as a grid. The view starts with a progress container while a GetBookList
 * task loads the first page through BookManager. When the task finishes, it refills the list the
 * adapter wraps, or shows the failure view or a toast. The failure view's retry button calls back
 * into Onscaled, which repeats the same load. goBack is overridden to return to the main screen
 * instead of a parent tag.
 */
package ryc.phone580.cn.Fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.BookGridViewAdapter;
import ryc.phone580.cn.Data.BookInfo;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.BookManager;

public class BookFragment extends BaseFragment implements ScaleButtonListener{

	public static final String TAG = "BookFragment";
	
	View rootView;
	private GridView gridView;
	LinearLayout progressContainer;
	private BookGridViewAdapter adapter;
	
	/**
	 * The adapter wraps this exact list, so results are copied into it in place and the list is
	 * never replaced.
	 */
	private List<BookInfo> bookList = new ArrayList<BookInfo>();

	View failView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ryc_book_fragment_layout, container, false);
		initViews();
		return rootView;
	}
	
	@Override
	public void goBack() {
		((RYCMainActivity)getActivity()).backToMain();
	}
	
	private void initViews(){
		//头部
		ImageView title_left_btn = (ImageView) rootView.findViewById(R.id.title_left_btn);
		RelativeLayout left_layout = (RelativeLayout) rootView.findViewById(R.id.ryc_left_raly);
		left_layout.setVisibility(View.VISIBLE);
		left_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView title_text = (TextView) rootView.findViewById(R.id.title_text);
		title_text.setText("书城");
		progressContainer = (LinearLayout)rootView. findViewById(R.id.book_progress_container);
		gridView = (GridView)rootView. findViewById(R.id.gridview);
		gridView.setFastScrollEnabled(true);
		
		adapter = new BookGridViewAdapter(getActivity(), bookList);
		gridView.setAdapter(adapter);
		
		failView = rootView.findViewById(R.id.miniapp_fail);
		Button_scale retryButton = (Button_scale)failView.findViewById(R.id.loading_failed_button);
		retryButton.SetListener(this);
		
		//初始数据
		progressContainer.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// Passing true requests the first page.
		new GetBookList(getActivity()).execute(true);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When books are already held from an earlier load, the grid is shown at once instead of
		// the progress container.
		if(bookList.size()>0){
			progressContainer.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public class GetBookList extends AsyncTask<Boolean, Integer, List<BookInfo>>{

		Context context;
		public GetBookList(Context context){
			this.context=context;
		}
		
		@Override
		protected List<BookInfo> doInBackground(Boolean... params) {
			boolean isReadFristPage = params[0];
			return BookManager.getInstance().getBookList(isReadFristPage);
		}
		
		@Override
		protected void onPostExecute(List<BookInfo> result) {
			// Three cases: new data replaces the list and hides the failure view; a null result
			// with no books shows the failure view; a null result with books keeps the old grid
			// and shows a toast.
			progressContainer.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			if (result != null) {
				bookList.clear();
				bookList.addAll(result);
				adapter.notifyDataSetChanged();
				failView.setVisibility(View.INVISIBLE);
			}else if(bookList.size()==0){
				failView.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(context, "获取书列表失败！", Toast.LENGTH_SHORT).show(); 
			}
		}
		
	}

	/**
	 * Called by the retry button; it resets the view to the loading state and starts a fresh
	 * first-page load.
	 */
	@Override
	public void Onscaled(View v) {
		//加载失败，点击重新加载page
		progressContainer.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		new GetBookList(getActivity()).execute(true);
		
	}
	
}
