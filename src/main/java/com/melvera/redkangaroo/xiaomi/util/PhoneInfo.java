/*
 * Wraps the TelephonyManager from the first Context passed in, held in a lazily created
 * process-wide singleton, and exposes SIM, operator and device identity values. Most getters
 * forward one call straight to that manager. getDeviceId falls back step by step, through
 * reflective dual-SIM lookups and finally the Wi-Fi MAC address. getUniqueId adds the SIM serial
 * as a last fallback.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class PhoneInfo {

    public enum Carrier {
        CHINA_MOBILE,
        CHINA_UNICOM,
        CHINA_TELECOM,
        OTHERS
    }

    private TelephonyManager telephonyManager;

    private static PhoneInfo instance = null;

    /**
     * getCarrier overwrites this field on every call, and nothing else in this class reads it.
     */
    private String subscriberId;

    private PhoneInfo(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context, so the first one is kept for the life of the process.
     */
    public static final synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneInfo(context);
        }
        return instance;
    }

    public String getPhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    public String getSimCountryCode() {
        return telephonyManager.getSimCountryIso();
    }

    public String getSimSerial() {
        return telephonyManager.getSimSerialNumber();
    }

    public int getSimState() {
        return telephonyManager.getSimState();
    }

    public String getNetworkOperator() {
        return telephonyManager.getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return telephonyManager.getNetworkOperatorName();
    }

    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }

    public String getDeviceId(Context context) {

        String deviceId;

        deviceId = telephonyManager.getDeviceId();

        if (deviceId == null || deviceId.length() == 0) {
            // Reflection is used here because getDeviceIdGemini exists only on some telephony
            // implementations. invokeMethod returns null when the method is absent or throws,
            // which passes control to the next fallback.
            deviceId = (String) ReflectionUtils.invokeMethod(telephonyManager,
                    "getDeviceIdGemini", new Class[] {
                        int.class
                    }, new Object[] {
                        1
                    });
        }

        if (deviceId == null || deviceId.length() == 0) {
            // Same idea through a static getDefault(Context) on android.provider.MultiSIMUtils;
            // any failure, including a missing class, yields null.
            Object multiSimUtils = ReflectionUtils.invokeStaticMethod(
                    "android.provider.MultiSIMUtils", "getDefault",
                    new Class[] {
                        Context.class
                    }, new Object[] {
                        context
                    });
            if (multiSimUtils != null) {
                deviceId = (String) ReflectionUtils.invokeMethod(multiSimUtils, "getDeviceId",
                        new Class[] {int.class
                        },new Object[] {
                            1
                        });
            }
        }

        // As a last resort the Wi-Fi MAC is used with its colons removed, e.g. "a1:b2:c3" becomes
        // "a1b2c3", or the literal "unknown" when no address is returned.
        if (deviceId == null || deviceId.length() == 0) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();// 获取相关wifi网卡信息

            String macAddress = info.getMacAddress();
            if (macAddress == null) {
                deviceId = "unknown";
            } else {
                deviceId = macAddress.replace(":", "");
            }
        }

        return deviceId;
    }

    public String getUniqueId(Context context) {
        // try to get deviceId
        String uniqueId = getDeviceId(context);
        // try to get simSerial
        if (uniqueId == null || uniqueId.length() < 1) {
            uniqueId = telephonyManager.getSimSerialNumber();
        }
        return uniqueId;
    }

    public Carrier getCarrier() {
        // The carrier is decided by the first five digits of the subscriber id. A null id or any
        // prefix not listed maps to OTHERS, and the id is also cached in the field.
        subscriberId = telephonyManager.getSubscriberId();
        if (subscriberId == null) {
            return Carrier.OTHERS;
        } else if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")
                || subscriberId.startsWith("46007")) {
            return Carrier.CHINA_MOBILE;
        } else if (subscriberId.startsWith("46001") || subscriberId.startsWith("46006")) {
            return Carrier.CHINA_UNICOM;
        } else if (subscriberId.startsWith("46003") || subscriberId.startsWith("46005")) {
            return Carrier.CHINA_TELECOM;
        } else {
            return Carrier.OTHERS;
        }
    }

    public String getSubscriberId() {
        return telephonyManager.getSubscriberId();
    }

}
