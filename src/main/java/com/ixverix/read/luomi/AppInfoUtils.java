/*
 * Gathers device details into the static fields of LAndroidInfo: the MAC address, the telephony
 * device id, and the screen width and height, all stored as strings.
 */
package com.ixverix.read.luomi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixverix.read.utils.ScreenUtils;
import com.ixverix.read.utils.WiFiUnionUtil;

public class AppInfoUtils {
    @TargetApi(Build.VERSION_CODES.M)
    public static void getphoneInfo (Activity activity){
        //mac 获取
        LAndroidInfo.mac= WiFiUnionUtil.getMacAddress();
        //机器唯一识别码  IMEI码，移动设备识别码
        int READ_PHONE_STATE = -1;
        // On API 23 and above, the device id is read only when READ_PHONE_STATE is granted at
        // runtime. Below 23, permissions are granted at install, so the id is read directly and
        // the value stays -1, which never equals PERMISSION_GRANTED and skips the second block.
        if (Build.VERSION.SDK_INT >= 23) {
            READ_PHONE_STATE = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        } else {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint({"MissingPermission", "HardwareIds"}) String device_id = tm.getDeviceId();
            LAndroidInfo.deviceid= device_id;
        }
        if(READ_PHONE_STATE== PackageManager.PERMISSION_GRANTED){
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint({"MissingPermission", "HardwareIds"}) String device_id = tm.getDeviceId();
            LAndroidInfo.deviceid= device_id;
        }

        // Screen size comes from ScreenUtils and is stored as decimal strings, matching every
        // other LAndroidInfo field.
        LAndroidInfo.sw= String.valueOf(ScreenUtils.getScreenWidth());
        LAndroidInfo.sh= String.valueOf(ScreenUtils.getScreenHeight());

    }
}
