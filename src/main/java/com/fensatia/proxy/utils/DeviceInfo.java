/*
 * Gathers device identifiers and traits once per process into the public fields of a single
 * DeviceInfo. The first getInstance call stores the application context and builds the instance,
 * whose constructor runs init. init fills the fields in a fixed order, because later steps read
 * earlier results: operatorCode reads imsi, and deviceHash reads serial. Serial and UUID values
 * that must stay the same across launches are kept through PrefsUtil, and readSerial may also
 * write the serial to a file on external storage.
 */
package com.fensatia.proxy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.fensatia.center.utils.CryptoUtils;
import com.reyun.tracking.sdk.Tracking;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * The single instance, created under the class lock in getInstance.
     */
    private volatile static DeviceInfo instance = null;
    /**
     * Application context captured by the first getInstance call; later calls with other contexts
     * do not replace it, and init, readSerial and the prefs helpers all read it.
     */
    private static Context context = null;

    private TelephonyManager telephonyManager;

    // 以下为对外提供的属性
    public int sdkLevel = android.os.Build.VERSION.SDK_INT;
    public String androidVersion = android.os.Build.VERSION.RELEASE;
    /**
     * A SecurityException inside init's first try block leaves this field and the later ones that
     * block would set (imsi, androidId) at their initial values.
     */
    public String imei = "000000000000000"; // IMEI 默认值，15 位全 0
    public String imsi = "ffffffffffffffff"; // IMSI: International Mobile Subscriber Identity
    public String operatorCode = "" + CarrierType.UNKNOWN.getCode(); // 中国移动:1 中国联通:2 中国电信:3 其他:4
    public String androidId = "";
    public String resolution = ""; // 分辨率
    public String mac = "";
    public String emulatorFlag = "0"; // 1:模拟器 0:非模拟器
    public String rootFlag = "0"; // 1:root 状态 0:非root 状态
    public String serial = "";
    public String serialNumber = "";
    public String deviceHash = "";
    public String buildFingerprint = "";

    public String uuid; // 本地保存的 UUID
    public String language; // 语言
    public static String brand = android.os.Build.BRAND; // 手机厂商
    public static String model = android.os.Build.MODEL; // 手机型号
    /**
     * OAID source read by getDeviceId; it has to be assigned before the first getInstance call,
     * because imei is computed only once, in the constructor.
     */
    public static IdSupplier oaidSupplier = null;

    /**
     * Returns the process-wide instance, running every probe in init on the first call; the
     * context argument only matters while no context has been stored yet.
     */
    public static DeviceInfo getInstance(Context context) {
        if (DeviceInfo.context == null) {
            DeviceInfo.context = context.getApplicationContext();
        }

        synchronized (DeviceInfo.class) {
            if (instance == null) {
                instance = new DeviceInfo();
            }

            return instance;
        }
    }

    public String getNetworkType() {
        // Computed on each call rather than stored by init; returns NetworkUtil's number as a
        // string.
        return "" + NetworkUtil.getNetworkType(DeviceInfo.context);
    }

    public String getLocation() {
        // Always "0,0"; no location is read.
        return "0,0";
    }

    private DeviceInfo() {
        init();
    }

    private void init() {
        try {
            // Must be set before getDeviceId and getImsi, which both query it.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.imei = getDeviceId();
            this.imsi = getImsi();
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException se) {
            LogUtil.exception(se);
        }

        // Must run after imsi is assigned above, since getOperatorCode reads that field.
        this.operatorCode = "" + getOperatorCode();
        this.resolution = getResolution();
        // 读取序列号，serial 和 serialNumber 两个字段取值相同
        this.serial = readSerial();
        this.serialNumber = readSerial();
        this.mac = NetworkUtil.getMacAddress(context);
        this.emulatorFlag = getEmulatorFlag();
        this.rootFlag = getRootFlag();
        this.buildFingerprint = getBuildFingerprint();
        // getDeviceHash reads the serial field, so this has to come after serial is assigned.
        this.deviceHash = getDeviceHash();
        this.uuid = getOrCreateUuid();
        this.language = getLanguage();
    }

    /**
     * Returns the first usable identifier in a chain: Tracking's device id unless it is empty or
     * "unknown", then the OAID from oaidSupplier, then TelephonyManager's device id, and finally
     * readSerial. An exception from the telephony call, including one caused by a null
     * telephonyManager, is logged and control drops through to readSerial.
     */
    private String getDeviceId() {
        if (!TextUtils.isEmpty(Tracking.getDeviceId()) && !Tracking.getDeviceId().equals("unknown")) {
            LogUtil.i("Gamble_Common", "获取 Tracking.getDeviceId = " + Tracking.getDeviceId());
            return Tracking.getDeviceId();
        } else if (oaidSupplier != null && !TextUtils.isEmpty(oaidSupplier.getOAID())) {
            LogUtil.i("Gamble_Common", "获取 OAID = " + oaidSupplier.getOAID());
            return oaidSupplier.getOAID();
        }
        try {
            if (telephonyManager.getDeviceId() != null) {
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            LogUtil.exception(e);
        }

        return readSerial();
    }

    private String getImsi() {
        // Returned unchanged when telephonyManager is null; a null from getSubscriberId is passed
        // on as null, which getOperatorCode treats as unknown.
        String newImsi = "ffffffffffffffff";

        try {
            if (telephonyManager != null) {
                newImsi = telephonyManager.getSubscriberId();
            }
        } catch (SecurityException e) {
            LogUtil.exception(e);
        }

        return newImsi;
    }

    /**
     * Maps the IMSI's first five digits to a CarrierType code. For example, "46001..." gives
     * CHINA_UNI (code 2), and a null, empty or non-matching IMSI gives UNKNOWN (code 4).
     */
    private int getOperatorCode() {
        // IMSI 前3位460为国家码，其后两位区分运营商
        CarrierType operatorType = CarrierType.UNKNOWN;

        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                    || imsi.startsWith("46007") || imsi.startsWith("46020")) {
                operatorType = CarrierType.CHINA_MOBILE;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
                operatorType = CarrierType.CHINA_UNI;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")
                    || imsi.startsWith("46012")) {
                operatorType = CarrierType.CHINA_TELECOM;
            }
        }

        return operatorType.getCode();
    }

    /** 运营商 */
    enum CarrierType {

        CHINA_MOBILE(1), CHINA_UNI(2), CHINA_TELECOM(3), UNKNOWN(4);

        protected int getCode() {
            return code;
        }

        int code;

        CarrierType(int code) {
            this.code = code;
        }

        public static CarrierType[] getValues() {
            return values().clone();
        }

        public static CarrierType fromName(String name) {
            // Enum.valueOf throws IllegalArgumentException when name matches no constant exactly;
            // the match is case-sensitive.
            return Enum.valueOf(CarrierType.class, name);
        }
    }

    /**
     * Fills a new Point with the default display's size, with x as the width and y as the height.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display wh = wm.getDefaultDisplay();
        Point point = new Point();
        wh.getSize(point);
        return point;
    }

    private String getResolution() {
        String result;
        try {
            Point point = getScreenSize(DeviceInfo.context);
            int width = point.x;
            int height = point.y;
            // Puts the larger side first, so orientation does not change the string: a 1080-wide,
            // 2340-high screen gives "2340x1080" in either orientation.
            if (height < width) {
                result = width + "x" + height;
            } else {
                result = height + "x" + width;
            }
        } catch (Exception e) {
            LogUtil.exception(e);
            result = "0x0";
        }

        return result;
    }

    /**
     * Resolves a serial from several sources depending on permission and on whether the serial
     * file exists. Without the storage permission, it uses the prefs serial. If the file exists,
     * it uses the prefs serial when one is saved, and otherwise the file's text. If the file is
     * absent, it uses the hardware serial, or the prefs serial when that is unusable. Any
     * exception ends in the prefs serial.
     */
    private String readSerial() {
        String serial = null;

        try {
            boolean hasPermission = true;

            // The storage permission is checked only on API levels above M; at M and below,
            // hasPermission stays true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                }
            }

            if (!hasPermission) { // 没有SD 权限则取本地保存或新生成的序列号
                serial = getOrCreateSerial();
            } else {
                File serialFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/gamble/SERIAL.DAT");
                // A saved KEY_SERIAL value takes precedence over the file; the file is read only
                // when prefs hold nothing, and its lines are joined with the line breaks dropped.
                if (serialFile.exists()) {
                    String value = PrefsUtil.getString(context, PrefsUtil.KEY_SERIAL);
                    if (!TextUtils.isEmpty(value)) {
                        return getOrCreateSerial();
                    } else {
                        InputStream inputStream = new FileInputStream(serialFile);
                        serial = "";
                        if (inputStream != null) {
                            InputStreamReader stream = new InputStreamReader(inputStream, "UTF-8");
                            BufferedReader br = new BufferedReader(stream);
                            String line;
                            while ((line = br.readLine()) != null) {
                                serial += line;
                            }
                            br.close();
                            inputStream.close();
                        }
                    }
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Android 8.0（API 级别 26）以上获取序列号
                            serial = Build.getSerial();
                        } else {
                            serial = Build.class.getField("SERIAL").get(null).toString();
                        }
                    } catch (Exception e) {
                        LogUtil.exception(e);
                        serial = "unknown";
                    }
                    String value = PrefsUtil.getString(context, PrefsUtil.KEY_SERIAL);
                    // The file is written only when prefs already hold a serial or the hardware
                    // serial is empty or "unknown", and what is written is the prefs serial. A
                    // usable hardware serial with nothing saved is returned as is, and no file is
                    // created.
                    if (!TextUtils.isEmpty(value) || TextUtils.isEmpty(serial) || serial.equals("unknown")) {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                                Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Android/data/gamble/SERIAL.DAT", true));
                        serial = getOrCreateSerial();
                        bos.write(serial.getBytes());
                        bos.close();
                    }
                }
            }
        } catch (Exception e) {
            // Covers file and prefs failures in every branch above by falling back to the prefs
            // serial.
            LogUtil.exception(e);
            // 如果抛出异常，则获取本地序列号
            serial = getOrCreateSerial();
        }
        LogUtil.e("Gamble_Common", "serial:" + serial);

        return serial;
    }

    /**
     * Get system property value by given property key.
     *
     * @param property property key
     * @return value, or null on failure
     */
    private String getSystemProperty(String property) {
        // Reaches the hidden android.os.SystemProperties.get(String) by reflection; the Class
        // object passed as the receiver is ignored because the method is static. Any reflection
        // failure yields null.
        String propVal = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            propVal = (String) get.invoke(c, property);
        } catch (Exception e) {
            LogUtil.exception(e);
        }
        return propVal;
    }

    /**
     * Determine if isEmulator.
     *
     * @return 1:模拟器 0:非模拟器
     */
    private String getEmulatorFlag() {
        return isEmulator() ? "1" : "0";
    }

    private boolean isEmulator() {
        try {
            // A null from getSystemProperty makes one of these calls throw, and the catch below
            // then reports false; checkQemu is true for any non-empty value.
            boolean checkProperty = getSystemProperty("ro.hardware").contains("goldfish");
            boolean checkQemu = getSystemProperty("ro.kernel.qemu").length() > 0;
            boolean checkProduct = getSystemProperty("ro.product.model").equals("sdk");

            return checkQemu || checkProperty || checkProduct;
        } catch (Exception e) {
            LogUtil.exception(e);
        }

        return false;
    }

    /**
     * Check for signs that the device is rooted.
     *
     * @return 1:root 状态 0:非root 状态
     */
    private String getRootFlag() {
        return isRooted() ? "1" : "0";
    }

    private boolean isRooted() {
        // Reports root when either check is true.
        return hasTestKeys() || hasSuperuserApk();
    }

    /**
     * Check whether the build is signed with test-keys.
     */
    public boolean hasTestKeys() {
        String tags = Build.TAGS;

        // For example, TAGS "release-keys" gives false, and "test-keys" gives true.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }

        return false;
    }

    /**
     * Check system for superuser apk.
     */
    public boolean hasSuperuserApk() {
        try {
            // Only this one fixed path is checked.
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.exception(e);
        }

        return false;
    }

    @SuppressLint("NewApi")
    private static String getBuildFingerprint() {
        // Builds a 13-digit string: each of the twelve Build fields adds its length mod 10, then
        // one more digit comes from the ABI list. For example, a BRAND of "google" (length 6) adds
        // '6'. If any of the first twelve reads throws, the result stays "11"; if only the ABI
        // step throws, the twelve digits remain.
        String buildFingerprint = "11";
        try {
            String buildInfo = "";
            buildInfo += Build.BOARD.length() % 10;
            buildInfo += Build.BRAND.length() % 10;
            buildInfo += Build.DEVICE.length() % 10;
            buildInfo += Build.DISPLAY.length() % 10;
            buildInfo += Build.HOST.length() % 10;
            buildInfo += Build.ID.length() % 10;
            buildInfo += Build.MANUFACTURER.length() % 10;
            buildInfo += Build.MODEL.length() % 10;
            buildInfo += Build.PRODUCT.length() % 10;
            buildInfo += Build.TAGS.length() % 10;
            buildInfo += Build.TYPE.length() % 10;
            buildInfo += Build.USER.length() % 10;

            buildFingerprint = buildInfo;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Above LOLLIPOP, uses the length of the ABI array's string form; for example,
                // "[arm64-v8a, armeabi-v7a]" has 24 characters and adds '4'.
                buildFingerprint += Arrays.toString(Build.SUPPORTED_ABIS).length() % 10;
            } else {
                buildFingerprint += Build.CPU_ABI.length() % 10;
            }
        } catch (Exception e) {
            LogUtil.exception(e);
        }

        return buildFingerprint;
    }

    /**
     * 获取保存在本地的序列号，如果没有则生成一个新的保存在本地，并保证每次都返回相同的序列号
     */
    private static String getOrCreateSerial() {
        // Stores a 32-character hex string (a random UUID without its four dashes) under
        // KEY_SERIAL; once saved, every later call returns it. getString yields "" rather than
        // null for a missing key.
        String value = PrefsUtil.getString(context, PrefsUtil.KEY_SERIAL); // 本地先读取IMEI
        if (TextUtils.isEmpty(value)) {
            value = UUID.randomUUID().toString().replace("-", "");
            LogUtil.e("Gamble_Common", "本地没有保存IMEI,重新生成保存：" + value);
            PrefsUtil.putString(context, PrefsUtil.KEY_SERIAL, value);
        } else {
            LogUtil.e("Gamble_Common", "本地已保存有IMEI:" + value);
        }

        return value;
    }

    private String getDeviceHash() {
        // Uses the two 32-bit hashes, sign-extended, as the high and low 64-bit halves of a UUID,
        // then MD5-hexes its 36-character string. The same fingerprint and serial always give the
        // same hash.
        return CryptoUtils.md5Hex(new UUID(getBuildFingerprint().hashCode(), serial.hashCode()).toString());
    }

    /**
     * Same pattern as getOrCreateSerial but under KEY_UUID, so uuid stays fixed across launches
     * for as long as the prefs file survives.
     */
    private String getOrCreateUuid() {
        String uuid = PrefsUtil.getString(context, PrefsUtil.KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            LogUtil.e("Gamble_Common", "本地没有保存UUID,重新生成保存：" + uuid);
            PrefsUtil.putString(context, PrefsUtil.KEY_UUID, uuid);
        } else {
            LogUtil.e("Gamble_Common", "本地已保存有UUID:" + uuid);
        }

        return uuid;
    }

    /**
     * 获取系统语言，失败时返回 zh_CN
     */
    public String getLanguage() {
        // The "zh_CN" fallback applies only if the Locale lookup throws; normally the result is a
        // bare language code such as "zh" or "en", with no region.
        String phoneLanguage = "zh_CN";
        try {
            phoneLanguage = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            LogUtil.exception(e);
        }

        return phoneLanguage;
    }

    @Override
    public String toString() {
        // Also calls getNetworkType and getLocation, so the string reflects network state at the
        // time of the call.
        return "PhoneInfo [ androidLevel=" + sdkLevel + ", androidVersion=" + androidVersion + ", IMEI=" + imei
                + ", IMSI=" + imsi + ", operatorCodeStr=" + operatorCode + ", android_Id=" + androidId
                + ", resolution=" + resolution + ", mac=" + mac + ", isEmulator=" + emulatorFlag + ", isRoot="
                + rootFlag + ", serial=" + serial + ", serialNumber=" + serialNumber
                + " Location:" + getLocation() + " NetWorkType:" + getNetworkType() + " uuid:" + uuid + " brand="
                + brand + " model:" + model + "]";
    }
}
