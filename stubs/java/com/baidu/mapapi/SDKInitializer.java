// Stand-in for Baidu map's SDKInitializer (com.baidu.mapapi): the location stand-in needs no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
