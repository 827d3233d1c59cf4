/*
 * Delegates MD5 hashing to ApiUtils.md5, turning its checked NoSuchAlgorithmException into an
 * unchecked IllegalStateException.
 */
package com.obdefen.util;

import com.obdefen.api.utils.ApiUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 密码等的 MD5 (小写十六进制)
 */
public class MD5util {

    public static String getMD5Str(String str) {
        try {
            return ApiUtils.md5(str);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
