/*
 * Finds the R.id field name of the view an attribute set declares. It parses the numeric id
 * attribute and matches that number against R.id's fields through reflection.
 */
package ryc.phone580.cn.tool;

import android.util.AttributeSet;

import java.lang.reflect.Field;

import ryc.phone580.cn.R;

/***
 * 获得组件的名称
 */
public class GetWidgetName {
	public static String GetName(AttributeSet attr){
		Field[] fields = R.id.class.getDeclaredFields();
		int ID=0;
		for(int i=0;i<attr.getAttributeCount();i++){
			if(attr.getAttributeName(i).equals("id")){
				// Drops the leading '@' of the resolved reference, so '@123' gives 123.
				ID=Integer.parseInt(attr.getAttributeValue(i).substring(1));
			}
		}
		for(int i=0;i<fields.length;i++){
			try {
				if(fields[i].getInt(null)==ID){
					return fields[i].getName();
				}
			} catch (IllegalAccessException e) {
			}
		}
		return null;
	}
}
