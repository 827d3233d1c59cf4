/*
 * Static helpers for toasts, email and phone checks, network state, the clipboard and saving a
 * bitmap as PNG to external storage.
 */
package com.obdefen.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 公共工具
 */
public class PublicUtil {

    /**
     * Word characters, dots, plus or hyphens, then @ and a domain with at least one dot, so a
     * domain without a dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Optional leading plus, then 6 to 15 digits only: 5 or 16 digits, spaces and hyphens all
     * fail.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmail(String value) {
        // Null gives false rather than reaching the matcher.
        return value != null && EMAIL.matcher(value).matches();
    }

    public static boolean isPhoneNum(String value) {
        return value != null && PHONE.matcher(value).matches();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 保存为 <外部存储>/prirovio/<name>.png
     */
    public static void saveMyBitmap(Bitmap bitmap, String name) throws IOException {
        // mkdirs' result is not checked, so a failure surfaces when the stream is opened.
        File dir = new File(Environment.getExternalStorageDirectory(), "prirovio");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            // Quality 100 has no effect on lossless PNG; finally closes the stream even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
