/*
 * A Button that, when inflated, finds its own id among the layout attributes, turns it into a
 * number, and searches the generated R.id fields by reflection for a field with that value. It
 * only logs what it finds and stores nothing.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.lang.reflect.Field;

import ryc.phone580.cn.R;

public class BaseButton extends Button {
	public BaseButton(Context context,AttributeSet attrs) {
		super(context, attrs);
		int result=0;
		Field[] idFields=R.id.class.getDeclaredFields();
		for(int i=0;i<attrs.getAttributeCount();i++){
			if(attrs.getAttributeName(i).equals("id")){
				Log.d("zzz","getAttributeNameResource:"+attrs.getAttributeNameResource(i));
				Log.d("zzz","getAttributeName:"+attrs.getAttributeName(i));
				Log.d("zzz","getAttributeValue:"+attrs.getAttributeValue(i));
				// The id value is read by dropping its first character and parsing the rest as a
				// decimal int, so "@2131230720" gives 2131230720. Any other form makes parseInt
				// throw during construction. If there is no id attribute, result stays 0.
				result=Integer.parseInt(attrs.getAttributeValue(i).substring(1));
				Log.d("zzz","属性值ID"+result);
			}
		}
		// Every R.id field is compared with result. getInt(null) works because the generated
		// fields are static.
		for(int i=0;i<idFields.length;i++){
			try {
				int idValue=idFields[i].getInt(null);
				Log.d("zzz","ID中y:"+idValue);
				if(idValue==result){
					Log.d("zzz","找到了:"+idFields[i].getName());
				}
			} catch (IllegalAccessException e) {
			}
		}
	}
}
