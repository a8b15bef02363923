package ryc.phone580.cn.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ryc.phone580.cn.Data.FBSSoftInfo;

public class SoftInfoFactory {
	private  static Map<String, FBSSoftInfo> softInfoMap =new ConcurrentHashMap<String, FBSSoftInfo>();
	
	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo obj,int classId){
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(obj.getSoftId())){
			FBSSoftInfo oldObj=softInfoMap.get(obj.getSoftId());
			if(!oldObj.getClassList().contains(classId)){
				softInfoMap.get(obj.getSoftId()).addClass(classId);
			}
			obj=softInfoMap.get(obj.getSoftId());
		}else{
			if (obj.checkExistFile())
				obj.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (obj.checkInstalled())
				obj.setStatus(TaskStatus.INSTALL_SUC);
			obj.addClass(classId);
			softInfoMap.put(obj.getSoftId(), obj);
		}
		}else{
			if (obj.checkExistFile())
				obj.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (obj.checkInstalled())
				obj.setStatus(TaskStatus.INSTALL_SUC);
			obj.addClass(classId);
			softInfoMap.put(obj.getSoftId(), obj);
		}
		
		return obj;
	}
	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo obj){
		
		
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(obj.getSoftId())){

			obj=softInfoMap.get(obj.getSoftId());
		}else{
			if (obj.checkExistFile())
				obj.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (obj.checkInstalled())
				obj.setStatus(TaskStatus.INSTALL_SUC);
			
			softInfoMap.put(obj.getSoftId(), obj);
			
		}
		}else{

			obj.checkExistFile();
			obj.checkInstalled();
			softInfoMap.put(obj.getSoftId(), obj);
		}
		
		return obj;
	}

	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo obj,String packageid,int classId){
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(obj.getSoftId())){
			FBSSoftInfo oldObj=softInfoMap.get(obj.getSoftId());
			if(!oldObj.getPackageIdList().contains(packageid)){
				softInfoMap.get(obj.getSoftId()).addPackageId(packageid);
			}
			obj=softInfoMap.get(obj.getSoftId());
		}else{
			if (obj.checkExistFile())
				obj.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (obj.checkInstalled())
				obj.setStatus(TaskStatus.INSTALL_SUC);
			if(!obj.getPackageIdList().contains(packageid)){
				obj.addPackageId(packageid);
			}
			softInfoMap.put(obj.getSoftId(), obj);
		}
		}else{
			if (obj.checkExistFile())
				obj.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (obj.checkInstalled())
				obj.setStatus(TaskStatus.INSTALL_SUC);
			if(!obj.getPackageIdList().contains(packageid)){
				obj.addPackageId(packageid);
			}
			softInfoMap.put(obj.getSoftId(), obj);
		}
		
		return obj;
	}	
	

	public static FBSSoftInfo getSoftInfoBySoftId(String softid){
		if(softInfoMap.containsKey(softid)){
			return softInfoMap.get(softid);
		}else{
			return null;
		}
	}

	public static FBSSoftInfo getSoftInfoByPackageName(String packagename){
		FBSSoftInfo returnObj=null;
		for(Map.Entry<String, FBSSoftInfo> entry: softInfoMap.entrySet()){
			String server_packagename=entry.getValue().getServer_PackageName();
			if(server_packagename!=null&&!server_packagename.equals("")){
				if(server_packagename.equalsIgnoreCase(packagename)){
				returnObj=entry.getValue();
				break;
				}
			}
			String local_packagename=entry.getValue().getLocal_PackageName();
			if(local_packagename!=null&&!local_packagename.equals("")){
				if(local_packagename.equalsIgnoreCase(packagename)){
				returnObj=entry.getValue();
				break;
				}
			}
		}
		return returnObj;
	}
	
}
