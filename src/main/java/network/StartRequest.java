/*
 * The start variant of ApiRequest, which differs only in its endpoint. getEndpoint's "start"
 * becomes the last path segment, which PlatformServer records as Notification.endpoint and the
 * tests check.
 */
package network;

import android.content.Context;

import com.sellerio.tosb.sdk.TOSBOpenApiCallBack;

/**
 * Tells the platform that a shuttle trip starts.
 */
public class StartRequest extends ApiRequest {
  /**
   * state is the int sent as the body's "state", as from StateType.getRealState.
   */
  public StartRequest(Context context, String accountId, String transToken, int state,
                      String routeStartPosition, String routeEndPosition,
                      TOSBOpenApiCallBack callback) {
    super(context, accountId, transToken, state, routeStartPosition, routeEndPosition, callback);
  }

  @Override public String getEndpoint() {
    return "start";
  }
}
