// Stand-in for Umeng share's Config (com.umeng.socialize), a sign-in service: its debug switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
