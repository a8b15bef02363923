package com.zenbevio.secure.customize.tc58.d;

/**
 * Parses incoming SMS texts for SmsReceiver and takes the first successful result.
 */
public interface SmsCallback {

    /** Never returns null; success tells whether the text held what is looked for. */
    SmsResult parseSms(String smsBody);

    void onSmsReceived(SmsResult result);
}
