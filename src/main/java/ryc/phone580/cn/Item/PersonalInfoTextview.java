/*
 * Text view whose SetText pads three-character titles with non-breaking spaces until they are at
 * least as wide as a fixed reference label, so labels in a column line up.
 */
package ryc.phone580.cn.Item;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class PersonalInfoTextview extends TextView
{
	Paint paint = new Paint();

	public PersonalInfoTextview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// 三个字的标题在第二个字符处补空格，使其宽度与“账号/姓名”对齐
	public void SetText(CharSequence text)
	{

		if (text != null&&text.length()==3)
		{
			StringBuffer insertedStr = new StringBuffer(text);
			// 与预设文字的宽度比较
			while (paint.measureText("账号/姓名")> paint.measureText(insertedStr.toString()))
			{
				// Each pass inserts one more space at index 1, between the first and second
				// characters.
				insertedStr.insert(1, Html.fromHtml("&nbsp;"));
			}
			text = insertedStr.toString();
		}
		// Any other length, and null, is passed to setText unchanged.
		super.setText(text);
	}

}
