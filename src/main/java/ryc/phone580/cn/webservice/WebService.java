/*
 * SOAP 1.1 client, built on ksoap2, for one remote order service. Each call DES-encrypts its XML
 * request with CryptoUtil's shared key, reads the reply's "out" property and decrypts it before
 * checking it. OrderRobot drives GetOrderId and CommitOrder. getModelSql syncs the phone model
 * table by comparing a server-supplied MD5 with the local file, downloading the file and handing
 * it to Savedatabase when they differ. Failures come back as null or false instead of exceptions.
 */
package ryc.phone580.cn.webservice;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.WorkOrderIDInfo;
import ryc.phone580.cn.tools.MD5Util;

public class WebService {

	public WebService() {
	}

	public String GetOrderId() {
		SoapObject rpc = new SoapObject("http://ws.http.websamp.lx.com/",
				"getWorkOrderId");
		// The request is a fixed XML document carrying VERIFY_CODE. If encryption fails, the
		// method returns null before any network call.
		String cString="<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT><VERIFY_CODE>YOUR_VERIFY_CODE</VERIFY_CODE></ROOT>";
		try {
			cString=CryptoUtil.cryptStringByDES(CryptoUtil.ENCRYPT_MODE, cString, CryptoUtil.deskeyS, CryptoUtil.desIvS);
		} catch (Exception e1) {
			return null;
		}
		rpc.addProperty("VERIFY_CODE", cString);

		SoapSerializationEnvelope cSoapSerializationEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		cSoapSerializationEnvelope.bodyOut = rpc;
		cSoapSerializationEnvelope.dotNet = true;
		// The second argument is a 90000 ms timeout. CommitOrder builds its transport without one,
		// so ksoap2's default applies there.
		HttpTransportSE cHttpTransportSE = new HttpTransportSE("http://ws.example:7001/WebServicePro/services/SampOutWebService",90000);
		cHttpTransportSE.debug = true;
		try {
			cHttpTransportSE.call("http://ws.http.websamp.lx.com/getWorkOrderId",cSoapSerializationEnvelope);
			if (cSoapSerializationEnvelope.getResponse() == null) {
				return null;
			}
			SoapObject cSoapObject = (SoapObject) cSoapSerializationEnvelope.bodyIn;
			String result = cSoapObject.getProperty("out").toString();
			try {
				result=CryptoUtil.cryptStringByDES(CryptoUtil.DECRYPT_MODE, result, CryptoUtil.deskeyS, CryptoUtil.desIvS);
				// Only a decrypted reply containing "成功" is parsed. Renaming ROOT to the fully
				// qualified WorkOrderIDInfo class name lets XStream map the element by its default
				// class-name naming, without an alias.
				if(result.contains("成功"))
				{
					result=result.replace("ROOT", WorkOrderIDInfo.class.getName());
					WorkOrderIDInfo cWorkOrderIDInfo=XMLTool.XmlToWorkOrderIDInfo(result);
					if(cWorkOrderIDInfo!=null)
						return cWorkOrderIDInfo.WORK_ORDER_ID;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns true when the decrypted reply contains "成功" or "工单数据已存在", so a resubmitted order
	 * also counts as committed and OrderRobot can mark it complete.
	 */
	public boolean CommitOrder(LocalOrder order) {
		if(order==null)
			return false;
		// Blanking null fields first makes every field appear as an element, because XStream
		// leaves out null fields when serialising.
		ReplaceNull(order);
		String cString = XMLTool.LocalOrderToXml(order);
		SoapObject rpc = new SoapObject("http://ws.http.websamp.lx.com/","submitWorkOrder");
		try {
			cString=CryptoUtil.cryptStringByDES(CryptoUtil.ENCRYPT_MODE, cString, CryptoUtil.deskeyS, CryptoUtil.desIvS);
		} catch (Exception e1) {
			System.out.print("\ufffd\ufffd\ufffd\ufffd\ufffd\u1f7b\u02b1\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
		rpc.addProperty("submitWorkOrder", cString);

		SoapSerializationEnvelope cSoapSerializationEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		cSoapSerializationEnvelope.bodyOut = rpc;
		cSoapSerializationEnvelope.dotNet = true;
		HttpTransportSE cHttpTransportSE = new HttpTransportSE("http://ws.example:7001/WebServicePro/services/SampOutWebService");
		cHttpTransportSE.debug = true;
		try {
			cHttpTransportSE.call("http://ws.http.websamp.lx.com/submitWorkOrder",cSoapSerializationEnvelope);
			if (cSoapSerializationEnvelope.getResponse() == null) {
				return false;
			}
			SoapObject cSoapObject = (SoapObject) cSoapSerializationEnvelope.bodyIn;
			String result = cSoapObject.getProperty("out").toString();
			try {
				result=CryptoUtil.cryptStringByDES(CryptoUtil.DECRYPT_MODE, result, CryptoUtil.deskeyS, CryptoUtil.desIvS);
				if(result.contains("工单数据已存在"))
					return true;
				if(result.contains("成功"))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets each declared LocalOrder field that is null to "" by reflection. A field whose type
	 * cannot take a String fails with IllegalArgumentException, which is printed and skipped.
	 */
	public void ReplaceNull(LocalOrder cLocalOrder) {
		for(Field cField:LocalOrder.class.getDeclaredFields()){
			try {
				cField.setAccessible(true);
				if(cField.get(cLocalOrder)==null)
				cField.set(cLocalOrder, "");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns true when there is nothing to sync: an empty response, no download path, or a local
	 * file whose MD5 already matches. It returns false on a parse, download, checksum or save
	 * failure.
	 */
	public boolean getModelSql(Context context){
		SoapObject rpc = new SoapObject("http://ws.http.websamp.lx.com/","getMobileSynData");
		rpc.addProperty("getMobileSynData", "");

		SoapSerializationEnvelope cSoapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		cSoapSerializationEnvelope.bodyOut = rpc;
		cSoapSerializationEnvelope.dotNet = true;
		HttpTransportSE cHttpTransportSE = new HttpTransportSE("http://ws.example:7001/WebServicePro/services/SampOutWebService",90000);
		cHttpTransportSE.debug = true;
		try {
			cHttpTransportSE.call("http://ws.http.websamp.lx.com/getMobileSynData",cSoapSerializationEnvelope);
			if (cSoapSerializationEnvelope.getResponse() == null) {
				return true;
			}
			SoapObject cSoapObject = (SoapObject) cSoapSerializationEnvelope.bodyIn;
			String result = cSoapObject.getProperty("out").toString();
			try {
				result=CryptoUtil.cryptStringByDES(CryptoUtil.DECRYPT_MODE, result, CryptoUtil.deskeyS, CryptoUtil.desIvS);
				DatabaseInfo cDatabaseInfo=XMLTool.XmlToDatabaseInfo(result);
				if(cDatabaseInfo==null)
				{
					return false;
				}
				// The copy kept in the app's files directory persists between calls, which lets a
				// matching MD5 skip the download.
				String datebase=context.getFilesDir().getPath()+"/datebase.txt";
				String dPATH=cDatabaseInfo.MOBILE_DATASET.PATH;
				String dMD5=cDatabaseInfo.MOBILE_DATASET.MD5;
				if(dPATH==null||datebase==null)
				{
					return true;
				}
				File mFile=new File(datebase);
				// 本地文件与服务器MD5一致时无需重新下载
				if(mFile.exists())
				{
					String mMD5=MD5Util.getFileMD5String(datebase);
					// A matching MD5, compared ignoring case, returns early. A mismatch deletes
					// the stale file so the download below recreates it.
					if(mMD5.equalsIgnoreCase(dMD5))
						return true;
					else
					{
						mFile.delete();
					}
				}
		        // 下载失败或与服务器MD5不一致时不入库
		        if(!Download.httpDownload(dPATH, datebase)||!MD5Util.getFileMD5String(datebase).equalsIgnoreCase(dMD5))
		        	return false;
		        return Savedatabase.Save(datebase,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}
}
