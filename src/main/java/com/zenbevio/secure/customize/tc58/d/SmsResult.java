package com.zenbevio.secure.customize.tc58.d;

import android.text.Spanned;

/**
 * Return value of parseSms. onReceive acts on it only when success is true.
 */
public class SmsResult {
    public Spanned message = null;
    public boolean success = false;
    public String text = "";
}
