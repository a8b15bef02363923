/*
 * Holds three text values for one ranking entry: a factory name, a model name and an amount, each
 * with a plain getter and setter.
 */
package ryc.phone580.cn.Data;

public class MobileRankData {
	private String mFactoryName;
	private String mModelName;	
	private String mAiAmount;

	public void setmFactoryName(String factoryName){
		mFactoryName = factoryName;
	}
	public String getmFactoryName(){
		return mFactoryName;
	}
	
	public void setmModelName(String modelName){
		mModelName = modelName;
	}
	public String getmModelName(){
		return mModelName;
	}
	
	public void setmAiAmount(String aiamount){
		mAiAmount = aiamount;
	}
	public String getmAiAmount(){
		return mAiAmount;
	}
}
