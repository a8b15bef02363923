package com.daltavio.cn.receiver;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link MultiLineReceiver} that receives from adb shell pm list packages command
 * 
 */
public class PackageReceiver extends MultiLineReceiver {

    private List<String> packages;
    /**
     * For "package:/data/app/x.apk=com.x", the greedy group 1 runs to the last '=' and takes the
     * apk path, which may itself hold '=', while group 2 is the package name.
     */
    private final String pattern = "^package:(.+)=(.+)$";

    public PackageReceiver() {
        packages = new ArrayList<String>();
    }

    public List<String> getPackagesList() {
        return packages;
    }

    @Override
    protected void ProcessNewLines(String[] lines) {

        if (lines == null)
            return;
        for (String line : lines) {
            if (line != null && line.trim().length() > 0) {
                
                Log.d("ShellExec", "PackageReceiver:" +line);
                
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(line);
                if (m.find()) {
                    String packageName = m.group(2).trim();// package name
                    // Duplicates are kept.
                    packages.add(packageName);
                }
            }
        }
    }

    @Override
    public void Flush() {

    }
}
