// Stand-in for the chat SDK's callback (com.easemob.EMCallBack, 2.x API as this app calls it).
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
