/*
 * Renders a drawable into a new ARGB_8888 bitmap of the given size, drawing the default icon
 * resource instead when the drawable is null.
 */
package ryc.phone580.cn.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import ryc.phone580.cn.R;

public class DrawbelToBitmap {
	public static Bitmap drawable2bitmap(Drawable mDrawable, int width,int height,Context mContext){
		if (mDrawable==null) mDrawable = mContext.getResources().getDrawable(R.drawable.default_icon);
		Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds to the whole bitmap scales the drawable to exactly width by height.
		mDrawable.setBounds(0,0,width,height);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
