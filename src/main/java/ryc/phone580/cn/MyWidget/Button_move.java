/*
 * A Button that reads a name from its layout attributes through GetWidgetName at inflation and
 * returns it from getName.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import ryc.phone580.cn.tool.GetWidgetName;

public class Button_move extends Button{

	private String widgetName;
	public String getName(){
		return this.widgetName;
	}
	public Button_move(Context context,AttributeSet attrs){
		super(context,attrs);
		widgetName=GetWidgetName.GetName(attrs);
		
	}

}
