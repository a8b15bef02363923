/*
 * Custom login row pairing a text field with an icon; tapping the icon drops down a popup list of
 * other saved users taken from LoginPrivious, and picking one fills the field. The constructor
 * inflates login_item1, sizes the field to the icon height and the remaining screen width, and
 * wires the icon click. PopwindowListAdapter receives this view as its OnSpinnerCilckListener, so
 * a row tap comes back through OnClick, which sets the name, forwards the id to the registered
 * listener and dismisses the popup. OnClick relies on the popup that the icon click creates.
 */
package ryc.phone580.cn.Item;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.List;

import ryc.phone580.cn.Adapter.PopwindowListAdapter;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UIInterface.OnSelectedIDListener;
import ryc.phone580.cn.UIInterface.OnSpinnerCilckListener;
import ryc.phone580.cn.login.LoginPrivious;
import ryc.phone580.cn.login.UserInfo;

public class LoginItem1 extends RelativeLayout implements OnSpinnerCilckListener
{
	private EditText inputEdit;
	private Context context;
	private ImageView imgView;
	OnSelectedIDListener listener;
	private LoginItem1 anchorView = this;
	private PopupWindow popupWindow;
	@SuppressWarnings("deprecation")
	public LoginItem1(final Context cont, AttributeSet attrs)
	{
		super(cont, attrs);
		this.context = cont;
		LayoutInflater.from(cont).inflate(R.layout.login_item1, this, true);
		imgView = (ImageView) findViewById(R.id.login_item1_img);
		inputEdit = (EditText) findViewById(R.id.login_item1_id);
		// Gives the field the icon drawable's intrinsic height so the two line up; the image view
		// must already have a drawable from the layout.
		inputEdit.setHeight(imgView.getDrawable().getIntrinsicHeight());
		WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);

		// Field width is screen width minus icon width minus the left padding counted twice, e.g.
		// 480 − 60 − 2×10 = 400 pixels.
		int width = wm.getDefaultDisplay().getWidth()-
		imgView.getDrawable().getIntrinsicWidth()-
		cont.getResources().getDimensionPixelSize(R.dimen.login_padding_left)*2;
		inputEdit.setWidth(width);
		imgView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LayoutInflater inflater=LayoutInflater.from(context);
				View popView=inflater.inflate(R.layout.login_spinner_listview, null,false);
				ListView listview=(ListView)popView.findViewById(R.id.login_spinner_listview);
				// Fetched on every tap, so the list reflects the users stored at that moment.
				List<UserInfo> list=LoginPrivious.Getinstence().getOtherComUser();
				listview.setAdapter(new PopwindowListAdapter(list,context,LoginItem1.this));
				// The popup takes this row's width and is focusable so it receives touch and key
				// input.
				popupWindow=new PopupWindow(popView, anchorView.getWidth(),LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);  
				popupWindow.setFocusable(true);
				// A background drawable is set so touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(anchorView);  

			}
		});
	}
	public void SetListener(OnSelectedIDListener listener)
	{
		this.listener = listener;
	}
	public String getInputText()
	{
		return inputEdit.getText().toString();
	}
	public void SetInputText(String text)
	{
		inputEdit.setText(text);
		inputEdit.requestFocus();
	}
	public ImageView getImgview()
	{
		return imgView;
	}
	@Override
	public void OnClick(String name,String id)
	{
		inputEdit.setText(name);
		// A name is shown even with no listener registered; only the id forwarding is skipped.
		if(listener!=null)
			listener.OnSelected(id);
		popupWindow.dismiss();
	}
}
