package tv.huan.unity.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 读取设备信息
 */
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * 随机生成的设备 UUID，首次生成后保存在 UUID 中，之后不变
     */
    public static String getUUID(Context context) {
        String uuid = SharedPreferencesUtils.getString("UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtils.putString("UUID", uuid);
        }
        return uuid;
    }

    /**
     * /proc/cpuinfo 中的 CPU 型号
     */
    public static String getCpuInfo() {
        String hardware = readValue("/proc/cpuinfo", "Hardware");
        if (TextUtils.isEmpty(hardware)) {
            hardware = readValue("/proc/cpuinfo", "model name");
        }
        if (TextUtils.isEmpty(hardware)) {
            hardware = readValue("/proc/cpuinfo", "Processor");
        }
        return hardware == null ? "" : hardware;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * CPU 最高频率（MHz），读不到时返回 -1
     */
    public static int getCpuFrequency() {
        String khz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            return Integer.parseInt(khz.trim()) / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 内存总量，如 "2048MB"，读不到时返回 ""
     */
    public static String getRamTotal() {
        String memTotal = readValue("/proc/meminfo", "MemTotal");
        if (TextUtils.isEmpty(memTotal)) {
            return "";
        }
        try {
            long kb = Long.parseLong(memTotal.replace("kB", "").trim());
            return (kb / 1024) + "MB";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 分辨率，如 "1920x1080"
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 有线网卡优先的 MAC 地址，如 "00:11:22:aa:bb:cc"
     */
    public static String getMac() {
        String mac = getMac("eth0");
        if (TextUtils.isEmpty(mac)) {
            mac = getMac("wlan0");
        }
        if (TextUtils.isEmpty(mac)) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isLoopback() && ni.getHardwareAddress() != null) {
                        mac = formatMac(ni.getHardwareAddress());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getMac error:" + e);
            }
        }
        return mac == null ? "" : mac;
    }

    private static String getMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni != null && ni.getHardwareAddress() != null) {
                return formatMac(ni.getHardwareAddress());
            }
        } catch (Exception e) {
            Log.e(TAG, "getMac error:" + e);
        }
        return null;
    }

    private static String formatMac(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", address[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 第一个非回环的 IPv4 地址
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getIpAddress error:" + e);
        }
        return "";
    }

    /**
     * 当前连接的 wifi，非 wifi 连接时返回 null
     */
    public static WifiInfo getWifiInfo(Context context) {
        if (!Tools.isWifiActive(context)) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 读取 "key : value" 格式文件中第一个 key 的值
     */
    private static String readValue(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(':');
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + path + " error:" + e);
        } finally {
            close(reader);
        }
        return null;
    }

    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
