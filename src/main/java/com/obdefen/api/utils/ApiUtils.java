/*
 * Stateless static helpers that read the app's and the device's details from PackageManager,
 * Settings.Secure and Build, plus an MD5 hex digest. Package lookups that fail with
 * NameNotFoundException return an empty string instead of throwing.
 */
package com.obdefen.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求的系统参数
 */
public class ApiUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package name is not found; the caller gets "" rather
            // than an exception.
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 渠道号: manifest 中 application 的 meta-data UMENG_CHANNEL, 没有时为空串
     */
    public static String getChannelID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both checks are needed: metaData is null when the manifest has no meta-data, and
            // String.valueOf also accepts a channel stored as a number.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 小写十六进制的 MD5
     */
    public static String md5(String value) throws NoSuchAlgorithmException {
        // Hashes the UTF-8 bytes, so the result does not depend on the platform's default charset.
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff maps the signed byte to 0..255 and %02x pads it to two digits, so -1
            // becomes "ff" and 10 becomes "0a", giving 32 characters in all.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
