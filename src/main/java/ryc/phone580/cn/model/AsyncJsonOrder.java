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

		ReportDay reportDay=new ReportDay();

		try {
			JSONArray array = object.getJSONArray("dataList");
			list.clear();
			for (int i = 0; i < array.length(); i++) {
				data=new ReportDay();
				JSONObject obj = (JSONObject) array.opt(i);
				data.setmDate(obj.getString("bsKey"));                   //日期
				data.setmFirstInstall(obj.getString("aiSAmount"));       //首装量
				data.setmNewInstall(obj.getString("newImei"));           //新机量
				data.setmSuccessInstall(obj.getString("imeiAmount"));    //安装量
				data.setmUpgradeApp(obj.getString("aiUAmount"));         //升级版本
				data.setmSecondInstall(obj.getString("aiRsAmount"));     //再装量
			    list.add(data);
			}
			
			if(!object.isNull("bsMdStat")){//如果有合计数据

				JSONObject RDobj = object.getJSONObject("bsMdStat");
				reportDay.setmFirstInstall(RDobj.getString("aiSAmount"));       //首装量
				reportDay.setmNewInstall(RDobj.getString("newImei"));           //新机量
				reportDay.setmSecondInstall(RDobj.getString("aiRsAmount"));     //再装量
				reportDay.setmSuccessInstall(RDobj.getString("imeiAmount"));    //安装量
				reportDay.setmUpgradeApp(RDobj.getString("aiUAmount"));         //升级版本
				
				ServiceManager.GetInstance().setmReportDay(reportDay);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	public static List<ReportMonth> parsingMonth(JSONObject object) {
		List<ReportMonth> list = new ArrayList<ReportMonth>();

		ReportMonth data=null;

		ReportMonth reportMonth=new ReportMonth();

		try {
			JSONArray array = object.getJSONArray("dataList");
			list.clear();
			for (int i = 0; i < array.length(); i++) {
				data=new ReportMonth();
				JSONObject obj = (JSONObject) array.opt(i);
				data.setmDate(obj.getString("bsKey"));                   //日期
				data.setmFirstInstall(obj.getString("aiSAmount"));       //首装量
				data.setmNewInstall(obj.getString("newImei"));           //新机量
				data.setmSuccessInstall(obj.getString("imeiAmount"));    //安装量
				data.setmUpgradeApp(obj.getString("aiUAmount"));         //升级版本
				data.setmSecondInstall(obj.getString("aiRsAmount"));     //再装量
			    list.add(data);
			}
			
			if(!object.isNull("bsMdStat")){//如果有合计数据

				JSONObject RDobj = object.getJSONObject("bsMdStat");
				reportMonth.setmFirstInstall(RDobj.getString("aiSAmount"));       //首装量
				reportMonth.setmNewInstall(RDobj.getString("newImei"));           //新机量
				reportMonth.setmSecondInstall(RDobj.getString("aiRsAmount"));     //再装量
				reportMonth.setmSuccessInstall(RDobj.getString("imeiAmount"));    //安装量
				reportMonth.setmUpgradeApp(RDobj.getString("aiUAmount"));         //升级版本
				
				ServiceManager.GetInstance().setmReportMonth(reportMonth);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	public static List<MobileRankData> parsingMobile(JSONObject object) {
		List<MobileRankData> list = new ArrayList<MobileRankData>();

	try {
			JSONArray array = object.getJSONArray("dataList");
			for (int i = 0; i < array.length(); i++) {
				MobileRankData data = new MobileRankData();
				JSONObject obj = (JSONObject) array.opt(i);
				
				data.setmModelName(obj.getString("modelName"));      //手机型号
				
				data.setmFactoryName(obj.getString("factoryName"));  //生产厂商
				
				data.setmAiAmount(obj.getString("aiAmount"));        //安装量
				
			    list.add(data);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

	public static List<AppRankData> parsingApp(JSONObject object) {
		List<AppRankData> list = new ArrayList<AppRankData>();
		
		try {
			JSONArray array = object.getJSONArray("dataList");
			
			list.clear();
			
			for (int i = 0; i < array.length(); i++) {
				AppRankData data = new AppRankData();
				JSONObject obj = (JSONObject) array.opt(i);
				
				data.setmAppName(obj.getString("appName"));      //软件名字
				
				data.setmAiFAmount(obj.getString("aiFAmount"));  //下载量
				
				data.setmAiRsAmount(obj.getString("aiRsAmount"));     //再装量
				
				data.setmAiSAmount(obj.getString("aiSAmount"));  //首装量
				
				data.setmAiUAmount(obj.getString("aiUAmount"));  //升级量
				
			    list.add(data);
			}

			return list;

		} catch (Exception e) {

		}
		return list;
	}

}
