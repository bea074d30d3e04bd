package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's location SDK (see TencentLocationManager). Only the interval and the GPS
 * switch take effect; this machine can't give the other settings, so they only exist.
 */
public class TencentLocationRequest {
  long interval = 5000;
  boolean allowGps = true;

  public static TencentLocationRequest create() {
    return new TencentLocationRequest();
  }

  public TencentLocationRequest setInterval(long interval) {
    this.interval = interval;
    return this;
  }

  public TencentLocationRequest setAllowGPS(boolean allowGps) {
    this.allowGps = allowGps;
    return this;
  }

  public TencentLocationRequest setLocMode(int locMode) {
    return this;
  }

  public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
    return this;
  }

  public TencentLocationRequest setGpsFirstTimeOut(int timeOut) {
    return this;
  }

  public TencentLocationRequest setRequestLevel(int requestLevel) {
    return this;
  }

  public TencentLocationRequest setIndoorLocationMode(boolean indoor) {
    return this;
  }
}
