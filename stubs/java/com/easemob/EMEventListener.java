// Stand-in for the chat SDK's event listener (com.easemob.EMEventListener, 2.x API).
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
