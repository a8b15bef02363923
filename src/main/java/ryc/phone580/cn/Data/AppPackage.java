/*
 * Serializable holder for a package's display fields plus its AppInfo list; the constructor leaves
 * appInfos null until it is assigned.
 */
package ryc.phone580.cn.Data;

import java.io.Serializable;
import java.util.List;

public  class AppPackage implements Serializable
{
	public int Icon;
	public String  Name;
	public String Size;

	public String DownloadCount;
	public String AppCount;
	public   List<AppInfo> appInfos;

	public AppPackage(int icon,String name,String size,String downloadCount,String appCount)
	{
		Icon=icon;
		Name=name;
		Size=size;
		DownloadCount=downloadCount;
		AppCount=appCount;
	}
}
