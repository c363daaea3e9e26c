/*
 * Reads interface MAC addresses by running cat on the sysfs address file of wlan0 or eth0. Each
 * method takes the first output line and trims it. It returns null when nothing is printed or an
 * IOException occurs.
 */
package com.letv.tvos.statistics.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class DeviceUtil {
    public static String getWlanMac() {
        String wlanMac = null;
        String result = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            // The loop ends after the first non-null line, or when readLine returns null at end of
            // output.
            while (result != null) {
                result = input.readLine();
                if (result != null) {
                    wlanMac = result.trim();
                    break;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // destroy also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        // wlanMac is null if exec failed or the file printed nothing. DeviceInfo treats that as
        // "no address".
        return wlanMac;
    }

    public static String getEthMac() {
        String ethMac = null;
        String result = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process process = null;
        try {
            // Same steps as getWlanMac, except it reads the eth0 address file.
            process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            while (result != null) {
                result = input.readLine();
                if (result != null) {
                    ethMac = result.trim();
                    break;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // destroy also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        return ethMac;
    }
}
