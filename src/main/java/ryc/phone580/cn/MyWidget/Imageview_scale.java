/*
 * An ImageView that plays a 200 ms scale animation on click, growing from 90% to full size about
 * its center. It then reports the view's numeric tag and a name to the listener set with
 * setOnScaledListener. The name is read once from the layout attributes at inflation. The tag is
 * read again on every click.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.tool.GetWidgetName;

public class Imageview_scale extends ImageView{
	
	ScaleImageViewListener listener=null;
	/**
	 * Set on each click and read when that click's animation ends.
	 */
	int tagValue;
	String widgetName;
	public Imageview_scale(Context context, AttributeSet attrs) {
		super(context, attrs);
		widgetName=GetWidgetName.GetName(attrs);
		super.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				ScaleAnimation scaleAnimation=new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, 
						Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5f);
				scaleAnimation.setDuration(200);
				// The view's tag must be set, and its string form must be a decimal integer: a tag
				// of "3" gives 3. A null tag or a non-numeric tag throws here, before any
				// animation starts.
				tagValue=Integer.parseInt(v.getTag().toString());
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {				
					@Override
					public void onAnimationStart(Animation animation) {					
					}				
					@Override
					public void onAnimationRepeat(Animation animation) {					
					}				
					@Override
					public void onAnimationEnd(Animation animation) {					
						// If no listener was set, the click only animates.
						if(listener!=null){
							listener.OnScaled(tagValue,widgetName);
						}
					}
				});
				v.startAnimation(scaleAnimation);
			}
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
	}
	public void setOnScaledListener(ScaleImageViewListener listener){
		this.listener=listener;
	}
}
