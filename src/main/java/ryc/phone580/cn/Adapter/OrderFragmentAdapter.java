/*
 * Shows offline orders in a list, one row per OfflineOrder with its date, name and count of
 * uncommitted orders. The list is stored as passed, not copied, so cleanList empties the caller's
 * list as well and doesn't notify the view.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ryc.phone580.cn.Data.OfflineOrder;
import ryc.phone580.cn.R;

public class OrderFragmentAdapter extends BaseAdapter {

	private Context context;
	private List<OfflineOrder> orders;
	private LayoutInflater inflater;
	
	public OrderFragmentAdapter(Context context, List<OfflineOrder> orders) {
		this.orders = orders;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// A recycled view brings its own holder from the tag, replacing the new one made here.
		OrderItemHolder holder = new OrderItemHolder();
		if(view==null) {
			view = inflater.inflate(R.layout.offline_order_item, null);
			holder.dateText = (TextView) view.findViewById(R.id.tv_account_order_date);
			holder.numberText = (TextView) view.findViewById(R.id.tv_account_order_number);
			holder.uncommitText = (TextView) view.findViewById(R.id.tv_account_uncommit_order);
			view.setTag(holder);
		} else {
			holder = (OrderItemHolder) view.getTag();
		}
		
		OfflineOrder order = orders.get(index);
		holder.dateText.setText(order.getmDate());
		holder.numberText.setText(order.getmName());
		// The count is turned into a string because setText with an int would look up a resource
		// id.
		holder.uncommitText.setText(new StringBuilder(String.valueOf(order.getmNotcommitOrder())).toString());
		return view;
	}
	
	public void cleanList() {
		if(orders != null) {
			orders.clear();
		}
	}
	
	class OrderItemHolder {
		TextView dateText;
		TextView numberText;
		TextView uncommitText;
	}
}
