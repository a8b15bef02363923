/*
 * Builds the rows of a menu list from LoginSuccessedItem entries, picking one of three layouts by
 * each item's Type code. Each getView call inflates a fresh view and ignores convertView. Rows
 * whose text is one of three specific labels get a highlighted text color and a title-style
 * background.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Item.LoginSuccessedItem;
import ryc.phone580.cn.R;

public class LoginSucAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this default with the caller's list itself, so later changes the
     * caller makes show up after notifyDataSetChanged.
     */
    private List<LoginSuccessedItem> items = new ArrayList<LoginSuccessedItem>();
    /**
     * Values compared against LoginSuccessedItem.Type in getView.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NO_TEXT = 2;

    public LoginSucAdapter(Context context,List<LoginSuccessedItem> list){
        this.items = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null and is returned as is when the item is null or its Type matches none of the
        // three codes.
        View view = null;
        if (items != null) {
            LoginSuccessedItem item = items.get(position);
            if (item != null) {
                if (item.Type == TYPE_TITLE) {
                    // Inflating with a null parent on every call means the layout's root layout
                    // parameters are not applied and no row is recycled.
                    view = LayoutInflater.from(context).inflate(R.layout.login_successed_item_title, null);
                    TextView textView = (TextView) view.findViewById(R.id.login_successed_title);
                    textView.setText(item.Text);
                } else if (item.Type == TYPE_TEXT) {
                    view = LayoutInflater.from(context).inflate(R.layout.login_successed_item_text, null);
                    View layoutView = view.findViewById(R.id.login_successed_layout);
                    ImageView imageView  = (ImageView)view.findViewById(R.id.login_successed_image);
                    TextView textView = (TextView) view.findViewById(R.id.login_successed_text);
                    imageView.setImageResource(item.Image);
                    textView.setText(item.Text);

                    // The labels are matched exactly. Because every view is newly inflated, other
                    // rows keep the layout's default color and background without an explicit
                    // reset.
                    if(item.Text.equals("应用更新") || item.Text.equals("备份还原") || item.Text.equals("文件管理")){
                        textView.setTextColor(context.getResources().getColor(R.color.text_color1));
                        layoutView.setBackgroundResource(R.drawable.login_successed_item_title_background);
                    }

                } else if (item.Type == TYPE_NO_TEXT) {
                    view = LayoutInflater.from(context).inflate(R.layout.login_successed_item_no_text, null);
                    TextView textView = (TextView) view.findViewById(R.id.login_successed_no_text);
                    textView.setText(item.Text);
                }
            }
        }
        return view;
    }

}
