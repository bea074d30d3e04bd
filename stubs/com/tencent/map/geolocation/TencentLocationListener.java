package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's location SDK (see TencentLocationManager). Error code 0 is a fix.
 */
public interface TencentLocationListener {
  void onLocationChanged(TencentLocation location, int errorCode, String errorMessage);

  void onStatusUpdate(String name, int status, String description);
}
