/*
 * Robolectric tests drive TOSBOpenApi's config, start and stop against a local PlatformServer,
 * then check both the callback's result and what the server recorded. Each result is stored as
 * "isSuccess code main|other message", so a prefix like "true 0 main" checks the outcome and the
 * thread together. setUp points the SDK at the server through the tosb.api property, clears the
 * cached device ID and sets ANDROID_ID. Nothing is uploaded until a location fix arrives, and
 * fixAndAwaitResult supplies one.
 */
package com.sellerio.tosb.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.sellerio.tosb.sdk.impl.NativeLib;
import com.sellerio.tosb.sdk.impl.StateType;

import device.DeviceInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Start and stop as an app calls them, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TOSBOpenApiTest {
  /**
   * The callback fills this list and fixAndAwaitResult drains it, one entry per result.
   */
  private final List<String> results = new ArrayList<>();
  private final TOSBOpenApiCallBack callback = new TOSBOpenApiCallBack() {
    @Override public void onResult(boolean isSuccess, String code, String message) {
      boolean onMain = Looper.myLooper() == Looper.getMainLooper();
      // For example, a successful upload records "true 0 main accepted".
      results.add(isSuccess + " " + code + (onMain ? " main" : " other") + " " + message);
    }
  };
  private Application app;
  private PlatformServer server;

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Only app-1 with secret-1 is known, so another app ID gets 1001 and a wrong secret gets 1002.
    server = new PlatformServer(Map.of("app-1", "secret-1"));
    System.setProperty("tosb.api", server.address());
    // Clearing the cache makes the SDK read ANDROID_ID again, and the next line sets it to
    // device-42, which the device-id header must carry.
    DeviceInfo.deviceId = null;
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
  }

  @After public void tearDown() {
    server.stop();
    System.clearProperty("tosb.api");
  }

  /** Feeds one precise GPS fix and waits for the callback's result. */
  private String fixAndAwaitResult() throws InterruptedException {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(31.2304);
    fix.setLongitude(121.4737);
    fix.setAccuracy(10);
    shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
    // Polls up to 1000 times 10 ms, about ten seconds. Each round runs the queued main-looper work
    // where the callback is posted, and the sleep lets the server's own threads progress.
    for (int i = 0; i < 1000 && results.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // If no result came in time, remove(0) throws IndexOutOfBoundsException and the test fails.
    return results.remove(0);
  }

  @Test public void startLongFormUploadsTheTripAndItsFix() throws Exception {
    TOSBOpenApi.config("app-1", "secret-1", "release");
    TOSBOpenApi.start(app, "open-1", "trip-1", StateType.UNKNOWN, "Gate A", "Hall B", callback);

    assertTrue(fixAndAwaitResult().startsWith("true 0 main"));
    assertEquals(1, server.notifications.size());
    PlatformServer.Notification sent = server.notifications.get(0);
    // environment comes from the token, endpoint from the path, and deviceId from the header.
    assertEquals("release start device-42",
        sent.environment + " " + sent.endpoint + " " + sent.deviceId);
    JSONObject body = new JSONObject(sent.body);
    // Formatting with the SDK's own pattern keeps the comparison independent of how many digits
    // the pattern has.
    DecimalFormat pattern = new DecimalFormat(NativeLib.d8());
    // The stub manager reports Android's "gps", so "tx_gps" shows the prefix that the SDK adds.
    assertEquals("open-1 trip-1 0 Gate A Hall B tx_gps", body.getString("accountId") + " "
        + body.getString("accountToken") + " " + body.getInt("state") + " "
        + body.getString("extraInfo") + " " + body.getString("remark") + " "
        + body.getString("provider"));
    assertEquals(pattern.format(31.2304), body.getString("latitude"));
    assertEquals(pattern.format(121.4737), body.getString("longitude"));
  }

  @Test public void stopShortFormUploadsToTheTestEnvironment() throws Exception {
    TOSBOpenApi.config("app-1", "secret-1", "release");
    // Called after config, this switches the token's environment to test, so the later call wins.
    TOSBOpenApi.configEnvironment("test");
    TOSBOpenApi.stop(app, "open-1", "trip-1", callback);

    assertTrue(fixAndAwaitResult().startsWith("true 0 main"));
    PlatformServer.Notification sent = server.notifications.get(0);
    assertEquals("test stop", sent.environment + " " + sent.endpoint);
    JSONObject body = new JSONObject(sent.body);
    // The short form sends UNKNOWN's state and empty positions.
    assertEquals(StateType.UNKNOWN.getRealState(), body.getInt("state"));
    assertEquals("", body.getString("extraInfo") + body.getString("remark"));
  }

  @Test public void mistakesAndFailuresReachTheCallbackAsFailures() throws Exception {
    TOSBOpenApi.config("app-1", "secret-1", "release");
    // Same app and a wrong secret: the server's HMAC differs, so it answers 1002.
    TOSBOpenApi.configAppIdAndSecurity("app-1", "wrong");
    TOSBOpenApi.start(app, "open-1", "trip-1", callback);
    assertTrue(fixAndAwaitResult().startsWith("false 1002 main"));

    TOSBOpenApi.configAppIdAndSecurity("app-1", null);
    TOSBOpenApi.start(app, "open-1", "trip-1", callback);
    assertTrue(fixAndAwaitResult().startsWith("false -1 main"));

    TOSBOpenApi.configAppIdAndSecurity("app-1", "secret-1");
    // An extra segment gives the path /unknown/token/start, which splits into four parts, so the
    // server answers 404 and the SDK reports -3.
    System.setProperty("tosb.api", server.address() + "unknown/");
    TOSBOpenApi.start(app, "open-1", "trip-1", callback);
    assertTrue(fixAndAwaitResult().startsWith("false -3 main"));
    // The 1002 and the 404 both return before notifications.add, so the list stays empty.
    assertEquals(0, server.notifications.size());

    System.setProperty("tosb.api", server.address());
    // With the server stopped the connection fails, which comes back as -2.
    server.stop();
    TOSBOpenApi.start(app, "open-1", "trip-1", callback);
    assertTrue(fixAndAwaitResult().startsWith("false -2 main"));
  }
}
