/*
 * Keeps a cached list of book entries fetched from a fixed JSON endpoint, held in a lazily created
 * singleton. Init must be called before getBookList, because the AQuery instance that Init creates
 * performs the request. getBookList makes a blocking request when a refresh is asked for or the
 * cache is empty, and otherwise returns the cache itself.
 */
package ryc.phone580.cn.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.Data.BookInfo;

/**
 * 掌阅纸书资源管理类
 * */
public class BookManager {
	
	/**
	 * 纸书接口
	 * */
	private String url = "http://360.zhangyue.com/zybook/u/p/fzsJson.php";
	
	/**
	 * Returned directly rather than copied, so callers share this list, and setBookList replaces
	 * it outright.
	 */
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	
	private Context context;
	
	private static BookManager instance = null;
    
    private AQuery aQuery;
    
	private final String listKey = "list";
	
	private final String idKey = "id";
	
	private final String webUrlKey = "webUrl";
	
	private final String imgUrlKey = "imgUrl";
	
	private final String nameKey = "name";

    /**
     * Created on the first call. After destroy, the next call builds a fresh instance that has no
     * context until Init runs again.
     */
    public static BookManager getInstance() {
        if (instance == null) {
        	instance = new BookManager();
        }
        return instance;
    }
    
    private void release() {
    	
    }
    
    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
    
    public void Init(Context context)
    {
    	this.context = context;
    	
    	this.aQuery = new AQuery(context);
    	
    }
    
    public Context getContext()
    {
    	return this.context;
    }
    
    public void setBookList(List<BookInfo> bookList){
    	this.bookList = bookList;
    }
	
    public List<BookInfo> getBookList(boolean isRefresh){
    	
    	List<BookInfo> bookList = null;
    	
    	// An empty cache forces a network fetch even when isRefresh is false.
    	if(isRefresh || this.bookList.size() < 1)
    	{
    		String getUrl = url;
    		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();//同步获取参数
			callback.url(getUrl).type(JSONObject.class);//获取URL || JSON对象
			callback.header("accept", "application/json; charset=utf-8");//设置请求头
			callback.timeout(8000);
			// Blocks the calling thread until the response arrives or the 8000 ms timeout passes.
			aQuery.sync(callback);
			
			JSONObject object = callback.getResult();
			
			// On a failed request the result is null, so the method returns null rather than the
			// old cache, and the cache itself is left untouched.
			if(object != null){//同步获取URL成功
				
				try {
					
					 // Without a "list" key the cache keeps its old entries, and those are
					 // returned.
					 if(object.has(listKey))
					 {
						 // The cache is cleared before the array is read. If "list" is not an
						 // array, the JSONException is caught after this point and an empty cache
						 // is returned.
						 this.bookList.clear();
						 JSONArray listArray = object.getJSONArray(listKey);
						 
						 for(int i = 0; listArray != null && i < listArray.length(); i++){
							 
							 BookInfo data = new BookInfo();
							 
							 JSONObject bookJson = (JSONObject) listArray.opt(i);
							 
							 // Each field is read separately. A missing or mistyped field is
							 // logged and left at BookInfo's default, and the entry is still
							 // added.
							 try{
								
								 data.setId(bookJson.getInt(idKey));
								 
							 }catch (Exception e) {
								
								 e.printStackTrace();
								 
							 }
							 
							 try{
								 
								 data.setWebUrl(bookJson.getString(webUrlKey));
								 
							 }catch (Exception e) {
								 e.printStackTrace();
							 }
							 
							 try{
								 
								 data.setImgUrl(bookJson.getString(imgUrlKey));
								 
							 }catch (Exception e) {
								 e.printStackTrace();
							 }
							 
							 try{
								 
								 data.setName(bookJson.getString(nameKey));
								 
							 }catch (Exception e) {
								 
								 e.printStackTrace();
								 
							 }
							 
							 this.bookList.add(data);
							 
						 }
						 
					 }	 
									
				} catch (JSONException e) {
					
				}
				
				bookList = this.bookList;
				
			}
    		
    	}else{//从本地获取
    		
    		bookList = this.bookList;
    		 		 
    	}
    	
    	return bookList;
    	
    }
	
}
