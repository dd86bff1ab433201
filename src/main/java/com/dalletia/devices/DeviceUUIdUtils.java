/*
 * Produces a per-app identifier as the 32-character lowercase hex MD5 of the package name joined
 * with two device identifiers, and persists it so later calls return the same value. getUUid
 * chooses the path. When the init params disable storage permission, it recomputes through
 * createUUid every time. Otherwise it reads a serialized String from a file in the app cache
 * directory, creating and saving it through saveUUidFile on the first call.
 */
package com.dalletia.devices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.dalletia.DalleTia;
import com.dalletia.DalleTiaInitParams;
import com.dalletia.log.DalleTiaLog;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DeviceUUIdUtils {

    /**
     * Public and non-final; it only feeds the hash that forms the cache file name, so changing it
     * makes getUUid miss the existing file and write a new one.
     */
    public static String UUID_FILE_NAME = "dalletia";

    /**
     * 创建唯一的标识
     * 拼接包名，AndroidId，utdid 进行md5加密
     */
    @SuppressLint("MissingPermission")
    private static String createUUid(Context context) {

        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String utDeviceId = UTDevice.getUtdid(context);

        DalleTiaLog.i("create uuid， AndroidId is {}", androidId);
        DalleTiaLog.i("create uuid， utDeviceId is {}", utDeviceId);


        String applicationId = context.getPackageName();
        // The parts are joined with no separator in the order package name, ANDROID_ID, utdid; for
        // example "com.a", "12" and "xy" give "com.a12xy" before hashing, so the result stays the
        // same while those inputs do.
        String sourceStr = applicationId.concat(androidId).concat(utDeviceId);
        String dalletia_uuid = MD5Util.getMD5String(sourceStr);
        DalleTiaLog.i("create uuid is {}", dalletia_uuid);


        return dalletia_uuid;
    }

    private static String getIMEI(Context context) {

        // -1 is PackageManager.PERMISSION_DENIED; in that case, as when the service or the id is
        // missing, an empty string is returned, so the method never returns null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == -1) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }

        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }


    /**
     * 获取应用对应的唯一标识
     * 1.从缓存目录读取
     * 2.从本地生成
     */
    public static String getUUid(Context context) {

        DalleTiaInitParams dalletiaInitParams = DalleTia.getDalletiaInitParams();
        // A missing init params object counts as false, so before initialisation the cache file
        // path is used.
        boolean disableStoragePermission = dalletiaInitParams != null && dalletiaInitParams.isDisableStoragePermission();

        //关闭存储权限
        if (disableStoragePermission) {
            return createUUid(context);
        }

        String fileName = MD5Util.getMD5String(context.getPackageName() + UUID_FILE_NAME) + ".so";

        //从缓存目录读取
        String filePath = context.getCacheDir().getAbsolutePath() + File.separator + fileName;

        DalleTiaLog.i("cache uuid path is {}", filePath);

        // Only existence is checked; the stored object is cast to String, and if reading fails
        // readUUidFile yields null, which getUUid then returns.
        if (new File(filePath).exists()) {
            String uuid = (String) readUUidFile(filePath);
            DalleTiaLog.i("read uuid file，uuid is {}", uuid);
            return uuid;
        }

        //生成
        String uuid = createUUid(context);
        saveUUidFile(filePath, uuid);
        return uuid;
    }


    /**
     * 读取唯一id
     */
    public static Serializable readUUidFile(String filePath) {
        // Returns null when the file is absent or when opening or deserializing throws; the
        // finally block closes the object stream first, then the file stream, ignoring close
        // errors.
        long start = System.currentTimeMillis();

        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            Serializable obj = null;
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            fileInputStream = new FileInputStream(filePath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            obj = (Serializable) objectInputStream.readObject();

            DalleTiaLog.i("read uuid file time is {} ms", System.currentTimeMillis() - start);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    /**
     * 保存唯一id
     */
    public static void saveUUidFile(String filePath, Serializable ob) {
        long start = System.currentTimeMillis();
        // Class-level lock, so two threads in this process cannot interleave writes; readUUidFile
        // takes no lock.
        synchronized (DeviceUUIdUtils.class) {
            ObjectOutputStream objectOutputStream;
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                try {
                    fileOutputStream = new FileOutputStream(filePath);
                    objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(ob);
                    objectOutputStream.flush();
                    objectOutputStream.close();
                    objectOutputStream = null;
                    DalleTiaLog.i("write uuid file time is {} ms", System.currentTimeMillis() - start);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
