/*
 * Picks the phone type and device id out of key = value lines in dumpsys iphonesubinfo output;
 * both stay empty strings if they are absent.
 */
package com.daltavio.cn.receiver;

public class IMEIReceiver extends MultiLineReceiver {
    private String imei = "";
    private String phoneType = "";

    public String GetIMEI() {
        return imei;
    }

    public String GetPhoneType() {
        return phoneType;
    }

    @Override
    protected void ProcessNewLines(String[] lines) {

        if (lines == null)
            return;
        for (String line : lines) {
            if (line != null && line.trim().length() > 0) {
                String[] pair = line.split("=");
                // Only lines that split into exactly two parts count, and since split drops
                // trailing empty parts, "Device ID =" is skipped. Spaces are removed and case is
                // lowered, so "Phone Type = GSM" sets phoneType to GSM.
                if (pair.length == 2) {
                    String key = pair[0].replace(" ", "").trim().toLowerCase();
                    if (key.equals("phonetype"))
                        phoneType = pair[1].trim();
                    else if (key.equals("deviceid"))
                        imei = pair[1].trim();
                }
            }
        }
    }

    @Override
    public void Flush() {

    }
}
