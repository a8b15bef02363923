/*
 * Entity mapped to the SoftClass table with int fields id, SoftId, Location and ClassType.
 * Location is set to 0 explicitly, and the other ints also default to 0, so a new instance is all
 * zeros until its setters are called.
 */
package ryc.phone580.cn.Data;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "SoftClass")
public class FBSSoftClass {
    private int id;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        id = value;
    }

    private int SoftId;

    public final int getSoftId() {
        return SoftId;
    }

    public final void setSoftId(int value) {
        SoftId = value;
    }

    private int Location=0;

    public final int getLocation() {
        return Location;
    }

    public final void setLocation(int value) {
        Location = value;
    }

    private int ClassType;

    public final int getClassType() {
        return ClassType;
    }

    public final void setClassType(int value) {
        ClassType = value;
    }
}
