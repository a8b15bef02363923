/*
 * Fetches four kinds of report for the logged-in user from the server and caches each kind in its
 * own synchronized list, behind a single shared instance. Each load method builds a query from the
 * user's channel, region and auth token and passes it to fetchData. fetchData blocks on the
 * request, retries once with the current token on status 500, and hands the JSON to parseResponse,
 * which refills the matching list. Callers load first and then read the lists through the getters.
 * The navigation methods move currentMonthDate or currentYearDate, and earlyYear stops LastYear
 * from stepping past a year that returned no rows.
 */
package ryc.phone580.cn.model;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import ryc.phone580.cn.Data.AppRankData;
import ryc.phone580.cn.Data.MobileRankData;
import ryc.phone580.cn.Data.OfflineOrder;
import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.UserInfo;

public class ServiceManager {
	
	private static ServiceManager instance;
	/**
	 * Mode codes passed to fetchData; on failure they select which cache clearByType empties.
	 */
	public static int TYPE_REPORT_DAY_URL=1;      //服务商注册日报
	public static int TYPE_REPORT_MONTH_URL=2;     //服务商注册月报
	public static int TYPE_APP_BANK_URL=3;         //服务商APP排行榜
	public static int TYPE_MOBILE_BANK_URL=4;       //服务商手机排行榜
	
	 /**
	  * Only stored and read through setIsLoginSuc and isIsLoginSuc; no other method here consults
	  * it.
	  */
	 private boolean loginSuc;
	 private OpenResult lastResult;
	 private ReportDay reportDay=new ReportDay();
	 private ReportMonth reportMonth=new ReportMonth();
	 /**
	  * Collections.synchronizedList guards each single call, but iterating still needs a lock on
	  * the list itself.
	  */
	 private List<MobileRankData>  mobileRankList=Collections.synchronizedList(new ArrayList<MobileRankData>());   
	 private List<AppRankData> appRankList= Collections.synchronizedList(new ArrayList<AppRankData>());
	 private List<ReportMonth> reportMonthList=Collections.synchronizedList(new ArrayList<ReportMonth>());
	 private List<ReportDay> reportDayList=Collections.synchronizedList(new ArrayList<ReportDay>());
	 private List<OfflineOrder> offlineOrderList=Collections.synchronizedList(new ArrayList<OfflineOrder>());  
	 private String baseUrl="http://www.daltavio.com:8082/ssFront";
	 /**
	  * Fixed paging values sent with every daily and monthly request; nothing here changes them.
	  */
	 private String pageSize="31";
	 private String currentPage="1";
	 /**
	  * Month in view for the daily report. It is null until Init or a day load runs, so the
	  * navigation methods fall back to now.
	  */
	 private Date currentMonthDate;
	 private Date currentYearDate=new Date();
	 private int offlineOrderCount=0;
	 /**
	  * Set when a step back by one year succeeds but returns no rows. LastYear then stops going
	  * back until InitMonth or NextYear clears it.
	  */
	 private boolean earlyYear = false;

	 private Object lock = new Object();
	/**
	 * Lazily creates the single instance; synchronized so two threads cannot each create one.
	 */
	public static synchronized ServiceManager GetInstance(){
		if (instance == null){
			instance = new ServiceManager();
		}
		return instance;
	}
	
	/**
	 * Resets both navigation dates to now; the context is not used.
	 */
	public void Init(Context context){
		currentMonthDate = new Date();
		currentYearDate = new Date();
	}
	
