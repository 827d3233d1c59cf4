// Stand-in for the chat SDK's call listener (com.easemob.chat.EMCallStateChangeListener, 2.x API).
package com.easemob.chat;

public interface EMCallStateChangeListener {
    /** DISCONNNECTED (so spelt by the SDK) always comes with an error, ERROR_NONE for a plain hang-up. */
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED}

    enum CallError {ERROR_NONE, REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE}

    void onCallStateChanged(CallState callState, CallError error);
}
