/*
 * Receives a call's service code and its parsed IApiData result.
 */
package com.obdefen.api.utils;

import com.obdefen.api.ApiInvokeListener;
import com.obdefen.api.data.IApiData;

public interface ApiCompleteListener<T extends IApiData> extends ApiInvokeListener {
    void onComplete(String serviceCode, T result);
}
