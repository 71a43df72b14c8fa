/*
 * Serves one-shot location requests through a single Baidu LocationClient owned by a background
 * HandlerThread. requestLocation queues a callback and posts start and request messages. The
 * client's result reaches LocationReceiver, which posts MSG_DISPATCH back to the same thread.
 * There every queued callback is called once with the location, or null on failure, and the queue
 * is emptied. After each dispatch a stop is scheduled five minutes later, and each new result
 * cancels the pending stop first, so the client keeps running while results keep arriving. The
 * pending list is shared between caller threads and the handler thread under the handler's lock.
 */
package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralvevan.android.hzb.Hzb;

import java.util.ArrayList;
import java.util.List;

/**
 * Location Helper
 *
 */
public class BaiduLocationManager {

  /**
   * Handler message codes: start client, stop client, dispatch result, issue request.
   */
  public static final int MSG_START = 1;
  public static final int MSG_STOP = 2;
  public static final int MSG_DISPATCH = 3;
  public static final int MSG_REQUEST = 4;

  private static BaiduLocationManager instance;

  /**
   * Gets an instance.
   */
  public static synchronized BaiduLocationManager getInstance() {
    // Created lazily on first call; synchronized so concurrent first calls build only one handler
    // thread and client.
    if (instance == null) {
      instance = new BaiduLocationManager(Hzb.getContext());
    }
    return instance;
  }

  private LocationHandler handler;
  private Looper looper;

  private BaiduLocationManager(Context context) {
    // The thread is started here and its looper kept; nothing in this class quits it, so it lives
    // as long as the singleton.
    HandlerThread thread = new HandlerThread("bd-loc-mgr-thread", Process.THREAD_PRIORITY_DEFAULT);
    thread.start();
    looper = thread.getLooper();
    // The receiver is built before handler is assigned, but it reads handler only when a location
    // arrives, which needs a request made through this finished instance.
    handler = new LocationHandler(context, looper, new LocationReceiver());
  }

  /**
   * Get location information
   *
   * @param callback Location callback
   * @return Request id
   */
  public long requestLocation(@android.support.annotation.NonNull LocationCallback callback) {
    // The request id is the current time in millis, also passed back to the callback as startTime;
    // two calls within the same millisecond get the same id.
    long timestamp = System.currentTimeMillis();
    handler.newRequest(new LocationRequest(timestamp, callback));
    return timestamp;
  }

  /**
   * Cancels a location request.
   *
   * @param requestId The request id returned by {@link #requestLocation(LocationCallback)}
   */
  public void cancelRequest(long requestId) {
  }

  private class LocationRequest {
    final long startTime;
    final LocationCallback callback;

    public LocationRequest(long startTime, LocationCallback callback) {
      this.startTime = startTime;
      this.callback = callback;
    }
  }

  private static class LocationHandler extends Handler {
    /**
     * 5 * 60 * 1000 = 300000 ms between a dispatch and the client stop.
     */
    private static final long DELAY_MS = 5 * 60 * 1000;

    private final LocationClient client;
    /**
     * Read and written only inside handleMessage, so only on the handler thread.
     */
    private boolean requesting = false;
    private List<LocationRequest> pendingRequests = new ArrayList<>();

    public LocationHandler(Context context, Looper looper, BDLocationListener listener) {
      super(looper);

      LocationClientOption option = new LocationClientOption();
      option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置省电模式
      option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
      option.setAddrType("all");
      option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
      option.setOpenGps(false);// 可选，默认false,设置是否使用gps
      option.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果

      client = new LocationClient(context, option);
      client.registerLocationListener(listener);
    }

    /**
     * Runs on the caller's thread; synchronized with dispatchResult so adding to the list cannot
     * overlap the iteration on the handler thread.
     */
    public synchronized void newRequest(LocationRequest request) {
      pendingRequests.add(request);
      start();
    }

    public synchronized void dispatchResult(BDLocation location) {
      // Runs on the handler thread while holding the handler's lock; each callback gets its own
      // request time and the shared location, which is null when the result was a failure.
      for (LocationRequest request : pendingRequests) {
        if (request != null && request.callback != null) {
          request.callback.onComplete(request.startTime, location);
        }
      }
      pendingRequests.clear();
    }

    public void start() {
      // Checked on the caller's thread, so MSG_START can be posted more than once before the
      // client starts; the MSG_START case checks isStarted again before starting. MSG_REQUEST is
      // always posted.
      if (!client.isStarted()) {
        sendEmptyMessage(MSG_START);
      }
      sendEmptyMessage(MSG_REQUEST);
    }

