/*
 * Interns packages by server package id in a shared concurrent map. Create_Package returns the
 * first package registered under an id, and Get_Package looks one up, returning null when there is
 * none.
 */
package ryc.phone580.cn.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ryc.phone580.cn.Data.FBSPackage;

public class PackageFactory {

	private static Map<String, FBSPackage> packageMap = new ConcurrentHashMap<String, FBSPackage>();

	public static FBSPackage Create_Package(FBSPackage fbsp) {
		FBSPackage rst;

		if (packageMap.containsKey(fbsp.getServer_PackageId())) {
			rst = packageMap.get(fbsp.getServer_PackageId());

		} else {
			packageMap.put(fbsp.getServer_PackageId(), fbsp);
			rst = fbsp;
		}

		return rst;
	}

	public static FBSPackage Get_Package(String packageId) {
		if (packageMap.containsKey(packageId)) {
			return packageMap.get(packageId);
		}

		return null;
	}
}
