/*
 * Turns Tencent location updates into a single fix per request. Updates arrive on a worker thread.
 * There the first gps, beidou or wifi fix with accuracy of at most 50 is chosen, or else the most
 * accurate of five other fixes, and it is posted to a main-thread handler. That handler hands the
 * fix to the listener once, stops updates and quits the worker thread. A delayed timeout message
 * reports an error instead when no fix came first. The requester must set workerThread and
 * callback before updates start.
 */
package location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.ArrayList;

/**
 * location use tencent location
 *
 */
public final class TencentLocationClient implements LocationSource, TencentLocationListener {

  public HandlerThread workerThread;
  /**
   * Runs on the main looper, so the listener is called there. Clearing callback after the first
   * report keeps a later fix or timeout from reporting twice.
   */
  public final Handler resultHandler = new Handler(Looper.getMainLooper()) {
    @Override public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0x22) {
        // Cancels the pending timeout so it cannot fire after a fix was handled.
        removeMessages(0x11);
        locationManager.removeUpdates(null);
        TencentLocation location = (TencentLocation) msg.obj;
        if (location != null) {
          // Delivers only while the listener is set.
          if (callback != null) {
            callback.onLocation("tx_" + location.getProvider(),
                location.getLatitude(), location.getLongitude());
            callback = null;
          }
        }
        workerThread.quit();
      } else if (msg.what == 0x11) { // timeout
        if (callback != null) {
          // -11 means onLocationChanged never recorded an error; -12 carries the last recorded
          // code and message.
          if (errorCode == -1 && TextUtils.isEmpty(errorMessage)) {
            callback.onError("-11", "[TOSBSDK_TX]调用定位服务超时");
          } else {
            callback.onError("-12",
                "[TOSBSDK_TX]错误码:" + errorCode + " 错误码信息:" + errorMessage);
          }
          callback = null;
        }
        locationManager.removeUpdates(null);
        workerThread.quit();
      }
    }
  };

  public final ArrayList<TencentLocation> pendingLocations = new ArrayList<>();
  public final TencentLocationManager locationManager;

  public int errorCode = -1;
  public String errorMessage = null;
  public LocationSource.Listener callback = null;

  public TencentLocationClient(final Context context) {
    TencentLocationManager.setUserAgreePrivacy(true);
    try {
      locationManager = TencentLocationManager.getInstance(context.getApplicationContext());
      locationManager.setMockEnable(false);
      locationManager.setCoordinateType(1);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public final void onLocationChanged(TencentLocation location, int errorCode, String errorMessage) {
    // A null location returns before the error code is checked, so its error is not recorded for
    // the timeout message.
    if (location == null) return;
    if (errorCode == 0) {
      if (("gps".equals(location.getProvider())
              || "beidou".equals(location.getProvider())
              || "wifi".equals(location.getProvider()))
              && location.getAccuracy() <= 50) {
        Message msg = Message.obtain();
        msg.what = 0x22;
        msg.obj = location;
        resultHandler.sendMessage(msg);
        pendingLocations.clear();
      } else {
        pendingLocations.add(location);
      }
      // after five less precise fixes, deliver the most accurate one
      if (pendingLocations.size() >= 5) {
        Message msg = Message.obtain();
        msg.what = 0x22;
        TencentLocation minAccLoc = pendingLocations.get(0);
        for (TencentLocation tencentLocation : pendingLocations) {
          if (tencentLocation.getAccuracy() < minAccLoc.getAccuracy()) {
            minAccLoc = tencentLocation;
          }
        }
        msg.obj = minAccLoc;
        resultHandler.sendMessage(msg);
        pendingLocations.clear();
      }
    } else {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }
  }

  @Override
  public final void onStatusUpdate(String name, int status, String description) {
  }
}
