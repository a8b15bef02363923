/*
 * Reads the output of adb install chunk by chunk as AddOutput feeds it, and keeps a success flag
 * and an error message that InstallTask reads after Exec returns.
 */
package com.daltavio.cn.receiver;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses adb install output. A line starting with "Success" sets success. Otherwise errorMessage
 * holds the last non-empty line that is not a shell prompt, or its bracketed code.
 */
public class InstallResultReceiver extends MultiLineReceiver {

    /**
     * Success text.
     */
    private final String successText = "Success";
    /**
     * Failure error code.
     */
    private final String failurePattern = "Failure(?:\\s+\\[(.*)\\])?";

    private final String unknownErrorText = "An unknown error occurred.";
    private String errorMessage;

    private String waitingText = "waiting for device";
    private int attempts = 1;
    private int errorCode = 0;
    private boolean success = false;

    public InstallResultReceiver() {
        errorMessage = null;
    }

    public String GetErrorMessage() {
        return errorMessage;
    }

    public boolean GetIsSuccess() {
        return success;
    }

    @Override
    protected void ProcessNewLines(String[] lines) {

        if (lines == null)
            return;
        for (String line : lines) {
            if (line != null && line.length() > 0) {
                Log.d("InstallResultReceiver:", line);

                // Success clears any earlier error and stops reading the rest of this chunk.
                // Success is never set back to false, so it holds through later chunks.
                if (line.startsWith(successText)) {
                    errorMessage = null;
                    success = true;
                    Log.d("InstallResultReceiver:", "mSuccess = " + success);
                    break;
                }
                // Skip shell prompt lines
                if (line.startsWith("#") || line.startsWith("$"))
                    continue;

                line.contains(waitingText);

                // find is used rather than matches, so the failure text may start anywhere in the
                // line.
                Pattern p = Pattern.compile(failurePattern);
                Matcher m = p.matcher(line);
                // Any other line becomes the error first, and a match of the failure pattern then
                // narrows it. "Failure [INSTALL_FAILED_INVALID_APK]" gives
                // INSTALL_FAILED_INVALID_APK, while a bare "Failure" leaves group 1 null and keeps
                // the whole line.
                errorMessage = line;
                if (m.find()) {
                    String group = m.group(1);
                    if (group == null || group.isEmpty()) {
                        errorMessage = line;
                    } else {
                        errorMessage = group;
                    }
                }
                Log.d("InstallResultReceiver:", "mSuccess = " + success);
            }
        }
    }

    @Override
    public void Flush() {

    }

}
