/*
 * Row of the Package_Soft table holding its own id and the int fields Pid and Sid, with plain
 * getters and setters only.
 */
package ryc.phone580.cn.Data;

import net.tsz.afinal.annotation.sqlite.Table;

//对应的app软件包
@Table(name = "Package_Soft")
public class FBSPackage_Soft {
    private int id;
    private int Pid;
    private int Sid;
    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        id = value;
    }

    public final int getPid() {
        return Pid;
    }

    public final void setPid(int value) {
        Pid = value;
    }

    public final int getSid() {
        return Sid;
    }

    public final void setSid(int value) {
        Sid = value;
    }
}
