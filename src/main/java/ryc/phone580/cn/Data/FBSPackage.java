/*
 * Entity for the afinal Package table describing one software package: name, size, download count,
 * modify date, server id, type and seat. Fields marked @Transient, including the downloaded icon
 * bitmap, the icon URL and the FBSSoftInfo list, are left out of the table mapping and are filled
 * in by callers. Two instances are equal when their server package ids match ignoring case, and
 * hashCode follows the same rule, so duplicate packages collapse in hash-based collections.
 */
package ryc.phone580.cn.Data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

//软件包
@Table(name = "Package")
public class FBSPackage  implements Cloneable
{
    private int id;

    public Bitmap getDownload_Icon() {
        return Download_Icon;
    }

    public void setDownload_Icon(Bitmap download_Icon) {
        Download_Icon = download_Icon;
    }

    @Transient
    private Bitmap Download_Icon;
    @Transient
    private String Package_ICON_URL;

    public final int getId()
    {
        return id;
    }

    public final void setId(int value)
    {
        id = value;
    }

    private String Name;

    public final String getName()
    {
        return Name;
    }

    public final void setName(String value)
    {
        Name = value;
    }

    private String Size;

    public final String getSize()
    {
        return Size;
    }

    public final void setSize(String value)
    {
        Size = value;
    }

    private String DownloadCount;

    public final String getDownloadCount()
    {
        return DownloadCount;
    }

    public final void setDownloadCount(String value)
    {
        DownloadCount = value;
    }

    private Date LastModifyDate;

    public final Date getLastModifyDate()
    {
        return LastModifyDate;
    }

    public final void setLastModifyDate(Date value)
    {
        LastModifyDate = value;
    }

    private String Server_PackageId;

    public final String getServer_PackageId()
    {
        return Server_PackageId;
    }

    public final void setServer_PackageId(String value)
    {
        Server_PackageId = value;
    }

    private int Type;

    public final int getType()
    {
        return Type;
    }

    public final void setType(int value)
    {
        Type = value;
    }

    private int Seat;

    public final int getSeat()
    {
        return Seat;
    }

    public final void setSeat(int value)
    {
        Seat = value;
    }

    @Transient
    private List<FBSSoftInfo> SoftInfoList = new ArrayList<FBSSoftInfo>();

    public List<FBSSoftInfo> getSoftList()
    {
        return SoftInfoList;
    }

    public void setSoftList(List<FBSSoftInfo> softInfoList)
    {
        SoftInfoList = softInfoList;
    }

    @Transient
    private Object UserData = true;

    @Override
    public boolean equals(Object right)
    {
        if (this == right)
            return true;
        if (right == null)
            return false;
        if (getClass() != right.getClass())
            return false;

        FBSPackage package_ = (FBSPackage)right;
        // Equality rests on the server package id alone, compared ignoring case: ids "Pk1" and
        // "PK1" make two packages equal even when their other fields differ.
        return getServer_PackageId().equalsIgnoreCase(package_.getServer_PackageId());
    }

    /**
     * Follows equals: packages whose ids differ only in case hash alike.
     */
    @Override
    public int hashCode()
    {
        return getServer_PackageId() == null ? 0 : getServer_PackageId().toLowerCase().hashCode();
    }

    @Override
    public Object clone()
    {
        FBSPackage copy = null;
        try
        {
            // Object.clone makes a shallow copy, so the copy shares SoftInfoList and the icon
            // bitmap with the original. Because the class implements Cloneable, the catch only
            // satisfies the checked exception.
            copy = (FBSPackage)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }

    public String getPackage_ICON_URL()
    {
        return Package_ICON_URL;
    }

    public void setPackage_ICON_URL(String package_ICON_URL)
    {
        Package_ICON_URL = package_ICON_URL;
    }
}
