/*
 * A Button whose click plays a 200 ms scale animation on the clicked view. When the animation
 * ends, it passes that view to the listener set with SetListener.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import ryc.phone580.cn.UIInterface.ScaleButtonListener;

public class Button_scale extends Button {

	ScaleButtonListener listener;
	/**
	 * Stores the last clicked view so onAnimationEnd can report it. Each click overwrites it.
	 */
	View clickedView=null;
	public Button_scale(Context context,AttributeSet attrs) {
		super(context, attrs);
		// This internal handler is installed on super. The listener is called only after the
		// animation ends, not on the click itself.
		super.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clickedView = v;
				// The view grows from 90% to full size on both axes, pivoting at its own center
				// (0.5 of its width and height).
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
						// If SetListener was never called, a click only animates.
						if(listener!=null){
							listener.Onscaled(clickedView);
						}
					}
				});
				v.startAnimation(scaleAnimation);
			}
		});
	}
	
	public void SetListener(ScaleButtonListener listener){
		this.listener=listener;
	}
}
