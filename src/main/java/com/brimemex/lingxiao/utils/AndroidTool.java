/*
 * Static helpers that read device facts from several sources. Memory comes from the activity
 * manager and the hardware address from network interfaces or WifiManager. CPU facts come from
 * kernel files, emulator detection from build constants, and HarmonyOS checks from reflection into
 * system classes. Every reader except getTotalRam catches its own failures and returns false or an
 * empty string instead of throwing.
 */
package com.brimemex.lingxiao.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device and the system that SdkModuleCommon reports to Unity.
 */
public class AndroidTool {

    /**
     * Asked at start whether the app must close at once. This build names no reason to, so it
     * never does.
     */
    public static boolean Bomb(Activity activity) {
        return false;
    }

    /**
     * Total memory as the system formats sizes, e.g. "3.8 GB".
     */
    public static String getTotalRam(Context context) {
        // getMemoryInfo fills memoryInfo in place; totalMem is in bytes, which formatFileSize
        // turns into a short size with a unit.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.totalMem);
    }

    /**
     * The Wi-Fi interface's hardware address, else what WifiManager reports, else "".
     */
    public static String getAdresseMAC(Context context) {
        try {
            // Only the interface named wlan0 is taken; others are skipped even when they have an
            // address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(networkInterface.getName()) && address != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // The colon goes before every byte but the first. %02x prints a byte as
                        // two unsigned hex digits, so bytes 0x02 and -1 give "02:ff".
                        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 address was found or listing the interfaces failed.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * The first CPU's highest clock in kHz, as the kernel gives it; "" when unreadable.
     */
    public static String GetCPUFreq() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // The value is in kHz, so e.g. "2841600" means 2.84 GHz; an empty file also returns
            // "".
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The processor's name from /proc/cpuinfo ("Hardware", "model name" or "Processor"); "" when
     * none is given.
     */
    public static String GetCPUModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of 2 keeps any later colons in the value, and a line without a colon
                // gives one part and is skipped.
                String[] pair = line.split(":", 2);
                String key = pair[0].trim();
                // The first matching line wins, so when a file has both "Processor" and
                // "Hardware", whichever comes first is returned.
                if (pair.length == 2 && (key.equals("Hardware") || key.equals("model name") || key.equals("Processor"))) {
                    return pair[1].trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when the build looks like an emulator's.
     */
    public static boolean IsSimulator(Context context) {
        // One matching clue is enough, e.g. a FINGERPRINT starting with "generic" alone gives
        // true; the context parameter is not read.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("vbox")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static boolean IsPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, so the call only shows whether the name
            // is known; a NameNotFoundException means it is not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the system's build class names its OS brand "harmony".
     */
    public static boolean IsHarmonyOS() {
        try {
            // The class exists only on some systems, so it is looked up by name; elsewhere forName
            // throws and the catch returns false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildEx.getMethod("getOsBrand");
            // The brand is turned into text with String.valueOf and compared without regard to
            // case, so "Harmony" also matches.
            return "harmony".equalsIgnoreCase(String.valueOf(getOsBrand.invoke(buildEx)));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the system gives a HarmonyOS platform version.
     */
    public static boolean CheckHarmonyVersion() {
        try {
            // SystemProperties is not in the public SDK, so it is reached through reflection;
            // get(key) returns the property's text.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return !String.valueOf(get.invoke(null, "hw_sc.build.platform.version")).isEmpty();
        } catch (Throwable e) {
            return false;
        }
    }
}
