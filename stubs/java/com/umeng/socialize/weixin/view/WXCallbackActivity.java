// Stand-in for Umeng share's WXCallbackActivity (com.umeng.socialize.weixin.view), a sign-in service: the screen that a WeChat app would call back; none does here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
