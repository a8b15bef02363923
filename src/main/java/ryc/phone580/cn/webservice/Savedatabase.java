/*
 * Decrypts a downloaded model-data file and replaces the phonetype table with its records. The
 * text is split on the literal separator "abcd1234", and each piece is DES-decrypted with
 * CryptoUtil's shared key and IV. Every record must have at least two comma-separated fields
 * before any old row is deleted. Rows are then inserted through ModelIdSqlOperater in multi-row
 * statements.
 */
package ryc.phone580.cn.webservice;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import ryc.phone580.cn.OrderSqlite.ModelIdSqlOperater;

public class Savedatabase {
	
	public static boolean Save(String path,Context context){
		File file = new File(path);
        if(file.exists()&&file.canRead()){
            try {
            	String sql=null;
                FileInputStream fin=new FileInputStream(file);
                // Sizes the buffer from available() and reads the file with a single read call.
                int length =fin.available();
                byte[] buffer=new byte[length];
                fin.read(buffer);
                String text =null;
                text=new String(buffer, Charset.defaultCharset());
                String[] temp = null;     
                temp = text.split("abcd1234");
                fin.close();
                // 全部记录解密且字段完整后才替换旧表
                for(int i=0;i<temp.length;i++){
                	// A piece that fails to decrypt throws into the catch and returns false while
                	// the table is still untouched.
                	temp[i]=CryptoUtil.cryptStringByDES(CryptoUtil.DECRYPT_MODE, temp[i], CryptoUtil.deskeyS, CryptoUtil.desIvS);
                	if(temp[i].split(",").length<2)
                		return false;
                }
                ModelIdSqlOperater.GetInstance().Init(context);
                ModelIdSqlOperater.GetInstance().DeletePhoneType();
                for(int i=0;i<temp.length;i++){
                	String[] temp1 = null;    
                	temp1 =	temp[i].split(",");
                	// 每100条记录合并成一条插入语句
                	if(i!=0&&i%100==0)
                	{
                		ModelIdSqlOperater.GetInstance().InsertmodId(sql);
                	}
                	if(i%100==0)
                	{
                		sql = "insert into phonetype(MODEL_ID,MODEL_NAME,USB_ID,HID,VID,VENDOR_NAME) select "
                				+"'"+temp1[0].replace("'", "''")+"','"+temp1[1].replace("'", "''")+"','"+"unknow"+"','"+"unknow"+"','"+"unknow"+"','"+"unknow"+"' ";
                	}
                	else{
                		sql+="union all select '"+temp1[0].replace("'", "''")+"','"+temp1[1].replace("'", "''")+"','"+"unknow"+"','"
                	            +"unknow"+"','"+"unknow"+"','"+"unknow"+"' ";
                	}
                }
                ModelIdSqlOperater.GetInstance().InsertmodId(sql);
                return true;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
        return false;
	}
	
	/**
	 * Returns keyWord with every backslash removed; a null argument throws NullPointerException.
	 */
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace( "\\","");
		return keyWord;
	}
}
