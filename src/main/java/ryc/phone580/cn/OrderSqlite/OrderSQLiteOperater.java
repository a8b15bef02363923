/*
 * Stores offline orders as LocalOrder rows through FinalDb, in a database named FBSdatebase6 (the
 * same name OpenHelper uses), and returns the rows still waiting to be committed. Each row carries
 * a REMARK check value that Encryption builds from its IMEI, LOCAL_DATE, SUCCEE_APPS and row ID.
 * Readers recompute that value and drop any row whose REMARK does not match. Init must run first,
 * because the other methods use finalDb without a null check. A row stops being returned once
 * UpdateComplete sets its COMMIT_LOCAL_DATE.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import ryc.phone580.cn.tools.ToolUtil;
import ryc.phone580.cn.webservice.CryptoUtil;

public class OrderSQLiteOperater {
    private FinalDb finalDb;
    private final String dbName = "FBSdatebase6";//数据库名称

    private final String dataDir = "/Data/";
    private final String tableName = "myOrder";//表名称

    private List<LocalOrder> orderList = new ArrayList<LocalOrder>();
    private static OrderSQLiteOperater instance;

    public static OrderSQLiteOperater GetInstance(){
        if(instance == null){
            instance = new OrderSQLiteOperater();
        }
        return instance;
    }
    //------------------------------------------------------------------------------------------------------------
    public synchronized void Init(Context ctx){
        // The FinalDb is created only once, so later calls keep the first path even when they pass
        // another Context. The location is the RYC default path plus /Data/, created if missing,
        // and checkTableExist makes sure the LocalOrder table exists.
        if (this.finalDb == null) {
            String path = ToolUtil.getDefaultRYCPath(ctx) + dataDir;
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            this.finalDb = FinalDb.create(ctx, path, dbName);
            this.finalDb.checkTableExist(LocalOrder.class);
        }
    }

    public synchronized boolean InsertOrder(LocalOrder orderInfo){
        try{
            // The row must be saved first because the check value includes the ID the database
            // assigns; -1 means the insert failed. Any exception, including finalDb still being
            // null before Init, gives false. A row whose REMARK update throws stays in the table
            // without a matching REMARK, so the readers below skip it.
            long con = finalDb.saveBindId(orderInfo);
            if (con == -1L){
                return false;
            }
            String remark = Encryption(orderInfo, con);
            orderInfo.setREMARK(remark);
            finalDb.update(orderInfo, "ID = " + con);
        }catch (Exception ex){
            return false;
        }
        return true;
    }
    //--------------------------------------------------------------------------------------------------------------

    public synchronized LocalOrder GetNext(){
        LocalOrder order = null;
        // Scans uncommitted rows in query order and returns the first one whose stored REMARK
        // equals a freshly computed value. Returns null when no row qualifies.
        List list = finalDb.findAllByWhere(LocalOrder.class, "COMMIT_LOCAL_DATE is null");
        if (list == null || list.size() <= 0) {
            return null;
        } else{
            for(LocalOrder l : ((List<LocalOrder>) list)){
                if(l.getREMARK() != null && l.getREMARK().equals(Encryption(l, l.getID()))){
                    order = l;
                    break;
                }
            }
        }

        return order;
    }
    //--------------------------------------------------------------------------------------------------------------

    public synchronized List<LocalOrder> GetNotCommitOrders(){
        // Unlike GetNext, this returns every valid pending row. The result is null only when
        // FinalDb returns null, and an empty list when rows exist but none pass the check.
        List list = finalDb.findAllByWhere(LocalOrder.class, "COMMIT_LOCAL_DATE is null");
        if (list == null) {
            list = null;
        } else{
            List<LocalOrder> tmpList = new ArrayList<LocalOrder>();
            for(LocalOrder l : ((List<LocalOrder>) list)){
                if(l.getREMARK() != null && l.getREMARK().equals(Encryption(l, l.getID()))){
                    tmpList.add(l);
                }
            }
            list = tmpList;
        }

        return list;
    }

    //--------------------------------------------------------------------------------------------------------------
    /**
     * 更新提交日期
     * @param order
     * @return
     */
    public synchronized boolean UpdateComplete(LocalOrder order){
        boolean result = true;
        try {
            // The timestamp uses the device clock and default time zone. Setting it removes the
            // order from GetNext and GetNotCommitOrders. update(order) finds the row by the
            // object's ID, so pass an object that was read back from the database.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //取当前系统的时间
            Date myDate = new Date(System.currentTimeMillis());

            String strDate = format.format(myDate);
            order.setCOMMIT_LOCAL_DATE(strDate);
            finalDb.update(order);
        } catch (Exception e){
            result = false;
            System.out.print("更新提交日期出错" + e);
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------------------
    public synchronized boolean UpdateWorkOrderId(LocalOrder order, String workOrderId){
        boolean result = true;
        try {
            // The field is changed on the passed object before the write, so the object keeps the
            // new value even when the update fails and false is returned.
            order.setWORK_ORDER_ID(workOrderId);
            finalDb.update(order);
        } catch (Exception e){
            result = false;
            System.out.print("更新WorkOrderId出错" + e);
        }
        return result;
    }
    //--------------------------------------------------------------------------------------------------------------
    public static String Encryption(LocalOrder order,long orderId){
        // Builds a plain string from parts of the order, then DES-encrypts it with CryptoUtil's
        // fixed key and IV. Equal inputs always give equal output, which is what lets readers
        // compare REMARK values.
        String ret="";
        if(order.getIMEI()!=null){
            // An IMEI shorter than five characters adds nothing. For example, "123456789012345"
            // adds "2345".
            if(order.getIMEI().length()>=5){
                String imeiString = order.getIMEI();
                imeiString = imeiString.substring(imeiString.length()-4);
                ret += imeiString;
            }
        }



        if(order.getLOCAL_DATE() != null){
            String dateTime = order.getLOCAL_DATE();
            // Appends the last three characters of LOCAL_DATE. If they parse as an integer n, it
            // also appends 29 + n*n/2 using integer division. For example, an ending of "045"
            // gives 29 + 2025/2 = 1041, so "0451041" is added. A LOCAL_DATE shorter than three
            // characters throws StringIndexOutOfBoundsException out of this method.
            dateTime = dateTime.substring(dateTime.length()-3);
            ret += dateTime;

            try{
                int datenum = Integer.parseInt(dateTime);
                if(datenum != -1){
                    datenum = 29+datenum*datenum/2;
                    ret += datenum;
                }
            }catch (NumberFormatException ex){

            }
        }




        if(order.getSUCCEE_APPS()!= null&&!order.getSUCCEE_APPS().equals("")){
            // A SUCCEE_APPS value longer than two characters adds its last three characters.
            // Shorter non-empty values are added whole, and null or empty adds nothing.
            if(order.getSUCCEE_APPS().length()>2){
                String aapids = order.getSUCCEE_APPS();
                aapids = aapids.substring(aapids.length()-3);
                ret += aapids;
            }else{
                String aapid = order.getSUCCEE_APPS();
                ret += aapid;
            }
        }
        // The ID is squared as a long, then (square + 100) / 3 + 23 is cast to int and squared in
        // int arithmetic. For example, ID 5 gives 125 / 3 + 23 = 64 and appends 4096. Large IDs
        // wrap in the int product, but the result stays deterministic.
        int datenum = (int)((orderId*orderId+100)/3+23);
        ret += datenum*datenum;

        try {
            // If encryption throws, the plain concatenated string is returned instead.
            ret = CryptoUtil.cryptStringByDES(CryptoUtil.ENCRYPT_MODE,  ret,  CryptoUtil.deskeyS, CryptoUtil.desIvS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
