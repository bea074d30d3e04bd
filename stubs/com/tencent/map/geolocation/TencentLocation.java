package com.tencent.map.geolocation;

import android.location.Location;

/**
 * Stand-in for Tencent's location SDK (see TencentLocationManager): a fix taken from Android.
 */
public class TencentLocation {
  private final Location location;

  TencentLocation(Location location) {
    this.location = location;
  }

  public String getProvider() {
    return location.getProvider();
  }

  public double getLatitude() {
    return location.getLatitude();
  }

  public double getLongitude() {
    return location.getLongitude();
  }

  public float getAccuracy() {
    return location.getAccuracy();
  }
}
