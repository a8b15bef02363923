/*
 * Editable labelled row: the title comes from the PersonalItem styleable and is padded by
 * PersonalInfoTextview, while SetText and SetHint fill the edit field below it.
 */
package ryc.phone580.cn.Item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import ryc.phone580.cn.R;

public class PersonalItem2 extends LinearLayout
{
	private PersonalInfoTextview titleView;
	private EditText editText;

	public PersonalItem2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.personal_item2, this, true);
		String titleStr = context.obtainStyledAttributes(attrs,R.styleable.PersonalItem).getString(0);
		titleView = (PersonalInfoTextview) findViewById(R.id.personal_item2_title);
		editText = (EditText) findViewById(R.id.personal_item2_text);
		titleView.SetText(titleStr);
	}
	public void SetTitle(String str)
	{
		// Calls setText directly, so a title set here skips the three-character padding applied in
		// the constructor.
		titleView.setText(str);
	}
	public void SetText(String str)
	{
		editText.setText(str);
	}
	public void SetHint(String str)
	{
		editText.setHint(str);
	}
}
