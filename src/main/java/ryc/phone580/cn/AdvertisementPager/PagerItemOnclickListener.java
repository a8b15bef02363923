/*
 * Callback that receives the zero-based index of the tapped advertisement page.
 */
package ryc.phone580.cn.AdvertisementPager;

public interface PagerItemOnclickListener {
	public void  OnItemClick(int currentPageIndex);
}
