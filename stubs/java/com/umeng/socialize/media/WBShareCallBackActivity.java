// Stand-in for Umeng share's WBShareCallBackActivity (com.umeng.socialize.media), a share service: the screen that a Weibo app would call back; none does here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
