package ryc.phone580.cn.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class UpdateItem extends TextView
{
	String text;
	boolean formatted = false;
	String formattedText = "";

	public UpdateItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Reformats only once, on the first draw with a real width; text set after that is left as
		// given.
		if (this.getWidth() != 0&&!formatted)
		{
			formatted=true;
			String[] lines=text.split("\r\n");
			for (int i = 0; i < lines.length; i++)
			{
				StringBuffer line = new StringBuffer(lines[i]);
				// Drops the first four characters of each CRLF-separated line, e.g. "1.  Fix
				// crash" becomes "Fix crash"; a shorter line becomes empty.
				formattedText+=line.substring(Math.min(4, line.length()), line.length())+"\n";
			}
			setText(formattedText);
		}
	}

	public void SetText(String text)
	{
		this.text = text;
		setText(text);
	}
}
