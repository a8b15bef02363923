/*
 * Keeps one shared FBSSoftInfo per soft id in a static concurrent map, so every caller that
 * registers the same id gets back the same object. A Create_SoftInfo call on a new id sets the
 * status from the file and install checks and stores the info. On an id already present it returns
 * the stored object, merging in a class id or package id where given. The two lookups read the map
 * without adding to it.
 */
package ryc.phone580.cn.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ryc.phone580.cn.Data.FBSSoftInfo;

public class SoftInfoFactory {
	private  static Map<String, FBSSoftInfo> softInfoMap =new ConcurrentHashMap<String, FBSSoftInfo>();
	
	/**
	 * When the id is already stored, the passed object is discarded, so callers must use the
	 * return value. The install check runs after the file check, so an installed app ends as
	 * INSTALL_SUC even when its file also exists.
	 */
	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo softInfo,int classId){
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(softInfo.getSoftId())){
			FBSSoftInfo oldInfo=softInfoMap.get(softInfo.getSoftId());
			if(!oldInfo.getClassList().contains(classId)){
				softInfoMap.get(softInfo.getSoftId()).addClass(classId);
			}
			softInfo=softInfoMap.get(softInfo.getSoftId());
		}else{
			if (softInfo.checkExistFile())
				softInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (softInfo.checkInstalled())
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
			softInfo.addClass(classId);
			softInfoMap.put(softInfo.getSoftId(), softInfo);
		}
		}else{
			if (softInfo.checkExistFile())
				softInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (softInfo.checkInstalled())
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
			softInfo.addClass(classId);
			softInfoMap.put(softInfo.getSoftId(), softInfo);
		}
		
		return softInfo;
	}
	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo softInfo){
		
		
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(softInfo.getSoftId())){

			softInfo=softInfoMap.get(softInfo.getSoftId());
		}else{
			if (softInfo.checkExistFile())
				softInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (softInfo.checkInstalled())
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
			
			softInfoMap.put(softInfo.getSoftId(), softInfo);
			
		}
		}else{

			softInfo.checkExistFile();
			softInfo.checkInstalled();
			softInfoMap.put(softInfo.getSoftId(), softInfo);
		}
		
		return softInfo;
	}

	public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo softInfo,String packageid,int classId){
		
		
		if(softInfoMap.size()>0){
		if(softInfoMap.containsKey(softInfo.getSoftId())){
			FBSSoftInfo oldInfo=softInfoMap.get(softInfo.getSoftId());
			// Merges package ids so one stored info can answer for several packages; a package id
			// already present is not added again.
			if(!oldInfo.getPackageIdList().contains(packageid)){
				softInfoMap.get(softInfo.getSoftId()).addPackageId(packageid);
			}
			softInfo=softInfoMap.get(softInfo.getSoftId());
		}else{
			if (softInfo.checkExistFile())
				softInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (softInfo.checkInstalled())
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
			if(!softInfo.getPackageIdList().contains(packageid)){
				softInfo.addPackageId(packageid);
			}
			softInfoMap.put(softInfo.getSoftId(), softInfo);
		}
		}else{
			if (softInfo.checkExistFile())
				softInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
			if (softInfo.checkInstalled())
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
			if(!softInfo.getPackageIdList().contains(packageid)){
				softInfo.addPackageId(packageid);
			}
			softInfoMap.put(softInfo.getSoftId(), softInfo);
		}
		
		return softInfo;
	}	
	

	/**
	 * Returns null for an unknown id.
	 */
	public static FBSSoftInfo getSoftInfoBySoftId(String softid){
		if(softInfoMap.containsKey(softid)){
			return softInfoMap.get(softid);
		}else{
			return null;
		}
	}

	/**
	 * Scans every entry and returns the first whose server package name, checked before its local
	 * one, equals the given name ignoring case. Null or empty names never match, map order decides
	 * between several matches, and the result is null when none match.
	 */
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
