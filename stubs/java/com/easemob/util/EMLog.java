// Stand-in for the chat SDK's log (com.easemob.util.EMLog, 2.x API).
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static boolean debugMode = true;

    public static void d(String tag, String msg) {
        if (debugMode) Log.d(tag, msg);
    }
}
