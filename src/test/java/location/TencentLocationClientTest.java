/*
 * Tests TencentLocationClient through StartRequest.requestLocation, with Robolectric's
 * ShadowLocationManager feeding fixes and switching providers. setUp enables the network provider,
 * builds a start request whose callback records "code message", and starts location on a fresh
 * client. The tests drive the client's worker looper and the main looper by hand to control when
 * batches and timeouts run.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sellerio.tosb.sdk.TOSBOpenApiCallBack;
import com.sellerio.tosb.sdk.impl.NativeLib;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import network.StartRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The client's rules, run through requestLocation as start runs it. */
@RunWith(RobolectricTestRunner.class)
public class TencentLocationClientTest {
  private final List<String> results = new ArrayList<>();
  private ShadowLocationManager locations;
  private TencentLocationClient client;
  private StartRequest request;

  @Before public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    locations = shadowOf(app.getSystemService(LocationManager.class));
    // Enabled here so that the second test can switch it off and trigger the provider-disabled
    // error.
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    request = new StartRequest(app, "open-1", "trip-1", 0, "", "", new TOSBOpenApiCallBack() {
      @Override public void onResult(boolean isSuccess, String code, String message) {
        results.add(code + " " + message);
      }
    });
    client = new TencentLocationClient(app);
    request.requestLocation(client);
  }

  /** The i-th fix, at latitude i, two seconds after the one before it. */
  private void feed(String provider, int i, float accuracy) {
    Location fix = new Location(provider);
    fix.setLatitude(i);
    fix.setLongitude(i + 100);
    fix.setAccuracy(accuracy);
    fix.setElapsedRealtimeNanos(i * 2_000_000_000L);
    locations.simulateLocation(fix);
  }

  @Test public void impreciseFixesDeliverTheMostAccurateOnce() {
    // Fixes 0 to 4 have accuracies 120, 80, 300, 80 and 95. The best is 80, first reached at fix 1
    // and tied at fix 3, and fix 1 is expected, so the earlier fix wins a tie. Fixes 5 to 9 would
    // give fix 6 at 60, but that batch is not delivered.
    float[] accuracies = {120, 80, 300, 80, 95, 130, 60, 70, 90, 75};
    for (int i = 0; i < accuracies.length; i++) {
      // Only fix 1 comes from GPS, so the provider shows which fix was chosen.
      feed(i == 1 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, i, accuracies[i]);
    }
    // Both batches of five reach the main looper before it runs; only the first is delivered.
    shadowOf(client.workerThread.getLooper()).idle();
    shadowOf(Looper.getMainLooper()).idle();

    DecimalFormat pattern = new DecimalFormat(NativeLib.d8());
    // Latitude 1 and longitude 101 identify fix 1.
    assertEquals("tx_gps " + pattern.format(1) + " " + pattern.format(101),
        request.provider + " " + request.latitude + " " + request.longitude);
  }

  @Test public void timeoutReportsMinus11OrTheErrorSeenBeforeIt() {
    // No fix arrives within two minutes, so the client reports -11.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    assertEquals(1, results.size());
    assertTrue(results.get(0).startsWith("-11 "));

    results.clear();
    client = new TencentLocationClient(RuntimeEnvironment.getApplication());
    request.requestLocation(client);
    // Switched off after the request, so the stub reports error 2 to the client's listener.
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    // Runs the worker looper so that the client sees the error before the timeout.
    shadowOf(client.workerThread.getLooper()).idle();
    // At 119 s nothing is reported. At 120 s the timeout fires and reports the error seen earlier
    // as -12 with its message, not -11, so an error alone waits for the timeout.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
    assertEquals(0, results.size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("[-12 [TOSBSDK_TX]错误码:2 错误码信息:network provider is disabled]",
        results.toString());
  }
}
