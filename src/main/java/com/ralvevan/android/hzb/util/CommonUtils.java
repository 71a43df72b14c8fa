/*
 * Small shared helpers: a Calendar built from epoch millis, the great-circle distance in metres
 * between two longitude/latitude points and its display text, a parameter cipher that stores its
 * random key inside the output, and a network-failure toast.
 */
package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.widget.Toast;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;

import java.util.Calendar;

/**
 * Common Utils
 */
public class CommonUtils {

    /**
     * Read from string resources when the class is first loaded, so Hzb.getContext() must already
     * be available then.
     */
    public static final String COMMA = Hzb.getContext().getString(R.string.common_comma);
    public static final String SPLITTER = Hzb.getContext().getString(R.string.common_splitter);
    /**
     * Radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

  /**
   * Creates a calendar by millis
   */
  public static @android.support.annotation.NonNull Calendar createCalendarByMillis(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  private static double rad(double d) {
    return d * Math.PI / 180.0;
  }

  /**
   * 计算两点间的距离（米）
   */
  public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
    double radLat1 = rad(latitude1);
    double radLat2 = rad(latitude2);
    double a = radLat1 - radLat2;
    double b = rad(longitude1) - rad(longitude2);
    // Haversine formula: s is the central angle in radians between the two points, later scaled by
    // the radius.
    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
            Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
    s = s * EARTH_RADIUS;
    // Rounds to four decimal places, e.g. 1234.567891 m becomes 12345678.91, rounds to 12345679,
    // then 1234.5679.
    s = Math.round(s * 10000) / 10000.0;
    return s;
  }

  /**
   * Format distance string
   */
  public static final String formatDistance(double distance) {
    if (distance < 1000) {
      // The int cast truncates, so 999.9 gives "999m"; from 1000 up it switches to kilometres,
      // e.g. 1500 gives "1.50km".
      return String.format("%dm", (int) distance);
    } else {
      return String.format("%.02fkm", (distance / 1000));
    }
  }

  /**
   * Ciphers a parameter with a random key which is embedded into the result
   */
  public static final String cipherParam(String param) {
    String source = "0123456789abcdefghijklmnopqrstuvwxyz";
    int sourceLength = source.length();
    StringBuffer buf = new StringBuffer();
    // Builds an 8-character key from the 36 digits and lowercase letters; Math.random() is below
    // 1, so index stays within 0..35.
    for (int i = 0; i < 8; i++) {
      int index = (int) (Math.random() * sourceLength);
      if (index == sourceLength) {
        index = sourceLength - 1;
      }
      buf.append(source.charAt(index));
    }
    StringBuffer result = new StringBuffer();
    // The layout is key[0..4], then the encoded text, then key[4..8]; e.g. key "ab12cd34" wraps
    // the cipher as "ab12"…"cd34", and decipherParam rebuilds the key from these two ends.
    result.append(buf.substring(0, 4)).append(StringCipher.encode(buf.toString(), param))
            .append(buf.substring(4, 8));
    return result.toString();
  }

  /**
   * Deciphers a string produced by {@link #cipherParam(String)}
   */
  public static final String decipherParam(String encoded) {
    // Input shorter than the 8 key characters yields "" without decoding.
    if (encoded.length() < 8) return "";
    String first = encoded.substring(0, 4);
    String last = encoded.substring(encoded.length() - 4);
    String cipher = encoded.substring(4, encoded.length() - 4);
    return StringCipher.decode(first + last, cipher);
  }

  /**
   * Tells the user a request to the server failed
   */
  public static void showToastHttpFailed(Context context) {
    Toast.makeText(context, R.string.common_network_failed_message, Toast.LENGTH_SHORT).show();
  }

}
