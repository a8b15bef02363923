/*
 * Turns getprop output lines into a key-value map that keeps growing across chunks. A later value
 * for the same key replaces the earlier one.
 */
package com.daltavio.cn.receiver;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link MultiLineReceiver} that receives from adb shell getprop
 * command
 */
public class GetPropReceiver extends MultiLineReceiver {

    private Map<String, String> properties;
    /**
     * Group 1 is the bracketed key and group 2 is the value up to the last ']'; for example
     * "[ro.build.type]: [user]" gives key ro.build.type and value user.
     */
    private final String pattern = "^\\[([^]]+)\\]\\:\\s*\\[(.*)\\]$";

    public GetPropReceiver() {
        properties = new HashMap<String, String>();
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    protected void ProcessNewLines(String[] lines) {

        // Output is ignored until setCmd has supplied a command, as GetPropTask does before Exec.
        if (lines == null || mCmd == null)
            return;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                if (line.startsWith("#") || line.startsWith("$"))
                    continue;

                Log.d("ShellExec", "GetPropReceiver" + line);

                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(line);
                if (m.find()) {
                    String key = m.group(1).trim();
                    String value = m.group(2).trim();
                    // A key made only of spaces trims to empty and is dropped.
                    if (key.length() > 0)
                        properties.put(key, value);
                }
            }
        }
    }

    @Override
    public void Flush() {

    }
}
