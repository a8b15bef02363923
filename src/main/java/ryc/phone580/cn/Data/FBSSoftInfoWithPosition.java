/*
 * Pairs a software record with a list position and an untyped view holder.
 */
package ryc.phone580.cn.Data;

public class FBSSoftInfoWithPosition {
	public FBSSoftInfoWithPosition(FBSSoftInfo softInfo){
		FbsSoftInfo = softInfo;
	}
	public FBSSoftInfo FbsSoftInfo;
	public Object ViewHolder;
	public int Position;
}
