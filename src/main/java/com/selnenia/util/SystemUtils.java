package com.selnenia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * SystemUtils provides static utility methods that access system level
 * capabilities (not otherwise accessible from within Java.)
 * 
 * 
 */

public final class SystemUtils {

    /**
     * Returns a Properties object containing the environment variables that are
     * in effect for this instance of the Java Virtual Machine.
     * 
     * @return Properties object containing the environment variables (null or
     *         empty Properties object if unable to retrieve environment
     *         variables).
     */
    public static Properties getEnvVars() throws IOException {
        Process proc = null;
        Properties retval = new Properties();
        Runtime runTime = Runtime.getRuntime();
        String osName = System.getProperty("os.name").toLowerCase();
        // Any os.name containing "nt", "2000" or "windows" is read through cmd.exe, and otherwise
        // only Linux is handled. Every other OS gets null rather than an empty set.
        if ((osName.indexOf("nt") != -1) || (osName.indexOf("2000") != -1) || (osName.indexOf("windows") != -1)) {
            proc = runTime.exec("cmd.exe /c set");
        } else if (osName.indexOf("linux") != -1) {
            proc = runTime.exec("env");
        } else {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            int index = line.indexOf('=');
            // continuation lines of multi-line values carry no key
            if (index == -1) {
                continue;
            }
            // The line is split at the first '=' only, so "A=b=c" gives key "A" and value "b=c". A
            // later duplicate key overwrites an earlier one.
            String key = line.substring(0, index);
            String value = line.substring(index + 1);
            retval.setProperty(key, value);
        }
        return retval;
    }

}
