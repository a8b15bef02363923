package ryc.phone580.cn.UI_Unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import ryc.phone580.cn.UIInterface.HomeClickListener;

/**
 * Tile of the home screen: a tap runs the same press effect as Button_scale and then calls the
 * HomeClickListener.
 */
public class HomeButton extends Button {

	HomeClickListener listener;

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScaleAnimation scaleAnimation=new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5f);
				scaleAnimation.setDuration(200);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if(listener!=null){
							listener.onclick();
						}
					}
				});
				v.startAnimation(scaleAnimation);
			}
		});
	}

	public void setOnHomeClick(HomeClickListener listener){
		this.listener=listener;
	}
}
