/*
 * Converts between XML and the order and reply types using XStream. LocalOrderToXml serialises an
 * order under a ROOT element, removes its ID element and restores underscores that XStream
 * doubled. The two parsers restrict XStream to the expected types before reading decrypted server
 * replies, and return null on any failure.
 */
package ryc.phone580.cn.webservice;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.WorkOrderIDInfo;

public class XMLTool {
    private static String xmlDocument;    
    private static String xmlBody;   

	public static String LocalOrderToXml(LocalOrder aLocalOrder){
        XStream xstream = new XStream();           
        xmlBody = null;
        
        try {     
            //设置XML文件头    
            xmlDocument = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";    
            //指定ROOT根节点替换掉LocalOrder对象所对应的节点
        	xstream.alias("ROOT", LocalOrder.class);    
            xmlBody = xstream.toXML(aLocalOrder);  
            //去掉ID节点
            int begin=xmlBody .indexOf("<ID>");
            int end=xmlBody .indexOf("</ID>", begin);
            String str=xmlBody.substring(begin, end+ "</ID>".length());
            xmlBody=xmlBody.replace(str, ""); 
            //还原XStream转义的下划线
            xmlBody=xmlBody.replaceAll("__", "_");
            xmlDocument +=xmlBody;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        System.out.print(xmlDocument);
        return xmlDocument;   
    }
	
	public static WorkOrderIDInfo XmlToWorkOrderIDInfo(String aString){
		XStream xstream = new XStream(new DomDriver());
		// The input's root element must be WorkOrderIDInfo's fully qualified class name, which is
		// how GetOrderId rewrites ROOT.
		restrictTypes(xstream, WorkOrderIDInfo.class, String.class);
		try {
		WorkOrderIDInfo cWorkOrderIDInfo = (WorkOrderIDInfo)xstream.fromXML(aString);
			if(cWorkOrderIDInfo!=null)
			return cWorkOrderIDInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	public static DatabaseInfo XmlToDatabaseInfo(String aString){
		XStream xstream = new XStream(new DomDriver());
        // These aliases map the ROOT and MOBILE_DATASET elements of the sync reply onto the two
        // holder classes.
        xstream.alias("ROOT", DatabaseInfo.class);
        xstream.alias("MOBILE_DATASET", DatasetInfo.class);
        restrictTypes(xstream, DatabaseInfo.class, DatasetInfo.class, String.class);
		try {
			DatabaseInfo cDatabaseInfo = (DatabaseInfo)xstream.fromXML(aString);
			if(cDatabaseInfo!=null)
			return cDatabaseInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}

	/**
	 * Denies every type, then allows null, primitives and only the listed classes. XML naming any
	 * other type makes fromXML throw, and the callers' catch turns that into null.
	 */
	private static void restrictTypes(XStream xstream, Class<?>... types) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(types);
	}
}
