/*
 * Maps API error codes to string resources looked up by name at runtime.
 */
package com.obdefen.util;

import android.content.Context;

import com.prirovio.partner.R;

/**
 * 应用资源工具
 */
public class AppResUtil {

    /**
     * API 错误码对应的提示: 字符串资源 ppc_api_error_<code>, 没有时为带错误码的通用提示
     */
    public static String getApiErrorMsg(Context context, int code) {
        int id = context.getResources().getIdentifier("ppc_api_error_" + code, "string", context.getPackageName());
        // getIdentifier gives 0 when no such resource exists, e.g. code 404 with no
        // ppc_api_error_404 string.
        if (id == 0) {
            return context.getString(R.string.ppc_api_error, code);
        }
        return context.getString(id);
    }
}
