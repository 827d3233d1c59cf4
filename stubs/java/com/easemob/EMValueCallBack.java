// Stand-in for the chat SDK's value callback (com.easemob.EMValueCallBack, 2.x API).
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