	   /**
	    * Blocks the calling thread until the response arrives or the timeout passes. setTimeout is
	    * static, so the 10-second limit applies to every later AjaxCallback request. Callers pass
	    * retry=true and fetchWithFallback passes false, so a request is retried at most once.
	    */
	   private OpenResult fetchData(String url,int mode,boolean retry){
		       AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>();
		       ajaxCallback.url(url).type(JSONObject.class);
		       ajaxCallback.header("accept", "application/json; charset=utf-8");
		       AjaxCallback.setTimeout(10000);
		       AQuery async_query=new AQuery(CrashHandler.getInstance().getApplicationContext());
		       async_query.sync(ajaxCallback);
		       JSONObject response = ajaxCallback.getResult();
		   	   AjaxStatus status = ajaxCallback.getStatus();
			   // a 500 response may mean an expired token; retry once with the current one
			   if(status.getCode()==500&&retry){
				     return fetchWithFallback(url, mode, response);
			    }
               // Any other status, or a 500 on the retry itself, goes straight to parsing.
               return parseResponse(response, mode);
	   }
	   
	   /**
	    * The list to refill is chosen by the mode string inside the response's rptBiSearchVo, not
	    * by the mode argument, which only picks what to clear on failure. A null response gives
	    * NETDISABLE. A missing rptBiSearchVo, an empty mode or any exception, such as a missing
	    * "mode" key, gives NODATA after clearByType(mode).
	    */
	   private OpenResult parseResponse(JSONObject response,int mode){
		      OpenResult openResult;
	          if((response!=null)){
	        	  try{
	        		    if(!response.isNull("rptBiSearchVo")){
		                    JSONObject searchVo=response.getJSONObject("rptBiSearchVo");
        	          		String reportMode = searchVo.getString("mode");
		                    if(reportMode!=null&&!reportMode.equalsIgnoreCase("")){
		                     if(reportMode.equalsIgnoreCase("BS_DAILY")){
		                     // Clear runs before the parser, so if parsing throws the list stays
		                     // empty.
		                     reportDayList.clear();
		                     reportDayList.addAll(AsyncJsonOrder.parsingDay(response));
							 }else if(reportMode.equalsIgnoreCase("BS_MONTHLY")){
		                     reportMonthList.clear();
		                     reportMonthList.addAll(AsyncJsonOrder.parsingMonth(response));
		                     }else if(reportMode.equalsIgnoreCase("BS_APP")){
		                    	 appRankList.clear();
		                    	 appRankList.addAll(AsyncJsonOrder.parsingApp(response));
		                     }else if(reportMode.equalsIgnoreCase("BS_MODELID")){
		                    	 mobileRankList.clear();
		                    	 mobileRankList.addAll(AsyncJsonOrder.parsingMobile(response));
		                     }

		                    // A non-empty mode that matches none of the four above still counts as
		                    // success but leaves every list untouched.
		                    openResult = new OpenResult(true, 0);
		             }else{
		        	       clearByType(mode);
		                   openResult = new OpenResult(false, OpenResult.NODATA);
		             }
	        	       }else{
	        	    	   clearByType(mode);
	        	    	   openResult=new OpenResult(false, OpenResult.NODATA);
	        	       }
	        	  }catch(Exception e){
	        		     clearByType(mode);
	        		     openResult=new OpenResult(false, OpenResult.NODATA);
	        	  }
	           }else{
             clearByType(mode);
             openResult = new OpenResult(false, OpenResult.NETDISABLE);
	          }
	         return openResult;
	   }
	

