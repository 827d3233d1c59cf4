// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean), a sign-in service: the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
