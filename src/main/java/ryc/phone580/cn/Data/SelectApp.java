/*
 * Wraps a software record with a selection flag, list position and untyped view holder. The flag
 * defaults to false.
 */
package ryc.phone580.cn.Data;

public class SelectApp {
	public FBSSoftInfo App;
	public Object ViewHolder;
	/** 選擇*/
	public boolean IsSelected;
	public int Position;
	public SelectApp( FBSSoftInfo app){
		App = app;
		IsSelected = false;
	}
	public SelectApp( FBSSoftInfo app, boolean isSelected){
		App = app;
		IsSelected = isSelected;
	}
	
}