	/**
	 * Needs user info with a user name; without it returns NO_USER_LOGINED and leaves
	 * currentMonthDate unchanged.
	 */
	private OpenResult loadDayReport(Date date){
		OpenResult openResult;
		 if(LoginManager.GetInstance().getUserInfo()!=null&&LoginManager.GetInstance().getUserInfo().getUserName()!=null){
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
	        String yearMonth=formatter.format(date);
	        // Set before the request, so the month in view moves even when the fetch fails.
	        currentMonthDate=date;
	        // Asks for day 01 through day 31 of the date's month: a date in month 03 of year Y
	        // gives fromDt=Y-03-01 and toDt=Y-03-31.
	        String lastDay=yearMonth+"-"+"31";
	        String firstDay=yearMonth+"-"+"01";
	        UserInfo userInfo=LoginManager.GetInstance().getUserInfo();
	        String channelId=userInfo.getLevChannelId();
	        String regionId=userInfo.getmRegionId();
	        String authToken=userInfo.getmAuthToken();
	        // authToken is kept last because fetchWithFallback replaces everything from
	        // "&authToken=" onward.
	        String param="/front/reports/rptBi/bsDaily?fromDt="+firstDay+"&toDt="+lastDay+"&channelId="+channelId+"&regionId="  
	        +regionId
	        		+"&pageSize="
	        		+pageSize
	        		+"&currentPage="
	        		+currentPage
	        		+"&authToken="+authToken;
	        String getUrl=baseUrl+param;
	        openResult=fetchData(getUrl,TYPE_REPORT_DAY_URL,true);
	      }else{
	    	  openResult=new OpenResult(false, OpenResult.NO_USER_LOGINED);
	      }
	        return openResult;
	}
	
/**
 * Uses the same login check as loadDayReport, asks for the whole year of the date, and records
 * that date in currentYearDate before fetching.
 */
private OpenResult loadMonthReport(Date date){
	OpenResult openResult;
	if(LoginManager.GetInstance().getUserInfo()!=null&&LoginManager.GetInstance().getUserInfo().getUserName()!=null){
	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

        String year=formatter.format(date);
	    currentYearDate=date;
	    UserInfo userInfo=LoginManager.GetInstance().getUserInfo();
	    String channelId=userInfo.getLevChannelId();
	    String regionId=userInfo.getmRegionId();
	    String authToken=userInfo.getmAuthToken();
	    String param="/front/reports/rptBi/bsMonthly?year="+year+"&channelId="+channelId+"&regionId="  
		+regionId
		+"&pageSize="
		+pageSize
		+"&currentPage="
		+currentPage
		+"&authToken="+authToken;
		String getUrl=baseUrl+param;
		openResult=fetchData(getUrl, TYPE_REPORT_MONTH_URL,true);
	  }else{
		  openResult=new OpenResult(false, OpenResult.NO_USER_LOGINED);
	  }
	   return openResult;
	}

/**
 * Clears earlyYear so the fresh view of the current year can step back again.
 */
public OpenResult InitMonth(){
	earlyYear = false;
	return loadMonthReport(new Date());
}

/**
 * True while currentYearDate is later than exactly one year before now. Right after InitMonth the
 * date is now, so this gives true. After one LastYear step the date is a year before a moment
 * slightly earlier than now, so this gives false.
 */
public boolean IsLastYear(){
	boolean suc = false;
	Date currDate = new Date(System.currentTimeMillis());
	Calendar c=  Calendar.getInstance();
	if ( currentYearDate == null)
		currentYearDate = new Date(System.currentTimeMillis());
	c.setTime(currDate);
	c.add(Calendar.YEAR,-1);
	Date tmpDate = c.getTime();
	if (tmpDate.after(currentYearDate)||tmpDate.compareTo(currentYearDate)==0)
		suc = false;
	else
		suc = true;
	return suc;	
}


/**
 * Once earlyYear is set, returns success without loading, so repeated calls stay on the first year
 * that came back empty.
 */
public OpenResult LastYear(){
	OpenResult result;
	if(IsEarlyYear()){
		result=new OpenResult(true, 0);
		return result;
	}
	if ( currentYearDate == null)
		currentYearDate = new Date(System.currentTimeMillis());
	Calendar c = Calendar.getInstance();
	c.setTime(currentYearDate);
	c.add(Calendar.YEAR,-1);

	lastResult =loadMonthReport(c.getTime());
	// A failed load clears the flag, so a later call tries the step again.
	if (lastResult.isSucess() && getmReportMonthList().size() <1){
		earlyYear = true;
	}else{
		earlyYear = false;
	}
	return lastResult;
}


public OpenResult NextYear(){
	OpenResult result;
	// From the current year, reloads now instead of moving into the future; InitMonth also clears
	// earlyYear.
	if(IsLastYear()){
		result = InitMonth();
	}else{
		earlyYear = false;
		Calendar c = Calendar.getInstance();
		if ( currentYearDate == null)
			currentYearDate = new Date(System.currentTimeMillis());
		c.setTime(currentYearDate);
		c.add(Calendar.YEAR,+1);
		result =loadMonthReport(c.getTime());
	}
    return result;
}


/**
 * Reloads the year already in view without moving currentYearDate.
 */
public OpenResult UpdateMonth(){
	return loadMonthReport(currentYearDate);
}


public OpenResult GetAppRank(){
	return loadAppRank();
}

public OpenResult GetMobileRank(){
	return loadMobileRank();
}

/**
 * Checks only that user info exists, with no user-name check, and asks for the current year and
 * two-digit month.
 */
private OpenResult loadMobileRank(){
	OpenResult openResult;
	 if(LoginManager.GetInstance().getUserInfo()!=null){
  	    Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormatter=new SimpleDateFormat("MM");
        String year=formatter.format(currentTime);
        String month=monthFormatter.format(currentTime);
        UserInfo userInfo=LoginManager.GetInstance().getUserInfo();
        String channelId=userInfo.getLevChannelId();
        String regionId=userInfo.getmRegionId();
        String authToken=userInfo.getmAuthToken();
		String param="/front/reports/rptBi/bsModel?year="+year+"&mn="+month+"&channelId="+channelId+"&regionId="
		+regionId+"&authToken="+authToken;
		String getUrl=baseUrl+param;
		openResult=fetchData(getUrl, ServiceManager.TYPE_MOBILE_BANK_URL,true);
	 }else{
		 openResult=new OpenResult(false, OpenResult.NO_USER_LOGINED);
	 }
	 return openResult;
}

