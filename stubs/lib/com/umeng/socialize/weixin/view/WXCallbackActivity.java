package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for WXCallbackActivity of the UMeng social SDK (com.umeng.socialize), the WeChat
 * callback screen: a plain activity.
 */
public class WXCallbackActivity extends Activity {
}
