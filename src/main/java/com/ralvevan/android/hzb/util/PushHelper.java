package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ralvevan.android.hzb.Hzb;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses push messages and broadcasts them inside the application.
 *
 */
public class PushHelper {

  /**
   * Receivers must register with these exact strings, which are derived from the package name.
   */
  public static final String ACTION_PUSH = Hzb.PACKAGE_NAME + ".util.PushHelper"
          + ".ACTION_PUSH";
  public static final String EXTRA_PUSH = Hzb.PACKAGE_NAME + ".util.PushHelper" +
          ".EXTRA_PUSH";


  /**
   * PushDispatcher can dispatch all push messages to related module.
   */
  public static class PushDispatcher {

    public static void handlePush(Context context, String msg) {
      try {
        // Got push message, try update ChatBadge
        JSONObject object = new JSONObject(msg);
        PushMessage pushMessage = PushMessage.fromJSON(object);
        Intent intent = new Intent(ACTION_PUSH);
        intent.putExtra(EXTRA_PUSH, pushMessage);
        // Ordered broadcast, kept inside this app: its receivers run by priority and may abort it.
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
        // The badge refreshes only after a successful parse; malformed JSON or Base64 is logged and
        // dropped.
        ChatBadgeManager.getInstance().doUpdate();
      } catch (JSONException | IllegalArgumentException e) {
        com.c.a.g.d.w("Parse push failed: " + msg);
      }
    }
  }

  /**
   * Serializable so it can travel as an intent extra.
   */
  public static class PushMessage implements Serializable {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public int type;
    public String content;
    public long offset;
    public int range;
    public double distance;

    public static PushMessage fromJSON(JSONObject json) {
      PushMessage push = new PushMessage();
      push.type = json.optInt("t");
      push.content = json.optString("pt");
      try {
        // Decoded bytes become a String in the platform default charset. An invalid Base64 payload
        // raises IllegalArgumentException, which handlePush catches.
        push.content = new String(Base64.decode(push.content.getBytes("utf-8"), Base64.DEFAULT));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // Missing "o" and "r" read as 0, while a missing "m" reads as NaN.
      push.offset = json.optLong("o");
      push.range = json.optInt("r");
      push.distance = json.optDouble("m");
      return push;
    }

    @Override
    public String toString() {
      // range and distance are omitted from this output.
      return "{t:" + type + ","
              + "pt:" + content + "," +
              "o:" + offset + "}";
    }
  }
}