   /**
    * The range is the three months up to today. Calendar clamps the day, so if today is day 31 and
    * the month three back has 30 days, the start falls on its day 30.
    */
   private OpenResult loadAppRank(){
	   OpenResult openResult;
	   if(LoginManager.GetInstance().getUserInfo()!=null){
	       Date currentTime = new Date(System.currentTimeMillis());
	       Calendar c = Calendar.getInstance();
      	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
           String endTime = formatter.format(currentTime);
           c.setTime(currentTime);
           c.add(Calendar.MONTH, -3);
           String startTime=formatter.format(c.getTime());
           UserInfo userInfo=LoginManager.GetInstance().getUserInfo();
           String channelId=userInfo.getLevChannelId();
		   String regionId=userInfo.getmRegionId();
		   String authToken=userInfo.getmAuthToken();
		   String param="/front/reports/rptBi/bsApp?fromDt="+startTime+"&toDt="+endTime+"&channelId="+channelId+"&regionId="
		   +regionId+"&authToken="+authToken; 
		   String getUrl=baseUrl+param;
		   openResult=fetchData(getUrl,TYPE_APP_BANK_URL,true);
	   }else{
		   openResult=new OpenResult(false, OpenResult.NO_USER_LOGINED);
	   }
	   return openResult;
   }

   
    public OpenResult InitDayData(){
    	return loadDayReport(new Date());
    }
    
    /**
     * True while now is before currentMonthDate plus one month, that is, while the latest month is
     * in view. After LastMonth, the viewed date plus a month is slightly before now, so this gives
     * false.
     */
    public boolean IsLastMonth(){
    	boolean success;
    	Date now =  new Date(System.currentTimeMillis());
    	Calendar calendar = Calendar.getInstance();
    	if (currentMonthDate == null){
    		currentMonthDate = new Date(System.currentTimeMillis());
    	}
    	calendar.setTime(currentMonthDate);
    	calendar.add(Calendar.MONTH, 1);
    	Date nextMonth = calendar.getTime();
    	
    	if (now.after(nextMonth) || now.compareTo(nextMonth) == 0){
    		success = false;
    	}else {
    		success = true;
    	}
    	return success;
    }
    
