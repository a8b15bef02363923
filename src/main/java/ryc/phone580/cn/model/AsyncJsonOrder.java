/*
 * Turns report JSON responses into model lists: daily and monthly install rows, a phone-model
 * ranking and an app ranking. Each parser reads the array under "dataList" into string fields. The
 * day and month parsers also push the optional "bsMdStat" totals into the ServiceManager singleton
 * as a side effect. Every exception, including one from a null object, is swallowed, so callers
 * get a list holding the rows parsed before the failure, possibly empty, and never an exception.
 */
package ryc.phone580.cn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ryc.phone580.cn.Data.AppRankData;
import ryc.phone580.cn.Data.MobileRankData;

public class AsyncJsonOrder{

	public static List<ReportDay> parsingDay(JSONObject object) {
		List<ReportDay> list = new ArrayList<ReportDay>();
		
		ReportDay data=null;

		// The totals object is pushed only after all five of its fields have been read, so a
		// missing field leaves ServiceManager's earlier totals in place; its date is never set.
		ReportDay reportDay=new ReportDay();

		try {
			JSONArray array = object.getJSONArray("dataList");
			list.clear();
			for (int i = 0; i < array.length(); i++) {
				data=new ReportDay();
				// An element that is not an object, or that lacks one of the six keys, throws and
				// ends the loop. Rows parsed before it stay in the returned list.
				JSONObject row = (JSONObject) array.opt(i);
				data.setmDate(row.getString("bsKey"));                   //日期
				data.setmFirstInstall(row.getString("aiSAmount"));       //首装量
				data.setmNewInstall(row.getString("newImei"));           //新机量
				data.setmSuccessInstall(row.getString("imeiAmount"));    //安装量
				data.setmUpgradeApp(row.getString("aiUAmount"));         //升级版本
				data.setmSecondInstall(row.getString("aiRsAmount"));     //再装量
			    list.add(data);
			}
			
			// isNull is true both for a missing key and for a JSON null, so responses without
			// totals still return their rows.
			if(!object.isNull("bsMdStat")){//如果有合计数据

				JSONObject totals = object.getJSONObject("bsMdStat");
				reportDay.setmFirstInstall(totals.getString("aiSAmount"));       //首装量
				reportDay.setmNewInstall(totals.getString("newImei"));           //新机量
				reportDay.setmSecondInstall(totals.getString("aiRsAmount"));     //再装量
				reportDay.setmSuccessInstall(totals.getString("imeiAmount"));    //安装量
				reportDay.setmUpgradeApp(totals.getString("aiUAmount"));         //升级版本
				
				ServiceManager.GetInstance().setmReportDay(reportDay);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Same layout and failure behaviour as parsingDay, but it builds ReportMonth rows and stores
	 * the totals through setmReportMonth.
	 */
	public static List<ReportMonth> parsingMonth(JSONObject object) {
		List<ReportMonth> list = new ArrayList<ReportMonth>();

		ReportMonth data=null;

		ReportMonth reportMonth=new ReportMonth();

		try {
			JSONArray array = object.getJSONArray("dataList");
			list.clear();
			for (int i = 0; i < array.length(); i++) {
				data=new ReportMonth();
				JSONObject row = (JSONObject) array.opt(i);
				data.setmDate(row.getString("bsKey"));                   //日期
				data.setmFirstInstall(row.getString("aiSAmount"));       //首装量
				data.setmNewInstall(row.getString("newImei"));           //新机量
				data.setmSuccessInstall(row.getString("imeiAmount"));    //安装量
				data.setmUpgradeApp(row.getString("aiUAmount"));         //升级版本
				data.setmSecondInstall(row.getString("aiRsAmount"));     //再装量
			    list.add(data);
			}
			
			if(!object.isNull("bsMdStat")){//如果有合计数据

				JSONObject totals = object.getJSONObject("bsMdStat");
				reportMonth.setmFirstInstall(totals.getString("aiSAmount"));       //首装量
				reportMonth.setmNewInstall(totals.getString("newImei"));           //新机量
				reportMonth.setmSecondInstall(totals.getString("aiRsAmount"));     //再装量
				reportMonth.setmSuccessInstall(totals.getString("imeiAmount"));    //安装量
				reportMonth.setmUpgradeApp(totals.getString("aiUAmount"));         //升级版本
				
				ServiceManager.GetInstance().setmReportMonth(reportMonth);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * There is no totals block here. A row lacking "modelName", "factoryName" or "aiAmount" stops
	 * parsing at that row.
	 */
	public static List<MobileRankData> parsingMobile(JSONObject object) {
		List<MobileRankData> list = new ArrayList<MobileRankData>();

	try {
			JSONArray array = object.getJSONArray("dataList");
			for (int i = 0; i < array.length(); i++) {
				MobileRankData data = new MobileRankData();
				JSONObject row = (JSONObject) array.opt(i);
				
				data.setmModelName(row.getString("modelName"));      //手机型号
				
				data.setmFactoryName(row.getString("factoryName"));  //生产厂商
				
				data.setmAiAmount(row.getString("aiAmount"));        //安装量
				
			    list.add(data);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Each row needs all five keys. For example, if row 3 lacks "aiUAmount", rows 0 to 2 are
	 * returned.
	 */
	public static List<AppRankData> parsingApp(JSONObject object) {
		List<AppRankData> list = new ArrayList<AppRankData>();
		
		try {
			JSONArray array = object.getJSONArray("dataList");
			
			list.clear();
			
			for (int i = 0; i < array.length(); i++) {
				AppRankData data = new AppRankData();
				JSONObject row = (JSONObject) array.opt(i);
				
				data.setmAppName(row.getString("appName"));      //软件名字
				
				data.setmAiFAmount(row.getString("aiFAmount"));  //下载量
				
				data.setmAiRsAmount(row.getString("aiRsAmount"));     //再装量
				
				data.setmAiSAmount(row.getString("aiSAmount"));  //首装量
				
				data.setmAiUAmount(row.getString("aiUAmount"));  //升级量
				
			    list.add(data);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

}
