/*
 * Declares the listener through which a location fix or failure is reported.
 */
package location;

public interface LocationSource {
  interface Listener {
    void onLocation(String provider, double latitude, double longitude);

    void onError(String code, String error);
  }
}
