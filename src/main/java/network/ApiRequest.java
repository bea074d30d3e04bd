/*
 * Sends one trip notification: a location is fetched first, then JSON is posted to a server and
 * the outcome reported through TOSBOpenApiCallBack. requestLocation arms a TencentLocationClient
 * with a listener. When a fix arrives, its provider and formatted coordinates are stored and the
 * request submits itself to a shared pool. run asks TaskAdapter for the body, builds the URL from
 * AppConfig's signature passed through NativeLib.b64 plus the subclass endpoint, and lets
 * ResponseHandler take the reply. provider, latitude and longitude stay null until a fix arrives,
 * so run depends on requestLocation delivering first.
 */
package network;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import config.AppConfig;

import device.DeviceIdProvider;
import device.DeviceInfo;

import com.sellerio.tosb.sdk.TOSBOpenApiCallBack;
import com.sellerio.tosb.sdk.impl.NativeLib;
import com.tencent.map.geolocation.TencentLocationRequest;

import location.LocationSource;
import location.TencentLocationClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ApiRequest implements Runnable {
  public interface ResponseCallback {
    void onSuccess(String responseBody);
    void onFailure(String code, String error);
  }

  public static final ThreadFactory threadFactory = new ThreadFactory() {
    @Override public final Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      thread.setName("TOSB:Task@" + thread.getId());
      return thread;
    }
  };

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Shared by every request, so at most two uploads run at once and further ones queue.
   */
  public static final ExecutorService executor = Executors.newFixedThreadPool(2, threadFactory);

  public final String accountId;
  public final String transToken;
  public final int state;
  public final String routeStartPosition;
  public final String routeEndPosition;
  public final TOSBOpenApiCallBack callback;
  public String provider;
  public String latitude;
  public String longitude;

  public ApiRequest(Context context, String accountId, String transToken, int state,
                    String routeStartPosition, String routeEndPosition,
                    TOSBOpenApiCallBack callback) {
    // Casts the application context to Application; any other type throws ClassCastException here.
    DeviceInfo.init((Application) context.getApplicationContext());
    this.accountId = accountId;
    this.transToken = transToken;
    this.state = state;
    // Null start and end positions are stored as empty strings.
    this.routeStartPosition = routeStartPosition == null ? "" : routeStartPosition;
    this.routeEndPosition = routeEndPosition == null ? "" : routeEndPosition;
    this.callback = callback;
  }

  public final void requestLocation(LocationSource locationSource) {
    LocationSource.Listener listener = new LocationSource.Listener() {
      @Override
      public final void onLocation(String provider, final double latitude, final double longitude) {
        ApiRequest.this.provider = provider;
        final DecimalFormat decimalFormat = new DecimalFormat(NativeLib.d8());
        ApiRequest.this.latitude = decimalFormat.format(latitude);
        ApiRequest.this.longitude = decimalFormat.format(longitude);
        // Called on the main thread by the client's handler; submitting to the pool keeps the
        // network I/O off the main thread.
        ApiRequest.executor.execute(ApiRequest.this);
      }

      // Location failures, including the two-minute timeout, go straight to the caller's callback
      // on the main thread and no upload is made.
      @Override public final void onError(final String localCode, final String error) {
          callback.onResult(false, localCode, error);
      }
    };
    // The source must be a TencentLocationClient or this cast throws. Its error state, pending
    // fixes and worker thread are reset so nothing from an earlier request carries over.
    TencentLocationClient client = (TencentLocationClient) locationSource;
    client.errorCode = -1;
    client.errorMessage = null;
    client.pendingLocations.clear();
    client.workerThread = new HandlerThread("TxLocationThread");
    client.workerThread.start();
    client.callback = listener;
    if (client.locationManager != null) {
      TencentLocationRequest request = TencentLocationRequest.create()
              .setLocMode(10)
              .setGpsFirst(true)
              .setGpsFirstTimeOut(5000)
              .setRequestLevel(1)
              .setAllowGPS(true)
              .setIndoorLocationMode(true)
              .setInterval(1000);
      // Updates are delivered on the worker thread's looper, so onLocationChanged and
      // pendingLocations run there.
      client.locationManager.requestLocationUpdates(request, client, client.workerThread.getLooper());
      // timeout message after two minutes
      client.resultHandler.sendEmptyMessageDelayed(0x11, 2 * 60 * 1000);
    }
  }

  @Override public final void run() {
    try {
      TaskAdapter taskAdapter = new TaskAdapter(this);
      String json = taskAdapter.body();
      String api = AppConfig.getSignature();
      api = NativeLib.b64(api);
      postJson(api + getEndpoint(), json, null, new ResponseHandler(taskAdapter));
    } catch (final Exception e) {
      e.printStackTrace();
      mainHandler.post(new Runnable() {
        @Override public final void run() {
          callback.onResult(false,
              "-1", "[TOSBSDK] " + e.getMessage());
        }
      });
    }
  }

  public abstract String getEndpoint();

  public final void postJson(String urlString, String jsonData, Map<String, String> headers,
                           ResponseCallback callback) {
    HttpURLConnection connection = null;
    try {
      connection = openConnection(urlString);
      applyHeaders(connection, headers);

      // Write data
      OutputStreamWriter outputStream = new OutputStreamWriter(
        connection.getOutputStream(), StandardCharsets.UTF_8);
      outputStream.write(jsonData);
      outputStream.flush();

      // Read the response
      int responseCode = connection.getResponseCode();
      // Only status 200 counts as success, and any other status, even another 2xx, reports -3.
      // Exceptions from connecting, writing or reading report -2. Both callbacks run on the
      // calling pool thread.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = connection.getInputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        StringBuilder response = new StringBuilder();
        while ((bytesRead = inputStream.read(buffer)) != -1) {
          response.append(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
        }
        callback.onSuccess(response.toString());
      } else {
        callback.onFailure("-3", "[TOSBSDK] HTTP POST request failed with response code: " + responseCode);
      }
    } catch (Exception e) {
      callback.onFailure("-2", "[TOSBSDK] " + e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public final HttpURLConnection openConnection(String urlString) throws IOException {
    URL url = new URL(urlString);
    // Proxy.NO_PROXY connects directly, ignoring any system proxy; connect and read each time out
    // after 60 seconds.
    HttpURLConnection connection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    connection.setConnectTimeout(60000);
    connection.setReadTimeout(60000);
    connection.setDoOutput(true);
    return connection;
  }

  /** Apply the given headers and the device id header to the request */
  public final void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
    if (headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        connection.setRequestProperty(entry.getKey(), entry.getValue());
      }
    }
    // The header name comes from NativeLib.dd, and its value is the device id, which is looked up
    // lazily.
    String hdr = NativeLib.dd();
    if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
      // Double-checked lock so concurrent pool threads fetch the device id only once while it is
      // empty.
      synchronized (DeviceInfo.class) {
        if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
          DeviceInfo.deviceId = DeviceIdProvider.provide();
        }
      }
    }

    // A null id from the provider becomes an empty string, so the header value is never null.
    if (DeviceInfo.deviceId == null) DeviceInfo.deviceId = "";
    connection.setRequestProperty(hdr, DeviceInfo.deviceId);
  }

}
