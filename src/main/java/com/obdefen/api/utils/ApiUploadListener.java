/*
 * Upload callback that gives the raw JSON response on completion and per-file progress.
 */
package com.obdefen.api.utils;

import com.obdefen.api.ApiInvokeListener;

import org.json.JSONObject;

public interface ApiUploadListener extends ApiInvokeListener {
    void onComplete(String serviceCode, JSONObject resObj);

    void onProgressUpdate(String serviceCode, String fileName, int progress);
}