    public OpenResult UpdateDay(){
    	return loadDayReport(currentMonthDate);
    }
    
    public OpenResult NextMonth(){
    	OpenResult result;
    	if (IsLastMonth()){
    		result = InitDayData();
    	}else {
    		Calendar calendar = Calendar.getInstance();
    		if (currentMonthDate == null){
    			currentMonthDate = new Date(System.currentTimeMillis());
    			
    		}
    		calendar.setTime(currentMonthDate);
    		calendar.add(Calendar.MONTH, 1);
    		result =  loadDayReport(calendar.getTime());
    	}
    	return result;
    	
    }
    
    /**
     * Has no lower bound: each call steps back one month and loads it, whatever the result.
     */
    public OpenResult LastMonth(){
    	OpenResult result;
    	if (currentMonthDate == null)
    		currentMonthDate = new Date(System.currentTimeMillis());
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(currentMonthDate);
    	calendar.add(Calendar.MONTH, -1);
    	result =  loadDayReport(calendar.getTime());
    	return result;
    }
    
    /**
     * Groups the locally stored orders not yet committed by customer name, ignoring case. Each
     * group keeps its first order's LOCAL_DATE and a count. Orders named "A", "a" and "B" give A
     * with 2 and B with 1, and offlineOrderCount becomes 3. Orders with a null or empty name are
     * skipped and not counted. Returns true only when at least one group was made.
     */
    public boolean OfflineOlder(){
    	boolean suc = false;
    	List<LocalOrder> 	 notCommitTotalList=OrderSQLiteOperater.GetInstance().GetNotCommitOrders(); 
    	// Both are reset first, so each call rebuilds them from the database instead of adding to
    	// earlier totals.
    	offlineOrderList.clear();
    	offlineOrderCount=0;
    	if(notCommitTotalList!=null&&notCommitTotalList.size()>0){
    	for(LocalOrder localOrder:notCommitTotalList){
    		if(localOrder.getCUST_NAME()!=null&&!localOrder.getCUST_NAME().equalsIgnoreCase("")){
    			offlineOrderCount++;
    		      if(offlineOrderList.size()==0){
    		    	    OfflineOrder offlineOrder=new OfflineOrder();
				        offlineOrder.setmDate(localOrder.getLOCAL_DATE());
    		    	    offlineOrder.setmName(localOrder.getCUST_NAME());
    		    	    offlineOrder.setmNotcommitOrder(1);
    		    	    offlineOrderList.add(offlineOrder);
    		      }else{
    		    	  boolean existAgentName=false;
    		    	  for(int i=0;i<offlineOrderList.size();i++){
    		    		  OfflineOrder existingOrder=offlineOrderList.get(i);
    		    		  if(localOrder.getCUST_NAME().equalsIgnoreCase(existingOrder.getmName())){
                            existingOrder.setmNotcommitOrder(existingOrder.getmNotcommitOrder()+1);
                            existAgentName=true;
    		    		  }
    		    	   }
    		    	  if(!existAgentName){
    		    		    OfflineOrder newOrder=new OfflineOrder();
    		    		    newOrder.setmDate(localOrder.getLOCAL_DATE()); 
    		    		    newOrder.setmName(localOrder.getCUST_NAME());
      		    		    newOrder.setmNotcommitOrder(1);  
      		    		    offlineOrderList.add(newOrder);
    		    	  }
    		      }
    		}
    	}
    	if(offlineOrderList.size()>0){
    	suc=true;
    	}
    	}
        return suc;
    }
    
    public int getmOfflineOrderCount(){
    	return offlineOrderCount;
    }
    
