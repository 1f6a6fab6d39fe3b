/*
 * Gathers device and install identifiers for the SDK, each read independently and falling back to
 * null, an empty string or a derived value instead of throwing. The OAID and install id are cached
 * in static fields and persisted through SpUtils, so a value found once is reused for the life of
 * the process and survives restarts. getDeviceId2 chains getAndroidId with generateUniqueId, which
 * hashes Build fields into a UUID when no usable Android id exists.
 */
package com.meta.android.mpg.mix.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meta.android.mpg.mix.oaid.OaidHelper;

import java.util.UUID;

public final class DeviceIds {

    /**
     * Process-wide cache shared by every caller; an empty value means no usable OAID has been
     * found yet, so getOaid tries again.
     */
    private static String cachedOaid = "";
    /**
     * Process-wide cache; an empty value means the stored id has not been loaded yet.
     */
    private static String cachedInstallId = "";

    /**
     * Returns "" when Wi-Fi is off, connection info is missing or any call throws; otherwise
     * whatever getBSSID reports, which the platform may leave null when not connected.
     */
    public static String getWifiBssid(Context context) {
        String bssid = "";

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null) {
                bssid = wifiManager.getConnectionInfo().getBSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("wifi bssid: %s", bssid);
        return bssid;
    }

    /**
     * Reads the "hw_sc.build.platform.version" system property by reflection; a non-empty value
     * such as "2.0" is returned as "ohos2.0", otherwise the Android release string is used.
     */
    public static String getOsVersion() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String harmonyOsVersion = (String) systemProperties.getMethod("get", String.class)
                    .invoke(systemProperties, "hw_sc.build.platform.version");

            if (!TextUtils.isEmpty(harmonyOsVersion)) {
                return "ohos" + harmonyOsVersion;
            }
        } catch (Exception ignored) {
            // Fall through to the Android version
        }

        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        String androidId = null;

        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DebugLog.log("getAndroidId", e);
        }

        // An empty id and this one specific value are both reported as absent, so callers fall
        // back to another identifier.
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            return null;
        }

        return androidId;
    }

    /**
     * Returns null only for a null context; otherwise the Android id or, failing that, a UUID
     * derived from build properties.
     */
    public static String getDeviceId2(Context context) {
        if (context == null) {
            return null;
        }

        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        return generateUniqueId(context);
    }

    public static String getInstallId(Context context) {
        if (!TextUtils.isEmpty(cachedInstallId)) {
            return cachedInstallId;
        }

        cachedInstallId = SpUtils.get(context, "install_id", null);
        // A null from storage means first run: a random UUID is created and saved so later
        // launches return the same id.
        if (cachedInstallId == null) {
            cachedInstallId = UUID.randomUUID().toString();
            SpUtils.put(context, "install_id", cachedInstallId);
        }

        return cachedInstallId;
    }

    public static String getOaid(Context context) {
        if (!StringUtils.isEmpty(cachedOaid)) {
            return cachedOaid;
        }

        cachedOaid = SpUtils.get(context, "oaid", null);
        // An empty OAID lookup is not saved, so the helper is asked again on the next call instead
        // of caching a failure.
        if (cachedOaid == null) {
            String oaid = OaidHelper.getOaid(context);
            if (!StringUtils.isEmpty(oaid)) {
                cachedOaid = oaid;
                SpUtils.put(context, "oaid", cachedOaid);
            } else {
                cachedOaid = "";
            }
        }

        return cachedOaid;
    }

    /**
     * Returns null without READ_PHONE_STATE or when the telephony call throws, for example a
     * SecurityException.
     */
    public static String getImei(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            DebugLog.log("getImei", e);
            return null;
        }
    }

    private static String generateUniqueId(Context context) {
        try {
            // Builds "35" followed by 13 digits, each the length of one Build field mod 10; a
            // BRAND of "google" (6 characters) contributes the digit 6.
            String deviceId = "35" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 +
                    Build.HOST.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 +
                    Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;

            try {
                // SERIAL is read reflectively; both halves of the UUID come from String.hashCode,
                // so the result is stable for identical inputs.
                String serial = Build.class.getField("SERIAL").get(null).toString();
                return new UUID(deviceId.hashCode(), serial.hashCode()).toString();
            } catch (Exception e) {
                DebugLog.log("getUniqueId", e);
                // When SERIAL cannot be read, the fallback id stands in for the serial in the
                // second half of the UUID.
                String serial = FallbackIds.getFallbackId(context);
                return new UUID(deviceId.hashCode(), serial.hashCode()).toString();
            }
        } catch (Exception e) {
            DebugLog.log("getUniqueId", e);
            return FallbackIds.getFallbackId(context);
        }
    }
}
