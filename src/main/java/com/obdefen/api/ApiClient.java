/*
 * Sends requests to the backend on AsyncTask threads and hands the JSON reply to typed listeners
 * on the main thread. Each public call builds two Bundles: caller parameters (plus loginId when
 * logged in), and system parameters from buildSysParams. A background method merges them and sends
 * them to the ApiEnv base URL joined with the api path. It returns a map of "api" and "result",
 * where result is the response string or the caught IOException. The handlers treat status 1 as
 * success and anything else as an ApiError; a successful login also saves the Account.
 */
package com.obdefen.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obdefen.api.data.Account;
import com.obdefen.api.data.IApiData;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiLoginListener;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.api.utils.ApiUtils;
import com.obdefen.net.HttpUtils;
import com.obdefen.util.MD5util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface for client to communication api.
 */
public class ApiClient {
    /**
     * Prefix for every log line written by this client.
     */
    private final static String TAG = ApiClient.class.getSimpleName();

    /**
     * Always an application context, because getInstance passes getApplicationContext() and the
     * constructor is private.
     */
    private Context mContext;
    /**
     * Supplies login state, the account id for loginId and the token used in the sign;
     * handleLoginInfo fetches it again if it is null.
     */
    private AccountManager mAccountManager;

    /**
     * Set to PRODUCTION in the constructor; its getApiUrl (or the api.url system property) is the
     * base of every request URL.
     */
    private ApiEnv mApiEnv;

    /**
     * volatile so a thread that passes the unlocked null check sees a fully constructed instance.
     */
    private static volatile ApiClient instance;

    private ApiClient(Context context) {
        mContext = context;
        mApiEnv = ApiEnv.PRODUCTION;
        mAccountManager = AccountManager.getInstance(mContext);
    }

