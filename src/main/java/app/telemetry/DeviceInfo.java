/*
 * Gathers device identifiers and connection details for telemetry and starts background stat
 * reports. One process-wide instance, built on the first getInstance call, keeps the application
 * context and caches each value in a field. Each getter returns the cached value when it is
 * non-empty, else computes and stores it. getUserAgent joins IMEI, MAC address, network type,
 * device model, OS release and app version into one string. reportStat passes the instance to a
 * StatReporter thread, which reads these values while building its request.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.authui.PermissionHelper;

import java.util.UUID;

public class DeviceInfo {
    /**
     * Set by the first getInstance call; later calls ignore their context argument and return this
     * same object.
     */
    public static DeviceInfo instance;
    public String androidId = null;
    public Context context;
    public String imei;
    public String macAddress;
    public String networkType;
    public String userAgent;

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public DeviceInfo(Context context) {
        this.macAddress = null;
        this.userAgent = null;
        this.networkType = null;
        this.imei = null;
        this.appVersion = null;
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // an activity that was passed in.
        this.context = context.getApplicationContext();
    }

    public static String getStatUrl(String host) {
        return selectStatUrl(host);
    }

    /**
     * Picks the endpoint by substring of the server URL, checking the test, dev and prod markers
     * in that order; any other URL falls back to the test endpoint. Each result is a format
     * pattern with six positional slots.
     */
    public static String selectStatUrl(String serverUrl) {
        if (serverUrl.contains("stat-test")) {
            return "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        if (serverUrl.contains("stat-dev")) {
            return "https://stat-dev.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        if (serverUrl.contains("stat-prod")) {
            return "https://stat-prod.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        return "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
    }

    /**
     * Tries the cached id, then the system ANDROID_ID, then an id stored in private preferences,
     * and only as a last resort generates a random UUID, saved so later runs return the same
     * value.
     */
    public String getAndroidId() {
        if (!TextUtils.isEmpty(this.androidId)) {
            return this.androidId;
        }
        this.androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (this.androidId == null || this.androidId.equals("")) {
            // No system id: fall back to a random id persisted in preferences
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("QQface", Context.MODE_PRIVATE);
            this.androidId = sharedPreferences.getString("android_id", null);
            if (this.androidId == null) {
                this.androidId = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("android_id", this.androidId);
                // commit writes synchronously, so the new id is on disk before it is returned.
                edit.commit();
            }
        }
        return this.androidId;
    }

    public void reportStat(String eventId, int eventType) {
        // Each report runs on its own new thread, so this call returns at once and the request's
        // work stays off the caller's thread.
        new StatReporter(this, eventId, eventType).start();
    }

    public String getMacAddress() {
        if (!TextUtils.isEmpty(this.macAddress)) {
            return this.macAddress;
        }
        try {
            // The MAC is read only when hasMissingPermission reports false for ACCESS_WIFI_STATE;
            // otherwise, or on any throwable, an empty string is stored, and the cache check
            // treats empty as unset, so the lookup runs again on each call.
            if (!new PermissionHelper(this.context).hasMissingPermission("android.permission.ACCESS_WIFI_STATE")) {
                this.macAddress = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            } else {
                this.macAddress = "";
            }
        } catch (Throwable th) {
            this.macAddress = "";
            th.printStackTrace();
        }
        return this.macAddress;
    }

    public String getUserAgent() {
        // Rebuilt on every call rather than cached. With an empty IMEI and MAC on Wi-Fi, the
        // double slash after the IMEI makes it begin ///WIFI/, followed by model, release and app
        // version.
        this.userAgent = getImei() + "//" + getMacAddress() + "/" + getNetworkType() + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + getAppVersion();
        return this.userAgent;
    }

    public String appVersion = null;

    public final String getAppVersion() {
        if (!TextUtils.isEmpty(this.appVersion)) {
            return this.appVersion;
        }
        try {
            // Prefixes the package's versionName with "android v"; if the lookup fails, the field
            // stays null and null is returned, so the next call tries again.
            this.appVersion = "android v" + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return this.appVersion;
    }

    public final String getImei() {
        if (!TextUtils.isEmpty(this.imei)) {
            return this.imei;
        }
        try {
            if (!new PermissionHelper(this.context).hasMissingPermission("android.permission.READ_PHONE_STATE")) {
                // The device id is read only when hasMissingPermission reports false for
                // READ_PHONE_STATE; any throwable leaves an empty string, which the cache check
                // treats as unset.
                this.imei = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } else {
                this.imei = "";
            }
        } catch (Throwable th) {
            this.imei = "";
            th.printStackTrace();
        }
        return this.imei;
    }

    /**
     * Maps the active connection to cable, WIFI, 2G, 3G, 4G or unknown.
     */
    public final String getNetworkType() {
        if (!TextUtils.isEmpty(this.networkType)) {
            return this.networkType;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (telephonyManager != null && connectivityManager != null) {
                // Starting from empty means a missing or unavailable active network returns an
                // empty string, not null; that empty value is not treated as cached.
                this.networkType = "";
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    if (type == ConnectivityManager.TYPE_ETHERNET) {
                        this.networkType = "cable";
                    } else {
                        switch (type) {
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_MOBILE_MMS:
                            case ConnectivityManager.TYPE_MOBILE_SUPL:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                // Mobile connection: classify by radio technology
                                switch (telephonyManager.getNetworkType()) {
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        this.networkType = "3G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        this.networkType = "4G";
                                        break;
                                    default:
                                        this.networkType = "2G";
                                        break;
                                }
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                            case ConnectivityManager.TYPE_WIMAX:
                                this.networkType = "WIFI";
                                break;
                            default:
                                this.networkType = "unknown";
                                break;
                        }
                    }
                }
                return this.networkType;
            }
            // Reached only when either system service is absent; unlike the mapped results, this
            // value is not stored in the field.
            return "//";
        } catch (Exception e) {
            e.printStackTrace();
            // An exception also yields unknown without storing it, so detection runs again on the
            // next call.
            return "unknown";
        }
    }
}
