package com.obdefen.api;

/**
 * 服务器端的错误信息
 */
public class ApiError {

    private int errCode;
    private String errMsg;

    /**
     * Instantiates a new api error.
     *
     * @param code
     *            the code
     * @param msg
     *            the msg
     */
    ApiError(int code, String msg) {
        this.errCode = code;
        this.errMsg = msg;
    }

    /**
     * 获取错误码.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errCode;
    }

    /**
     * 获取错误消息
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errMsg;
    }

}
