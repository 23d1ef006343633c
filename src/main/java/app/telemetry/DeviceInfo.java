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

/**
 * Lazily caches device identifiers and network state for stat reports; an empty cached value is
 * looked up again on the next call.
 */
public class DeviceInfo {
    public static DeviceInfo instance;
    public String androidId = null;
    public Context context;
    public String imei;
    public String macAddress;
    public String networkType;
    public String userAgent;

    /**
     * Not synchronized, so two threads calling this at once may each build an instance.
     */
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
        // The application context is kept so the singleton never pins an Activity.
        this.context = context.getApplicationContext();
    }

    public static String getStatUrl(String host) {
        return selectStatUrl(host);
    }

    /**
     * Picks the stat endpoint by substring of the server URL; any other host falls back to the
     * test endpoint. The six placeholders are filled in order by StatReporter.
     */
    public static String selectStatUrl(String str) {
        if (str.contains("stat-test")) {
            return "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        if (str.contains("stat-dev")) {
            return "https://stat-dev.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        if (str.contains("stat-prod")) {
            return "https://stat-prod.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        return "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
    }

    public String getAndroidId() {
        if (!TextUtils.isEmpty(this.androidId)) {
            return this.androidId;
        }
        this.androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
        String str = this.androidId;
        // An empty string counts as missing too, so the fallback id is used.
        if (str == null || str.equals("")) {
            // No system id: fall back to a random id persisted in preferences
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("QQface", 0);
            this.androidId = sharedPreferences.getString("android_id", null);
            if (this.androidId == null) {
                this.androidId = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("android_id", this.androidId);
                // commit writes synchronously, so the id is kept even if the process dies right
                // after.
                edit.commit();
            }
        }
        return this.androidId;
    }

    public void reportStat(String str, int i) {
        new StatReporter(this, str, i).start();
    }

    public String getMacAddress() {
        if (!TextUtils.isEmpty(this.macAddress)) {
            return this.macAddress;
        }
        try {
            // Without the permission the value is cached as empty, which TextUtils.isEmpty treats
            // as unset, so the lookup runs again next call.
            if (!new PermissionHelper(this.context).hasMissingPermission("android.permission.ACCESS_WIFI_STATE")) {
                this.macAddress = ((WifiManager) this.context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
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
        // Built fresh on every call; the double slash separates the device id from the MAC
        // address.
        this.userAgent = getImei() + "//" + getMacAddress() + "/" + getNetworkType() + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + getAppVersion();
        return this.userAgent;
    }

    public String appVersion = null;

    public final String getAppVersion() {
        if (!TextUtils.isEmpty(this.appVersion)) {
            return this.appVersion;
        }
        try {
            // Stays null if the package lookup fails, so the user agent then ends in "null".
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
                this.imei = ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId();
            } else {
                this.imei = "";
            }
        } catch (Throwable th) {
            this.imei = "";
            th.printStackTrace();
        }
        return this.imei;
    }

    public final String getNetworkType() {
        if (!TextUtils.isEmpty(this.networkType)) {
            return this.networkType;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
            if (telephonyManager != null && connectivityManager != null) {
                // Reset to empty first, so an unavailable network returns empty and is looked up
                // again next time.
                this.networkType = "";
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    if (type == 9) {
                        this.networkType = "cable";
                    } else {
                        switch (type) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // Mobile connection: classify by radio technology
                                switch (telephonyManager.getNetworkType()) {
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 14:
                                    case 15:
                                        this.networkType = "3G";
                                        break;
                                    case 13:
                                        this.networkType = "4G";
                                        break;
                                    default:
                                        this.networkType = "2G";
                                        break;
                                }
                                break;
                            case 1:
                            case 6:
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
            // Returned when a system service is missing, and it is not cached.
            return "//";
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
