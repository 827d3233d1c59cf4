package com.obdefen.api;

/**
 * 服务器端错误监听.
 */
public interface ApiInvokeListener {

    /**
     * 表示发生异常.
     *
     * @param api the api
     * @param e   the e
     */
    public void onException(String api, Exception e);

    /**
     * 表示发生API错误.
     *
     * @param api the api
     * @param err the err
     */
    public void onApiError(String api, ApiError err);

    /**
     * 请求取消的监听.
     */
    public interface OnCancelListener {

        /**
         * On cancel.
         * @param api the api
         */
        public void onCancel(String api);
    }
}
