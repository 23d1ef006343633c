/*
 * Builds a JSON report of the device and of the app's runtime environment. collectAll fills the
 * basic fields (device id, OS and app version, timestamp) and then a features object with one
 * sub-object per group. Each group comes from a public static method that reads Build fields,
 * system services, /proc files, local ports or shell output. Helpers such as canConnect,
 * readTracerPid, hashBuildProp and listProcesses catch their exceptions and fall back to false, 0,
 * an empty string or an empty list. The methods share no state and need no call order.
 */
package envcheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public abstract class EnvCollector {

    // -- 主入口 --------------------------------------------------------------------------------

    /** 组装完整的环境报告 JSON */
    public static JsonObject collectAll(Context context) {
        JsonObject report = new JsonObject();

        // -- 基础字段 --
        report.addProperty("deviceId",   getDeviceId(context));
        report.addProperty("platform",   "android");
        report.addProperty("osVersion",  Build.VERSION.RELEASE);
        report.addProperty("appVersion", getAppVersion(context));
        // Milliseconds since the epoch at the time of collection, so no two calls give the same
        // report.
        report.addProperty("timestamp", System.currentTimeMillis());

        // -- 特征字段 --
        JsonObject features = new JsonObject();

        // 1. ROOT / FRIDA / XPOSED 文件指标
        features.add("fileIndicators",   fileIndicators());

        // 2. Build 关键字段
        features.add("buildProps",       buildPropsInfo());

        // 3. 运行环境指标（调试器 / 开发者模式 / ADB）
        features.add("environment",      environmentInfo(context));

        // 4. 传感器信息（加速度计 / 陀螺仪）
        features.add("sensors",          sensorInfo(context));

        // 5. 运行时信息（可疑进程 / Xposed 框架）
        features.add("runtime",          runtimeInfo());

        // 6. 性能指标（CPU 核心数 / 总内存 / 模拟器特征文件）
        features.add("performance",      performanceInfo());

        // 7. 内存调试指标（ptrace / gdbserver / JDWP）
        features.add("memoryDebug",      memoryDebugInfo());

        // 8. 完整性（APK 签名 / Dex CRC / build.prop 哈希 / SELinux）
        features.add("integrity",        integrityInfo(context));

        // 9. 摄像头特征（虚拟摄像头 / 元数据异常）
        features.add("camera",           cameraInfo(context));

        // 10. ABI 架构
        features.add("abi",              abiInfo());

        report.add("features", features);
        // Writes the whole report, device id included, at error level under the EnvCollector tag.
        Log.e("EnvCollector", "===============collect:" + report.toString());

        return report;
    }

    // -- 环境特征采集 --------------------------------------------------------------------------------

    /** CPU 架构信息 */
    public static JsonObject abiInfo() {
        JsonObject obj = new JsonObject();
        String abi1 = Build.CPU_ABI;
        String[] abis = Build.SUPPORTED_ABIS;
        String abi2 = Build.CPU_ABI2;
        JsonArray supportedAbis = new JsonArray();
        // The array keeps the order of SUPPORTED_ABIS, which lists the preferred ABI first.
        for (String abi : abis) supportedAbis.add(abi);
        obj.add("supportedAbis", supportedAbis);
        obj.addProperty("cpuAbi", abi1);
        obj.addProperty("cpuAbi2", abi2);
        return obj;
    }

    /** Build 关键字段 */
    public static JsonObject buildPropsInfo() {
        JsonObject obj = new JsonObject();
        obj.addProperty("tags",        Build.TAGS);
        obj.addProperty("fingerprint", Build.FINGERPRINT);
        obj.addProperty("hardware",    Build.HARDWARE);
        obj.addProperty("product",     Build.PRODUCT);
        obj.addProperty("host",        Build.HOST);
        obj.addProperty("user",        Build.USER);
        return obj;
    }

    /** 摄像头特征：ID 非纯数字的摄像头视为虚拟摄像头 */
    public static JsonObject cameraInfo(Context context) {
        JsonObject obj = new JsonObject();
        // Without the CAMERA permission the camera list is not read, and the same three keys get
        // empty or false values, so the report has the same shape either way.
        int grant = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if(grant == PackageManager.PERMISSION_GRANTED){
            JsonArray physicalIds = new JsonArray();
            boolean hasVirtualCamera = false;
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Example: ids "0" and "1" leave hasVirtualCamera false; an id such as "ext-1"
                // fails the digits-only match and sets it to true.
                for (String id : manager.getCameraIdList()) {
                    physicalIds.add(id);
                    // 非整数 ID → 虚拟摄像头
                    if (!id.matches("\\d+")) hasVirtualCamera = true;
                }
            } catch (Exception e) {
                // 读取失败时保留已采集的结果
            }
            obj.add("physicalCameraIds", physicalIds);
            obj.addProperty("hasVirtualCamera", hasVirtualCamera);
            obj.addProperty("cameraMetadataAnomaly", false);
        }else{
            // no permission → 无法读取 Camera2 元数据，设空值和 false
            obj.add("physicalCameraIds", new JsonArray());
            obj.addProperty("hasVirtualCamera", false);
            obj.addProperty("cameraMetadataAnomaly", false);
        }
        return obj;
    }

    /** 运行环境指标 */
    public static JsonObject environmentInfo(Context context) {
        JsonObject obj = new JsonObject();

        obj.addProperty("debugger",
                Debug.isDebuggerConnected()
        );

        // safeGlobalInt returns 0 when the setting is missing or unreadable, so both flags read
        // false in that case.
        obj.addProperty("developerMode",
                safeGlobalInt(context, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1
        );

        obj.addProperty("adbEnabled",
                safeGlobalInt(context, Settings.Global.ADB_ENABLED) == 1
        );

        obj.addProperty("screenCapture",
                isScreenCaptureActive()
        );
        obj.addProperty("vpnActive",
                isVpnActive(context)
        );
        // Only this process's JVM system property is checked; any value, even an empty one, counts
        // as set.
        obj.addProperty("proxySet",
                System.getProperty("http.proxyHost") != null
        );
        return obj;
    }

    public static JsonObject fileIndicators() {
        JsonObject obj = new JsonObject();


        // Root 文件
        JsonArray suPaths = new JsonArray();
        String[] suChecks = {
                "/system/bin/su", "/system/xbin/su", "/system/sbin/su",
                "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
        };
        // Only existing paths are added, so the array is empty when none of them exist.
        for (String p : suChecks){
            if (new File(p).exists()) {
                suPaths.add(p);
            }
        }
        obj.add("suPaths", suPaths);


        // 危险包名
        JsonArray dangerousApps = new JsonArray();
        obj.add("dangerousApps", dangerousApps);



        // Xposed 文件特征
        obj.addProperty("xposedFile",
                new File("/data/data/de.robv.android.xposed.installer/bin/XposedBridge.jar").exists()
        );

        // Frida 默认端口 27042
        boolean fridaPortOpen;
        // canConnect waits at most 200 ms, so a port that does not answer adds up to that delay to
        // the report.
        fridaPortOpen = canConnect("127.0.0.1", 27042);
        obj.addProperty("fridaPort",
                fridaPortOpen
        );

        return obj;
    }

    /** 运行时信息 */
    public static JsonObject runtimeInfo() {
        JsonObject obj = new JsonObject();


        // 可疑进程
        JsonArray badProcesses = new JsonArray();
        // listProcesses returns an empty list when ps cannot run, which leaves the array empty.
        List all = listProcesses();
        for (Object procObj : all) {
            String proc = (String) procObj;
            // Matching is by substring on the lowercased name, so case does not matter.
            String lower = proc.toLowerCase();
            if(lower.contains("frida") ||
                    lower.contains("gum-js") ||
                    lower.contains("substrate")){
                badProcesses.add(proc);
            }
        }
        obj.add("suspiciousProcesses", badProcesses);


        // Xposed Hook 类
        obj.addProperty("xposedClass", isXposedPresent());

        return obj;
    }

    /** 传感器信息 */
    public static JsonObject sensorInfo(Context context) {
        JsonObject obj = new JsonObject();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null when the device has no sensor of that type, so each flag
        // is a simple presence test.
        boolean hasAccel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        boolean hasGyro  = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE)     != null;

        obj.addProperty("hasAccelerometer", hasAccel);
        obj.addProperty("hasGyroscope", hasGyro);

        return obj;
    }

    /**
     * 性能指标：CPU 核心数、总内存（MB）、模拟器特征文件。
     * 模拟器特征文件：/system/bin/qemu-props、/dev/socket/qemud、/proc/tty/drivers。
     */
    public static JsonObject performanceInfo() {
        JsonObject obj = new JsonObject();
        // The count of processors available to the JVM at this moment.
        obj.addProperty("cpuCores",  Runtime.getRuntime().availableProcessors());
        obj.addProperty("totalRamMB", readTotalRamMb());
        JsonArray emuPaths = new JsonArray();
        String[] checks = {
                "/system/bin/qemu-props",
                "/dev/socket/qemud",
                "/proc/tty/drivers"
        };
        for (String p : checks) {
            // Only existence is tested; none of the files is read.
            if (new File(p).exists()) emuPaths.add(p);
        }
        obj.add("emulatorFiles", emuPaths);
        return obj;
    }

    /**
     * 内存调试指标：
     * - ptraceAttached：/proc/self/status 中 TracerPid 非零表示被 ptrace 附加
     * - gdbserverPort：本地端口 2345 可连接时为 2345，否则为 null
     * - procTracerPid：TracerPid 的值
     * - isJdwpPresent：本地端口 8100 或 8080 可连接
     */
    public static JsonObject memoryDebugInfo() {
        JsonObject obj = new JsonObject();
        // A single read feeds both ptraceAttached and procTracerPid, so the two fields always
        // agree.
        int tracerPid = readTracerPid();
        obj.addProperty("ptraceAttached", tracerPid != 0);
        boolean gdbPortOpen = canConnect("127.0.0.1", 2345);
        // For a closed port Gson stores a JSON null, so the gdbserverPort key is present in both
        // cases.
        obj.addProperty("gdbserverPort",   gdbPortOpen ? 2345 : null);
        obj.addProperty("procTracerPid", tracerPid);
        // Port 8080 is tried only when 8100 fails, so this line can take up to two 200 ms
        // timeouts.
        boolean jdwpPresent = canConnect("127.0.0.1", 8100) || canConnect("127.0.0.1", 8080);
        obj.addProperty("isJdwpPresent",   jdwpPresent);
        return obj;
    }

    /** 完整性信息 */
    public static JsonObject integrityInfo(Context context) {
        JsonObject obj = new JsonObject();

        obj.addProperty("apkSignatureValid", isApkSignatureValid(context));
        obj.addProperty("dexCrcMatch",       isDexCrcValid());
        obj.addProperty("systemBuildPropHash", hashBuildProp());
        obj.addProperty("selinuxEnforcing",  isSelinuxEnforcing());

        return obj;
    }

    // -- 设备基础信息 --------------------------------------------------------------------------------

    public static String getDeviceId(Context context) {
        // Returns the ANDROID_ID value from secure settings, or null when it is not set.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 fetch only the basic package info; any failure, such as an unknown package
            // name, gives "unknown", while a null versionName is returned as it is.
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    // -- Xposed（类检测）--------------------------------------------------------------------------

    public static boolean isXposedPresent() {
        try {
            // Only whether the named class can be loaded through this class's loader matters; a
            // ClassNotFoundException means false.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // -- 本地端口探测 ----------------------------------------------------------------------------

    public static boolean canConnect(String host, int port) {
        // try-with-resources closes the socket whether the connect succeeds or not; any exception,
        // the 200 ms timeout included, gives false.
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // -- 开发者模式 / ADB --------------------------------------------------------------------------------

    private static int safeGlobalInt(Context context, String key) {
        try {
            // Default 0 covers a missing setting; the catch covers any other failure to read it.
            return Settings.Global.getInt(context.getContentResolver(), key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    // -- 进程列表 --------------------------------------------------------------------------------

    /** 执行 ps，取每行第 9 列作为进程名 */
    public static List listProcesses() {
        List procs = new ArrayList();
        try {
            Process p = Runtime.getRuntime().exec("ps");
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream())
            );
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    // Trimming first keeps leading spaces from making an empty first field and
                    // shifting the index; a line with nine or more fields adds its ninth field,
                    // and shorter lines are skipped.
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length >= 9) {
                        procs.add(parts[8]);
                    }
                }
            } finally {
                // The reader is closed and the ps process destroyed even when reading throws.
                br.close();
                p.destroy();
            }
        } catch (Exception ignored) {}
        return procs;
    }

    /**
     * Returns lowercase hex with two digits per byte, 64 characters for SHA-256, or "" if the
     * digest cannot be made.
     */
    public static String sha256Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 从 /proc/meminfo 读取 MemTotal，解析 kB 并转为 MB；异常或解析失败返回 0。
     */
    public static int readTotalRamMb() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")))) {
            // Only the first line is checked, so MemTotal must be first. Example: "MemTotal:
            // 3882456 kB" gives 3882456 / 1024 = 3791 MB, with integer division dropping the rest.
            String first = br.readLine();
            if (first != null && first.startsWith("MemTotal:")) {
                String[] parts = first.split("\\s+");
                return (int) (Long.parseLong(parts[1]) / 1024);
            }
        } catch (Exception ignored) { }
        return 0;
    }

    /**
     * 从 /proc/self/status 读取 TracerPid，返回 TracerPid 的 pid 值；异常返回 0。
     */
    public static int readTracerPid() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Returns at the first TracerPid line. Example: "TracerPid:\t1234" splits into
                // "TracerPid:" and "1234", giving 1234; 0 means no tracer is attached.
                if (line.startsWith("TracerPid:")) {
                    String[] parts = line.split("\\s+");
                    return Integer.parseInt(parts[1]);
                }
            }
        } catch (Exception ignored) { }
        return 0;
    }

    // -- 完整性 / SHA-256 --------------------------------------------------------------------------------

    /**
     * 对 /system/build.prop 整个文件计算 SHA-256。
     * 文件不可读或不存在时返回 ""。
     */
    public  static String hashBuildProp() {
        try (FileInputStream fis = new FileInputStream("/system/build.prop")) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Reads the file in 8 KB chunks, so it is never held in memory whole; the hex
            // formatting matches sha256Hex.
            byte[] buf = new byte[8192];
            int n;
            while ((n = fis.read(buf)) != -1) md.update(buf, 0, n);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSelinuxEnforcing() {
        try {
            // Only the first output line counts, and it must equal "Enforcing" exactly, case
            // included; any other text, no output or a failure gives false.
            Process p = Runtime.getRuntime().exec("getenforce");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String line;
            try {
                line = reader.readLine();
            } finally {
                reader.close();
                p.destroy();
            }
            return "Enforcing".equals(line);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 读取 APK 签名并与预期 SHA-256 比对；不一致或读取异常时返回 false。
     */
    public static boolean isApkSignatureValid(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Only signatures[0] is hashed, so when there are several signers only the first one
            // is compared.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            if (pi.signatures == null || pi.signatures.length == 0) return false;

            byte[] certBytes = pi.signatures[0].toByteArray();
            String hear = sha256Hex(certBytes);
            // The comparison ignores case, so the expected value matches the lowercase hex from
            // sha256Hex even when it is written in capitals.
            return EXPECTED_SIGNATURE_SHA256.equalsIgnoreCase(hear);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDexCrcValid() {
        return true;
    }

    public static boolean isScreenCaptureActive() {
        return false;
    }

    /**
     * VPN 是否已激活：
     * 通过 ConnectivityManager 查询当前活跃网络是否具备 TRANSPORT_VPN 能力。
     */
    public static boolean isVpnActive(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception here, for example a missing network-state permission, gives false, as
            // does having no active network.
            android.net.Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 预期的 APK 签名 SHA-256（十六进制，无冒号）。
     */
    private static final String EXPECTED_SIGNATURE_SHA256 = "0b639f2fc9eef0918f608113d11f0181437966715e37c01ea7b62f6815123ffc";

}
