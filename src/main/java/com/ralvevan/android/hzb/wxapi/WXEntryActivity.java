/*
 * Empty subclass of WXCallbackActivity, so all of its behavior comes from that base class.
 */
package com.ralvevan.android.hzb.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