    /***
     * apiClient 单例
     * @param context
     * @return
     */
    public static ApiClient getInstance(Context context) {
        // The outer check skips locking once created; the inner one stops two threads that both
        // saw null from each building one. Only the first caller's context is used.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 向后台通信
     *
     * @param api     接口名称
     * @param params  参数
     * @param clazz   返回实体
     * @param listener
     * @param <T>
     */
    public <T extends IApiData> void invoke(String api, Map<String, String> params, final Class<T> clazz, final ApiCompleteListener<T> listener) {
        // Carries the "api" key, which the background method reads and then removes before
        // merging.
        Bundle sysParams = buildSysParams(api);
        Bundle apiParams = new Bundle();
        // A null map is allowed here; the request then carries only system parameters and possibly
        // loginId.
        if (params != null) {
            for (String key : params.keySet()) {
                apiParams.putString(key, params.get(key));
            }
        }
        // A loginId supplied by the caller is kept; the account id is only a fallback when logged
        // in.
        if (mAccountManager.checkLogin() && !apiParams.containsKey("loginId")) {
            apiParams.putString("loginId", mAccountManager.getAccount().id);
        }

        // doInBackground runs off the main thread; onPostExecute runs on the main thread, so
        // listener callbacks arrive there.
        new AsyncTask<Bundle, Integer, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Bundle... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                handleResponse(result, clazz, listener);
            }
        }.execute(apiParams, sysParams);
    }
    /**
     * Same flow as invoke, but sends through submitPostData with the Bundles flattened to a string
     * map.
     */
    public <T extends IApiData> void post(String api, Map<String, String> params, final Class<T> clazz, final ApiCompleteListener<T> listener) {

        // Dereferences listener, so a null listener throws before any request is sent.
        Log.i(TAG,listener.toString());
        Bundle sysParams = buildSysParams(api);
        Bundle apiParams = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                apiParams.putString(key, params.get(key));
            }
        }
        if (mAccountManager.checkLogin() && !apiParams.containsKey("loginId")) {
            apiParams.putString("loginId", mAccountManager.getAccount().id);
        }

        new AsyncTask<Bundle, Integer, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Bundle... params) {
                // Progress callbacks are accepted but ignored for plain posts.
                return post(params, new HttpUtils.OnProgressUpdatedListener() {
                    @Override
                    public void onProgressUpdated(String fileKey, int percent) {
                    }
                });
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                handleResponse(result, clazz, listener);
            }
        }.execute(apiParams, sysParams);

    }


    /**
     * 上传
     * @param api
     * @param params
     * @param files
     * @param listener
     */
    public void upload(String api, Map<String, String> params, Map<String, File> files, final ApiUploadListener listener) {

        // As in post, a null listener fails here before anything is sent.
        Log.i(TAG,listener.toString());

        Bundle sysParams = buildSysParams(api);
        Bundle apiParams = new Bundle();

        // Files are stored as Serializable under their form field names and passed as the third
        // Bundle.
        Bundle mulParams = new Bundle();


        // Unlike invoke, params must not be null, since keySet is called on it directly.
        for (String key : params.keySet()) {
            apiParams.putString(key, params.get(key));
        }

        if (mAccountManager.checkLogin() && !apiParams.containsKey("loginId")) {
            apiParams.putString("loginId", mAccountManager.getAccount().id);
        }

        for (String key : files.keySet()) {
            mulParams.putSerializable(key, files.get(key));
        }
        // Progress values are Strings because publishProgress carries the file key and the percent
        // together; onProgressUpdate parses the percent back, e.g. ("avatar", "42") becomes 42.
        new AsyncTask<Bundle, String, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Bundle... params) {
                return upload(params, new HttpUtils.OnProgressUpdatedListener() {
                    @Override
                    public void onProgressUpdated(String fileKey, int percent) {
                        publishProgress(fileKey, "" + percent);
                    }
                });
            }

            @Override
            protected void onProgressUpdate(String... values) {
                listener.onProgressUpdate(api, values[0], Integer.valueOf(values[1]));
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                handleUploadResponse(result, listener);
            }
        }.execute(apiParams, sysParams, mulParams);

    }

    /**
     * 登录接口调用
     * @param username
     * @param password
     * @param listener
     */
    public void login(String username, String password, final ApiLoginListener listener) {
        Bundle sysParams = buildSysParams("app/login.json");
        Bundle apiParams = new Bundle();
        TimeZone tz = TimeZone.getDefault();
        String tzName = tz.getDisplayName(false, TimeZone.SHORT);
        Log.d(TAG + "[login]", "^o^ -- Default timezone -- " + tzName);
        // Raw offset in ms divided by 3600000 gives whole hours with a sign and two digits: UTC+8
        // gives 28800000/3600000 = 8, so "+08"; UTC-5 gives "-05"; +5:30 truncates to "+05".
        // Daylight saving is not included.
        String tzSub = String.format(Locale.US, "%+03d", tz.getRawOffset() / 3600000);
        apiParams.putString("snname", username);
        // The password goes through MD5util.getMD5Str before it is put in the request.
        apiParams.putString("password", MD5util.getMD5Str(password));
        apiParams.putString("timezone", tzSub);

        new AsyncTask<Bundle, Integer, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Bundle... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                handleLoginInfo(result, listener);
            }
        }.execute(apiParams, sysParams);
    }

    /***
     * 向后台服务器请求
     * @param params
     * @return
     */
    private Map<String, Object> request(Bundle... params) {
        // Expects exactly two Bundles, api then system, as passed to execute.
        final Bundle apiParams = params[0];
        final Bundle sysParams = params[1];

        String api = sysParams.getString("api");
        String url = mApiEnv.getApiUrl() + "/" + api;
        // Removing "api" keeps it from being sent as a parameter. The remaining system keys then
        // overwrite caller keys of the same name, e.g. a caller "version".
        sysParams.remove("api");

        for (String key : sysParams.keySet()) {
            apiParams.putString(key, sysParams.getString(key));
        }

        HttpUtils instance = HttpUtils.getInstance();
        Object o;
        try {
            o = instance.openUrl(url, apiParams);
        } catch (IOException e) {
            // The IOException is returned as the result rather than thrown, so onPostExecute can
            // report it through onException.
            o = e;
        }
        // Handlers read exactly these two keys.
        Map<String, Object> map = new HashMap<>();
        map.put("api", api);
        map.put("result", o);
        return map;
    }
    /***
     * 向后台服务器提交
     * @param params
     * @return
     */
    private Map<String, Object> post(Bundle[] params, HttpUtils.OnProgressUpdatedListener listener) {
        final Bundle apiParams = params[0];
        final Bundle sysParams = params[1];

        String api = sysParams.getString("api");
        String url = mApiEnv.getApiUrl() + "/" + api;
        sysParams.remove("api");

        for (String key : sysParams.keySet()) {
            apiParams.putString(key, sysParams.getString(key));
        }

        HttpUtils net = HttpUtils.getInstance();
        // The progress listener is registered on the HttpUtils object before the request starts.
        net.setOnProgressUpdatedListener(listener);
        // submitPostData takes a string map; every value was stored with putString, so getString
        // returns it.
        Map<String, String> paramss = new HashMap<>();
        Set<String> keySet = apiParams.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            paramss.put(key, apiParams.getString(key));
        }

        // No exception is caught here, so result is whatever string comes back; if it is null,
        // handleResponse calls no listener method.
        String result =net.submitPostData(url, paramss);

        Map<String, Object> map = new HashMap<>();
        map.put("api", api);
        map.put("result", result);
        return map;
    }

    /***
     * 上传至后台服务器
     * @param params
     * @param listener
     * @return
     */
    private Map<String, Object> upload(Bundle[] params, HttpUtils.OnProgressUpdatedListener listener) {
        final Bundle apiParams = params[0];
        final Bundle sysParams = params[1];
        // Third Bundle holds the files built in the public upload method.
        final Bundle mulParams = params[2];

        String api = sysParams.getString("api");
        String url = mApiEnv.getApiUrl() + "/" + api;
        sysParams.remove("api");

        for (String key : sysParams.keySet()) {
            apiParams.putString(key, sysParams.getString(key));
        }

        HttpUtils net = HttpUtils.getInstance();
        net.setOnProgressUpdatedListener(listener);
        Object o;
        try {
            o = net.upload(url, apiParams, mulParams);
        } catch (IOException e) {
            o = e;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("api", api);
        map.put("result", o);
        return map;
    }

    /**
     * 获取从服务器返回的数据
     * @param result
     * @param clazz
     * @param listener
     * @param <T>
     */
    private <T extends IApiData> void handleResponse(Map<String, Object> result, Class<T> clazz, ApiCompleteListener<T> listener) {
        // Runs after the request has already completed, so a null listener only fails at delivery
        // time.
        if (listener == null) {
            Log.e(TAG + "[handleResponse]", "*∧* -- api handle_response: listener must not be null.");
            throw new IllegalArgumentException("api handle_response: listener must not be null.");
        }
        String api = (String) result.get("api");
        Object response = result.get("result");
        // A result that is neither an Exception nor a String (e.g. null) reaches no callback.
        if (response instanceof Exception) {
            listener.onException(api, (Exception) response);
        } else if (response instanceof String) {
            try {
                JSONObject json = new JSONObject((String) response);
                // getInt throws JSONException if status is missing or not numeric, and that goes
                // to onException.
                int status = json.getInt("status");
                if (status != 1) {
                    // optInt returns -1 when errorMsg is absent or not numeric; then code becomes
                    // 0 and errorMsg's text is the message. {"status":0,"errorMsg":"bad"} gives
                    // (0,"bad"); {"status":0,"errorMsg":5,"alertMsg":"x"} gives (5,"x").
                    int code = json.optInt("errorMsg", -1);
                    String eMsg = json.optString("alertMsg");
                    // errorMsg 不是数字时，直接取其字符串作为错误消息
                    if (code == -1) {
                        code = 0;
                        eMsg = json.optString("errorMsg");
                    }
                    ApiError err = new ApiError(code, eMsg);
                    listener.onApiError(api, err);
                } else {
                    try {
                        // clazz needs an accessible no-arg constructor. Instantiation failures are
                        // only printed, so the listener gets no callback. A JSONException from
                        // parse reaches onException through the outer catch.
                        T data = clazz.newInstance();
                        ((ApiCompleteListener) listener).onComplete(api, data.parse(json));
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                listener.onException(api, e);
            }
        }
    }

    /***
     * 设置上传消息返回状态
     * @param result
     * @param listener
     */
    private void handleUploadResponse(Map<String, Object> result, ApiUploadListener listener) {
        // Same status and error rules as handleResponse, but success passes the raw JSONObject
        // instead of a parsed type.
        if (listener == null) {
            Log.e(TAG + "[handleResponse]", "*∧* -- api handle_response: listener must not be null.");
            throw new IllegalArgumentException("api handle_response: listener must not be null.");
        }
        String api = (String) result.get("api");
        Object response = result.get("result");
        if (response instanceof Exception) {
            listener.onException(api, (Exception) response);
        } else if (response instanceof String) {
            try {
                JSONObject json = new JSONObject((String) response);
                int status = json.getInt("status");
                if (status != 1) {
                    int code = json.optInt("errorMsg", -1);
                    String eMsg = json.optString("alertMsg");
                    // errorMsg 不是数字时，直接取其字符串作为错误消息
                    if (code == -1) {
                        code = 0;
                        eMsg = json.optString("errorMsg");
                    }
                    ApiError err = new ApiError(code, eMsg);
                    listener.onApiError(api, err);
                } else {
                    // The caller receives the whole response object and extracts fields itself.
                    listener.onComplete(api, json);
                }

            } catch (JSONException e) {
                listener.onException(api, e);
            }
        }
    }

    /***
     * 登录时的返回消息状态
     * @param result
     * @param listener
     */
    private void handleLoginInfo(Map<String, Object> result, ApiLoginListener listener) {
        if (listener == null) {
            Log.e(TAG + "[handleLoginInfo]", "*∧* -- api handle_login_info: listener must not be null.");
            throw new IllegalArgumentException("api handle_login_info: listener must not be null.");
        }
        String api = (String) result.get("api");
        Object response = result.get("result");
        if (response instanceof Exception) {
            listener.onException(api, (Exception) response);
        } else if (response instanceof String) {
            try {
                JSONObject json = new JSONObject((String) response);
                int status = json.getInt("status");
                if (status != 1) {
                    int code = json.optInt("errorMsg", -1);//先尝试按数字读取errorMsg
                    String eMsg = json.optString("alertMsg");
                    if (code == -1) {//errorMsg 不是数字，说明它是字符串
                        code = 0;
                        eMsg = json.optString("errorMsg");//直接获取errorMsg的字符串值
                    }
                    ApiError err = new ApiError(code, eMsg);
                    listener.onApiError(api, err);
                } else {
                    // The account is parsed and saved before onComplete, so the listener already
                    // sees the stored login.
                    Account account = new Account();
                    account.parse(json);
                    // Re-creates the manager if the field was cleared, so saveAccountInfo always
                    // has a target.
                    if (mAccountManager == null) {
                        mAccountManager = AccountManager.getInstance(mContext);
                    }
                    mAccountManager.saveAccountInfo(account);
                    listener.onComplete(api, account);
                }
            } catch (JSONException e) {
                listener.onException(api, e);
            }
        }
    }

    /**
     * 添加系统参数
     * @param api
     * @return
     */
    private Bundle buildSysParams(String api) {
        // The sign is the md5 of "api?token=token", e.g. api "app/login.json" and token "abc" give
        // md5("app/login.json?token=abc"). A null token becomes the text "null" through string
        // concatenation.
        Bundle params = new Bundle();
        String token = mAccountManager.getToken();
        final String sign = api + "?" + "token=" + token;

        params.putString("api", api);
        params.putString("version", ApiUtils.getVersionName(mContext));
        params.putString("uniquecode", ApiUtils.getDeviceID(mContext));
        params.putString("client", "0");
        params.putString("device", ApiUtils.getDeviceModel());
        params.putString("channel", ApiUtils.getChannelID(mContext));

        try {
            params.putString("sign", ApiUtils.md5(sign));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return params;
    }


}
