package com.prirovio.partner;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享的回调activity
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
