/*
 * Static holders: init sets the application, and deviceId stays null until cached, which the tests
 * reset.
 */
package device;

import android.app.Application;

/**
 * Keeps the application and the device id that ApiRequest caches.
 */
public class DeviceInfo {
  public static Application application;
  public static String deviceId;

  public static void init(Application app) {
    application = app;
  }
}
