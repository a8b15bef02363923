/*
 * Lists the advertisement slots; MAIN_AD selects the list that ViewPagerAdapter shows.
 */
package ryc.phone580.cn.Data;

public class ADType {

	public enum TYPE
	{
		MAIN_AD,
		BOUTIQUE_AD,
		APP_AD,
	  GAME_AD, 
	  MINI_AD;		
	}
}
