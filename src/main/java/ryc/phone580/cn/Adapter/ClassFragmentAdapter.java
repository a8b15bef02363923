/*
 * Fills a category grid from three parallel arrays (icons, names and types) that share one index.
 * The item count comes from names, so icons must be at least as long as names. Each cell stores
 * its current position in its holder. A single listener, attached when the cell is inflated, reads
 * that position when tapped. It records the tap through FileRemember under the label "分类" and
 * starts UI_ClassApp with the category's type and name as extras. FLAG_ACTIVITY_NEW_TASK lets
 * startActivity work even when the context is not an activity.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ryc.phone580.cn.R;
import ryc.phone580.cn.UI.UI_ClassApp;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class ClassFragmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] icons;
	private String[] names;
	private int[] types;
	private Context context;

	public ClassFragmentAdapter(Context context, int[] icons, String[] names,
			int[] types) {
		this.context = context;
		this.icons = icons;
		this.names = names;
		this.types = types;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassItemHolder holder = null;
		if (convertView == null) {
			holder = new ClassItemHolder();

			convertView = inflater.inflate(R.layout.class_gridview_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.bt_class_item);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.im_class_item_icon);
			convertView.setTag(holder);

			// The listener is attached only once per inflated cell. It finds its row through the
			// tag's holder instead of capturing a position, so it stays correct after recycling.
			convertView.setOnClickListener(new ClassItemClickListener());

		} else {
			holder = (ClassItemHolder) convertView.getTag();
		}

		holder.titleView.setText(names[position]);
		holder.iconView.setImageResource(icons[position]);
		// Updated on every bind, because the click listener reads this field rather than the
		// position the cell was created with.
		holder.position = position;
		convertView.setClickable(true);
		return convertView;
	}

	class ClassItemHolder {
		private TextView titleView;
		private ImageView iconView;
		int position;
	}

	class ClassItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = ((ClassItemHolder) v.getTag()).position;
			// Positions with no matching type are ignored. For example, with six names and five
			// types, tapping the sixth cell does nothing, not even recording the tap.
			if (position < types.length) {
				int type = types[position];
				String name = names[position];
				FileRemember.Remember(context, new clickRemember(position,
						"分类", name));
				Intent intent = new Intent(context, UI_ClassApp.class);
				intent.putExtra("type", type);
				intent.putExtra("name", name);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
}
