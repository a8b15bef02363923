/*
 * A RelativeLayout that inflates the imageview_topic layout into itself. It exposes that layout's
 * four ImageViews as public fields, so callers can fill the top-left, top-right, bottom-left and
 * bottom-right images directly.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ryc.phone580.cn.R;

public class Imageview_Topic extends RelativeLayout {	
	public Imageview_Topic(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children become children of this view, and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.imageview_topic, this,true);
		topleft=(ImageView)findViewById(R.id.imageview_topic_topleft);
		topright=(ImageView)findViewById(R.id.imageview_topic_topright);
		boomleft=(ImageView)findViewById(R.id.imageview_topic_boomleft);
		boomright=(ImageView)findViewById(R.id.imageview_topic_boomright);
	}
	/**
	 * 左上 右上 左下 右下
	 */
	public ImageView topleft;
	public ImageView topright;
	public ImageView boomleft;
	public ImageView boomright;

}
