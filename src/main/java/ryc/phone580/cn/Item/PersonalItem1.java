/*
 * Labelled row that reads its title from the PersonalItem styleable, shows it padded through
 * PersonalInfoTextview, and shows a value set by SetText. The constructor also reads the view's
 * own id attribute, scans every field of R.id by reflection, and logs the name whose value
 * matches; that lookup only writes log lines.
 */
package ryc.phone580.cn.Item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import ryc.phone580.cn.R;

public class PersonalItem1 extends LinearLayout
{
	private PersonalInfoTextview titleView;
	private TextView textView;
	public PersonalItem1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.personal_item1, this, true);
		// The title is the first attribute of the PersonalItem styleable.
		String titleStr = context.obtainStyledAttributes(attrs,R.styleable.PersonalItem).getString(0);
		titleView = (PersonalInfoTextview) findViewById(R.id.personal_item1_title);
		titleView.SetText(titleStr);
		textView=(TextView) findViewById(R.id.personal_item1_text);
		//获取控件ID，并在R.id中查找对应的字段名
		Field[] fields=R.id.class.getDeclaredFields();
	    // Stays 0 when the view declares no id attribute.
	    int ID=0;
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			if(attrs.getAttributeName(i).equals("id"))
			{    
				Log.d("zzz","getAttributeNameResource:"+ attrs.getAttributeNameResource(i));
				Log.d("zzz","getAttributeName:"+ attrs.getAttributeName(i));
				Log.d("zzz","getAttributeValue:"+ attrs.getAttributeValue(i));
		    	// The id attribute reads as "@" followed by the decimal resource id, so "@12345"
		    	// becomes 12345 after dropping the first character.
		    	ID=Integer.parseInt(attrs.getAttributeValue(i).substring(1));
				Log.d("zzz","属性值ID"+ID);
			}
		}
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
			// R.id fields are static, so no instance is passed.
			int idValue=fields[i].getInt(null);
			Log.d("zzz","ID中y:"+idValue);
			if(idValue==ID)
			{
				Log.d("zzz","找到了:"+fields[i].getName());
			}
			}
			catch (IllegalAccessException e)
			{
			}
		}
	   
	}
	public void SetText(String str)
	{
		textView.setText(str);
	}
	
}
