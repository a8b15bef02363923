/*
 * Integer operation codes: ADD is 0, CHANGE 1, REMOVE 2.
 */
package ryc.phone580.cn.model;

public class OfflineDataOperation {
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    public static final int REMOVE = 2;

}
