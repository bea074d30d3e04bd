package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent's location SDK, whose served versions lack members that the SDK calls. It
 * hands on to Android's LocationManager: fixes come from the GPS and network providers, with
 * Android's provider name and accuracy, and a provider that is switched off is reported as error 2.
 */
public class TencentLocationManager {
  private static final int ERROR_PROVIDER_DISABLED = 2;

  private static TencentLocationManager instance;

  private final Context context;
  private final LocationManager locationManager;
  private final Map<TencentLocationListener, List<LocationListener>> registrations = new HashMap<>();
  private boolean mockEnable;

  private TencentLocationManager(Context context) {
    this.context = context;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public static synchronized TencentLocationManager getInstance(Context context) {
    if (instance == null || instance.context != context) {
      instance = new TencentLocationManager(context);
    }
    return instance;
  }

  /** Nothing leaves the device here, so the agreement has no effect. */
  public static void setUserAgreePrivacy(boolean agree) {
  }

  /** Mock fixes are dropped unless this is enabled. */
  public void setMockEnable(boolean mockEnable) {
    this.mockEnable = mockEnable;
  }

  /** Android gives WGS84 only, so the coordinate type has no effect. */
  public void setCoordinateType(int coordinateType) {
  }

  /**
   * Tencent's SDK reports device status changes such as gps, wifi and cell through onStatusUpdate,
   * but this stub never calls it, and a disabled provider arrives only as error 2 through
   * onLocationChanged.
   */
  public void requestLocationUpdates(TencentLocationRequest request,
      final TencentLocationListener listener, Looper looper) {
    List<LocationListener> androidListeners = new ArrayList<>();
    List<String> providers = new ArrayList<>();
    if (request.allowGps) {
      providers.add(LocationManager.GPS_PROVIDER);
    }
    providers.add(LocationManager.NETWORK_PROVIDER);
    for (String provider : providers) {
      LocationListener androidListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
          if (mockEnable || !location.isMock()) {
            listener.onLocationChanged(new TencentLocation(location), 0, "OK");
          }
        }

        @Override public void onProviderDisabled(String provider) {
          listener.onLocationChanged(new TencentLocation(new Location(provider)),
              ERROR_PROVIDER_DISABLED, provider + " provider is disabled");
        }
      };
      locationManager.requestLocationUpdates(provider, request.interval, 0, androidListener, looper);
      androidListeners.add(androidListener);
    }
    registrations.put(listener, androidListeners);
  }

  /** Removes the listener's updates, or all of them for null. */
  public void removeUpdates(TencentLocationListener listener) {
    for (TencentLocationListener registered : new ArrayList<>(registrations.keySet())) {
      if (listener == null || listener == registered) {
        for (LocationListener androidListener : registrations.remove(registered)) {
          locationManager.removeUpdates(androidListener);
        }
      }
    }
  }
}
