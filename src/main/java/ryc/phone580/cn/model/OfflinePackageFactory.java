/*
 * Caches one FBSPackage per server package id in a static concurrent map. Create_Package returns
 * the cached package for a known id and ignores the argument; otherwise it stores and returns the
 * argument. Get_Package returns null for unknown ids.
 */
package ryc.phone580.cn.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ryc.phone580.cn.Data.FBSPackage;

public class OfflinePackageFactory {

    private static Map<String, FBSPackage> packageMap = new ConcurrentHashMap<String, FBSPackage>();

    public static FBSPackage Create_Package(FBSPackage _fbsPackage) {
        if (packageMap.containsKey(_fbsPackage.getServer_PackageId()))
            return packageMap.get(_fbsPackage.getServer_PackageId());
        else {
            packageMap.put(_fbsPackage.getServer_PackageId(), _fbsPackage);
            return _fbsPackage;
        }
    }

    public static FBSPackage Get_Package(String id) {
        if (packageMap.containsKey(id))
            return packageMap.get(id);
        else
            return null;
    }

}