    /**
     * The getters return the cached lists themselves, so a later load clears and refills what the
     * caller holds.
     */
    public List<ReportDay> getmReportDayList(){
    	return reportDayList;
    }
    
    public List<OfflineOrder> getmOfflineReportDay(){
    	return offlineOrderList;
    }
    public ReportDay getmReportDay() {
		return reportDay;
	}

	public void setmReportDay(ReportDay reportDay) {
		this.reportDay = reportDay;
	}

	public void setmReportMonth(ReportMonth reportMonth) {
		this.reportMonth = reportMonth;
	}
	
	/**
	 * Day and month modes also replace the single report object with an empty one; unknown codes
	 * do nothing.
	 */
	private void clearByType(int mode){
		 if(mode==ServiceManager.TYPE_APP_BANK_URL){
		    	appRankList.clear();
		    }else if(mode==ServiceManager.TYPE_MOBILE_BANK_URL){
		    	mobileRankList.clear();
		    }else if(mode==ServiceManager.TYPE_REPORT_DAY_URL){
		    	reportDay= new ReportDay();
		    	reportDayList.clear();
		    }else if(mode==ServiceManager.TYPE_REPORT_MONTH_URL){
		    	reportMonth= new ReportMonth();
		    	reportMonthList.clear();
		    }
	}

	public List<ReportMonth> getmReportMonthList() {
		return reportMonthList;
	}

	public List<AppRankData> getmAppRankDataList() {
		return appRankList;
	}

	public List<MobileRankData> getmMobileRankDataList() {
		return mobileRankList;
	}



	public ReportMonth getmReportMonth() {
		return reportMonth;
	}
	
	 /**
	  * Gives the two-digit month of currentMonthDate, which must already be set by Init or a day
	  * load.
	  */
	 public String getmCurrMonth(){
		 new Date(System.currentTimeMillis());
		 SimpleDateFormat sdfDate = new SimpleDateFormat("MM");
		 return sdfDate.format(currentMonthDate);
	 }
	 
	 /**
	  * Gives the year in view followed by the character 年, and also writes it to the error log.
	  */
	 public String getmCurrYear(){
		 SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy年");
		 String s = sdfDate.format(currentYearDate);
		 Log.e("yesr",s );
		 return s;
	 }
	 
	 public boolean IsEarlyYear(){
		 return earlyYear;
	 }
		
		/**
		 * Loads the year before d and sets earlyYear by the same rule as LastYear. As a side
		 * effect currentYearDate moves to that year, and the result is kept only in lastResult.
		 */
		public void isEaelyYear(Date d){
			  Calendar c = Calendar.getInstance();
			  c.setTime(d);
			  c.add(Calendar.YEAR,-1);
	
			  lastResult =loadMonthReport(c.getTime());
			  if (lastResult.isSucess() && getmReportMonthList().size() <1){
				  earlyYear = true;
			   }else{
				  earlyYear = false;
			   }
		}
	    
	    /**
	     * Retries only when the data login reports success: the URL is cut just before
	     * "&authToken=", the user's current token is appended, and the new URL is fetched with
	     * retry off. Otherwise the original 500 response is parsed as is.
	     */
	    private OpenResult fetchWithFallback(String url,int mode,JSONObject response){
	    	OpenResult result;
	    	if(LoginManager.GetInstance().getDataLogin().isIsSuc()){
	    		String fallbackUrl = url.substring(0, url.indexOf("&authToken="));
	    		String newUrl = fallbackUrl + "&authToken="+
	    					LoginManager.GetInstance().getUserInfo().getmAuthToken();
	                result=fetchData(newUrl, mode,false);
	    	}else{
	    		result=parseResponse(response, mode);
	    	}
	    	return result;
	    }
	    
	    public boolean isIsLoginSuc(){
	    	return loginSuc;
	    }
	    
	    public void setIsLoginSuc(boolean suc){
	    	this.loginSuc=suc;
	    }

}
