/*
 * Shows a grid of book cover images backed by a list of BookInfo. Each cell loads its image URL
 * with Picasso and shows a default icon while loading or on failure. Tapping a cover asks the
 * hosting RYCMainActivity for a full-screen WebViewFragment, then loads that book's web URL into
 * it. The context is cast to RYCMainActivity on click, so it must be that activity. setBooklist
 * only swaps the list, so the caller must call notifyDataSetChanged for the grid to change.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ryc.phone580.cn.Data.BookInfo;
import ryc.phone580.cn.Fragment.WebViewFragment;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;

public class BookGridViewAdapter extends BaseAdapter {

	private List<BookInfo> books;
	private Context context;

	public void setBooklist(List<BookInfo> books) {
		this.books = books;
	}

	public BookGridViewAdapter(Context context, List<BookInfo> books) {
		this.context = context;
		this.books = books;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid stays empty until a list is supplied.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		final BookIconHolder holder;

		// The holder is kept in the view's tag, so a recycled cell skips inflation and the
		// findViewById lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_gridview_item, parent, false);

			holder = new BookIconHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.book_icon);
			convertView.setTag(holder);
		} else {
			holder = (BookIconHolder) convertView.getTag();
		}

		String imgurl = books.get(index).getImgUrl();
		Picasso.with(context).load(imgurl).error(R.drawable.default_icon).placeholder(R.drawable.default_icon).into(holder.icon);

		// The web URL is stored on the icon and read back when it is clicked, so a recycled cell
		// opens the book it shows now, not the one it was first bound to.
		holder.icon.setTag(books.get(index).getWebUrl());
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建webViewFragment显示详情页面
				WebViewFragment fragment = (WebViewFragment) ((RYCMainActivity) context)
						.showFullScreenFragment("WebViewFragment",
								"BookFragment");
				String link = (String) holder.icon.getTag();
				// The fragment is shown even when the link is null; only the page load is skipped.
				if (link != null) {
					fragment.loadUrl(link);
				}
			}
		});
		return convertView;
	}

	static class BookIconHolder {
		public ImageView icon; //显示图标的ImageView控件
	}

}
