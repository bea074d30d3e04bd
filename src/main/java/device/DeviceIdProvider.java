/*
 * Reads ANDROID_ID through the application stored by DeviceInfo.init, so init must run first or
 * this throws NullPointerException.
 */
package device;

import android.provider.Settings;

public class DeviceIdProvider {
  /**
   * Android's ANDROID_ID, null or empty on a device that has none.
   */
  public static String provide() {
    return Settings.Secure.getString(DeviceInfo.application.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }
}
