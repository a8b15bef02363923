package ryc.phone580.cn.UI_Unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.HomeClickListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;

/**
 * Tile of the home screen: Button_scale's press effect, then the HomeClickListener.
 */
public class HomeButton extends Button_scale {

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHomeClick(final HomeClickListener listener){
		SetListener(new ScaleButtonListener() {
			@Override
			public void Onscaled(View view) {
				listener.onclick();
			}
		});
	}
}
