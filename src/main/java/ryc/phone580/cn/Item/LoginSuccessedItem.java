/*
 * Plain holder pairing display text with an int type and an int image value.
 */
package ryc.phone580.cn.Item;

public class LoginSuccessedItem
{
	public String Text;
	public int Image;
	public int Type;
	public LoginSuccessedItem(String text, int type, int image)
	{
		this.Image = image;
		this.Text = text;
		this.Type = type;
	}

}
