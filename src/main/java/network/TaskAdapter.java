/*
 * Builds the JSON upload for one ApiRequest and returns the outcome to that request's callback.
 * ResponseHandler calls deliver once per answer.
 */
package network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a request's JSON body and hands its result to the request's callback on the main thread.
 */
public class TaskAdapter {
  public final ApiRequest request;

  public TaskAdapter(ApiRequest request) {
    this.request = request;
  }

  /**
   * The names differ from the request's fields: routeStartPosition goes out as extraInfo and
   * routeEndPosition as remark. latitude and longitude are already strings formatted with
   * NativeLib.d8's pattern.
   */
  public String body() throws JSONException {
    return new JSONObject()
        .put("accountId", request.accountId)
        .put("accountToken", request.transToken)
        .put("state", request.state)
        .put("extraInfo", request.routeStartPosition)
        .put("remark", request.routeEndPosition)
        .put("provider", request.provider)
        .put("latitude", request.latitude)
        .put("longitude", request.longitude)
        .toString();
  }

  public void deliver(final boolean isSuccess, final String code, final String message) {
    // Posting to mainHandler makes onResult run on the main looper whichever thread delivers, and
    // the tests assert "main" for that reason.
    request.mainHandler.post(new Runnable() {
      @Override public final void run() {
        request.callback.onResult(isSuccess, code, message);
      }
    });
  }
}
