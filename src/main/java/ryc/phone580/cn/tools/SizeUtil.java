/*
 * Turns a byte count into a short KB or MB string, with or without a per-second suffix, for
 * display.
 */
package ryc.phone580.cn.tools;

import java.text.DecimalFormat;

/**
 * 文件大小
 */
public class SizeUtil {

    /**
     * 格式化文件大小
     */
    public static String SizeFormat(float size){
        String showSize = null;
        // The pattern keeps at most two fraction digits and drops trailing zeros, so 1536 bytes
        // gives 1.5KB.
        DecimalFormat df = new DecimalFormat("###.##");
        if(size < (1024*1024))
            showSize = df.format(new Float(size/1024).doubleValue())+"KB";
        else
            showSize = df.format(new Float(size/(1024*1024)).doubleValue())+"MB";
        return showSize;
    }

    /**
     * 单位为每秒的文件速度
     */
    public static String SizeFormatWithSpeed(float size){
        String showSize = null;
        DecimalFormat df = new DecimalFormat("###.##");
        // Same 1048576-byte split as SizeFormat, so 3145728 gives 3MB/s.
        if(size < (1024*1024))
            showSize = df.format(new Float(size/1024).doubleValue())+"KB/s";
        else
            showSize = df.format(new Float(size/(1024*1024)).doubleValue())+"MB/s";
        return showSize;
    }

}
