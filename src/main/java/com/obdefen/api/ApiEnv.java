package com.obdefen.api;

/***
 * 请求后台url
 */
public enum ApiEnv {

    PRODUCTION("http://www.app.example"),
    TEST("http://203.0.113.10:8088"),//云端测试
    DEV("http://192.168.0.109:8080"); //本地调试

    private String mApiUrl;

    private ApiEnv(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public String getApiUrl() {
        // The setting "api.url" points the app at another backend (a local one); this URL is the default.
        return System.getProperty("api.url", mApiUrl);
    }

}
