/*
 * Keeps one shared FBSSoftInfo per SoftId in a static map and merges category or package
 * membership into it. Both Create_SoftInfo overloads return the cached instance when the SoftId is
 * known, adding the given classtype or packageId if it is missing. Otherwise they store the
 * argument with that membership added and return it. Callers must use the returned object, because
 * a second record with a known SoftId is discarded.
 */
package ryc.phone580.cn.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ryc.phone580.cn.Data.FBSSoftInfo;

/**
 * 按SoftId缓存软件信息<br/>
 */
public class OfflineSoftInfoFactory {

    private static Map<String, FBSSoftInfo> softInfoMap = new ConcurrentHashMap<String, FBSSoftInfo>();

    /**
     * A classtype of -100 leaves a cached record's classes unchanged. Example: a record for SoftId
     * 7 stored with class 1, then another record for 7 with class 2, returns the first object, now
     * holding classes 1 and 2. A repeat call with class 2 adds nothing.
     */
    public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo _fbsSoftInfo, int classtype) {
        if (softInfoMap.size() > 0) {
            if (softInfoMap.containsKey(_fbsSoftInfo.getSoftId())) {
                if (classtype != -100) {
                    if (!softInfoMap.get(_fbsSoftInfo.getSoftId()).getClassList().contains(classtype)) {
                        softInfoMap.get(_fbsSoftInfo.getSoftId()).addClass(classtype);
                    }
                    return softInfoMap.get(_fbsSoftInfo.getSoftId());
                } else {
                    return softInfoMap.get(_fbsSoftInfo.getSoftId());
                }
            } else {
                if (classtype != -100) {
                    _fbsSoftInfo.addClass(classtype);
                }
                softInfoMap.put(_fbsSoftInfo.getSoftId(), _fbsSoftInfo);
                return _fbsSoftInfo;
            }
        } else {
            _fbsSoftInfo.addClass(classtype);
            softInfoMap.put(_fbsSoftInfo.getSoftId(), _fbsSoftInfo);
            return _fbsSoftInfo;
        }
    }

    /**
     * Works the same way for package ids. A packageId already in the cached record's list is not
     * added again.
     */
    public static FBSSoftInfo Create_SoftInfo(FBSSoftInfo _fbsSoftInfo, String packageId) {
        if (softInfoMap.size() > 0) {
            if (softInfoMap.containsKey(_fbsSoftInfo.getSoftId())) {
                if (!softInfoMap.get(_fbsSoftInfo.getSoftId()).getPackageIdList().contains(packageId)) {
                    softInfoMap.get(_fbsSoftInfo.getSoftId()).addPackageId(packageId);
                    return softInfoMap.get(_fbsSoftInfo.getSoftId());
                } else {
                    return softInfoMap.get(_fbsSoftInfo.getSoftId());
                }
            } else {
                _fbsSoftInfo.addPackageId(packageId);
                softInfoMap.put(_fbsSoftInfo.getSoftId(), _fbsSoftInfo);
                return _fbsSoftInfo;
            }
        } else {
            _fbsSoftInfo.addPackageId(packageId);
            softInfoMap.put(_fbsSoftInfo.getSoftId(), _fbsSoftInfo);
            return _fbsSoftInfo;
        }
    }

    public static FBSSoftInfo getSoftInfoBySoftId(String SoftId) {
        if (softInfoMap.containsKey(SoftId))
            return softInfoMap.get(SoftId);
        else
            return null;
    }
}
