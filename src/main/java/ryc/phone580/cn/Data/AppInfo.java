/*
 * Serializable holder for one app's icon, name, size and download count, all set by the
 * constructor.
 */
package ryc.phone580.cn.Data;

import java.io.Serializable;

public class AppInfo  implements Serializable
{

	public int Icon;
	public String  Name;
	public String Size;
	public String DownloadCount;
	public AppInfo(int icon,String name,String size,String downloadCount)
	{
		Icon=icon;
		Name=name;
		Size=size;
		DownloadCount=downloadCount;
    }

}
