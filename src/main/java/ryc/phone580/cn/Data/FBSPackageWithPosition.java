/*
 * Pairs an FBSPackage with a list position and the TopicAdapter_download view holder showing it;
 * the constructor sets only the package.
 */
package ryc.phone580.cn.Data;

import ryc.phone580.cn.Adapter.TopicAdapter_download;

/**
 * 软件包信息，带View位置
 */
public class FBSPackageWithPosition
{
    public FBSPackageWithPosition(FBSPackage package_)
    {
        this.fbsPackage = package_;
    }

    public TopicAdapter_download.ViewHolder viewHolder;
    
    public int position;
    
    public FBSPackage fbsPackage;
}
