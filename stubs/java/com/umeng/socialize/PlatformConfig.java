// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), a sign-in service: the app keys, which the stand-in needs not.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
