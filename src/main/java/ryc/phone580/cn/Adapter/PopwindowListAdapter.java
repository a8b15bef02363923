package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ryc.phone580.cn.UIInterface.OnSpinnerCilckListener;
import ryc.phone580.cn.login.UserInfo;

/**
 * Drop-down list of stored users under the login field. Picking a row hands the user's name and
 * ID to the listener.
 */
public class PopwindowListAdapter extends BaseAdapter {

	private List<UserInfo> users;
	private Context context;
	private OnSpinnerCilckListener listener;

	public PopwindowListAdapter(List<UserInfo> users, Context context, OnSpinnerCilckListener listener) {
		this.users = users;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo user = users.get((Integer) v.getTag());
					if (listener != null) {
						listener.OnClick(user.getUserName(), user.getUserId());
					}
				}
			});
		}
		view.setTag(position);
		((TextView) view).setText(users.get(position).getUserName());
		return view;
	}
}
