/*
 * Callback with no arguments for resetting software data after it changes.
 */
package ryc.phone580.cn.model;

/**
 *  软件信息变更的重置需求接口
 */

public interface FBSSoftResetListener {

    public abstract void OnFBSSoftResetListener();
}
