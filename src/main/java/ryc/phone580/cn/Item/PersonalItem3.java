/*
 * Labelled row holding two drop-down selectors, one filled from the area_name array and one from
 * the city_name array, under a title read from the PersonalItem styleable.
 */
package ryc.phone580.cn.Item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ryc.phone580.cn.R;

public class PersonalItem3 extends LinearLayout
{
	private PersonalInfoTextview titleView;
	private Spinner spinner1;
	private Spinner spinner2;

	public PersonalItem3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.personal_item3, this, true);
		String titleStr = context.obtainStyledAttributes(attrs,R.styleable.PersonalItem).getString(0);
		titleView = (PersonalInfoTextview) findViewById(R.id.personal_item3_title);
		spinner1 = (Spinner) findViewById(R.id.personal_item3_spinner1);
		spinner2 = (Spinner) findViewById(R.id.personal_item3_spinner2);
		titleView.SetText(titleStr);
		
		// spinner_item2 draws the closed selector and spinner_item draws each row of the open
		// list.
		ArrayAdapter<CharSequence> spinnerAdapter =ArrayAdapter.createFromResource(context, R.array.area_name, R.layout.spinner_item2);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner1.setAdapter(spinnerAdapter);
		
		// Nothing here links the city list to the area chosen in spinner1; both are fixed resource
		// arrays.
		ArrayAdapter<CharSequence> spinnerAdapter2 =ArrayAdapter.createFromResource(context, R.array.city_name, R.layout.spinner_item2);
		spinnerAdapter2.setDropDownViewResource(R.layout.spinner_item);
		spinner2.setAdapter(spinnerAdapter2);
	}
}