    @Override
    public void handleMessage(Message msg) {
      com.c.a.g.d.d("HANDLINGMESSAGE: " + msg.what);
      switch (msg.what) {
        case MSG_START:
          if (!client.isStarted()) {
            client.start();
          }
          break;
        case MSG_STOP:
          if (client.isStarted()) {
            client.stop();
          }
          break;
        case MSG_DISPATCH:
          // Dispatch
          requesting = false;
          // Clearing requesting first lets the next MSG_REQUEST call the client again.
          dispatchResult((BDLocation) msg.obj);
          // Stop the client after 5 minutes
          sendEmptyMessageDelayed(MSG_STOP, DELAY_MS);
          break;
        case MSG_REQUEST:
          // Start request
          if (!requesting) {
            int errCode = client.requestLocation();
            if (errCode == 1) {
              // Client not started yet, start it
              removeMessages(MSG_REQUEST);
              // Queued requests are dropped; a start is scheduled and the request reissued after it.
              sendEmptyMessageDelayed(MSG_START, 500);
              sendEmptyMessageDelayed(MSG_REQUEST, 500);
            } else if (errCode == 2) {
              com.c.a.g.d.e("Listeners not registered");
              if (Hzb.DEBUG) {
                // In debug builds this exception escapes handleMessage on the handler thread.
                throw new RuntimeException("Location listener is not registered!");
              }
            } else if (errCode == 6) {
              // Retry after 1 second
              removeMessages(MSG_REQUEST);
              // The removeMessages call above drops queued request messages, so one retry runs
              // 1000 ms later in their place.
              sendEmptyMessageDelayed(MSG_REQUEST, 1000);
            } else {
              // Stays true until a result arrives as MSG_DISPATCH, blocking duplicate requests.
              requesting = true;
            }
          }
          break;
      }
    }
  }

  private class LocationReceiver implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation patialData) {
      // A null result posts nothing, so requesting stays true and queued callbacks wait for the
      // next result.
      if (null != patialData) {
        int type = patialData.getLocType();
        // Only codes 61, 65, 66, 68 and 161 set success; every other code, unknown ones included,
        // dispatches a null location.
        boolean success = false;
        //    值类型       说明
        //    63           网络异常，没有成功向服务器发起请求，请确认当前测试手机网络是否通畅
        //    62           无法获取有效定位依据，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位
        if (type >= 502) {// KEY error
          com.c.a.g.d.d("[BDLoc] KEY error : " + type);
        } else if (type >= 162 && type <= 167) {// Server failed
          com.c.a.g.d.d("[BDLoc] Server failed: " + type);
        } else if (type == 67) {
          com.c.a.g.d.d("[BDLoc] Offline location failed!");
        } else if (type == 63 ||
                type == 62) {// exception occured
          com.c.a.g.d.d("[BDLoc] Exception occurred: (network-63, criteria-62): " + type);
        } else if (type == 66) {
          success = true;
          com.c.a.g.d.d("[BDLoc] Success(offline)");
        } else if (type == 68) {
          success = true;
          com.c.a.g.d.d("[BDLoc] Success(offline after network failure)");
        } else if (type == 65) {
          success = true;
          com.c.a.g.d.d("[BDLoc] Success(from cache)");
        } else if (type == 161) {
          success = true;
          com.c.a.g.d.d("[BDLoc] Success(Network)");
        } else if (type == 61) {
          success = true;
          com.c.a.g.d.d("[BDLoc] Success(GPS)");
        } else {
          com.c.a.g.d.d("[BDLoc] Unknown type " + type);
        }
        BDLocation location = null;
        if (success) {
          location = patialData;
        }
        // Removing a pending MSG_STOP keeps the client running; MSG_DISPATCH then schedules a
        // fresh stop five minutes out.
        handler.removeMessages(MSG_STOP);
        // Posted rather than handled here, so callbacks and the requesting flag are touched only
        // on the handler thread.
        handler.sendMessage(handler.obtainMessage(MSG_DISPATCH, location));
      }
    }
  }

  /**
   * Location callback
   */
  public interface LocationCallback {

    /**
     * On complete
     *
     * @param startTime Request time (in millis)
     * @param location  Baidu location
     */
    void onComplete(long startTime, BDLocation location);

  }
}
