package network;

import android.content.Context;

import com.sellerio.tosb.sdk.TOSBOpenApiCallBack;

/**
 * Tells the platform that a shuttle trip starts.
 */
public class StartRequest extends ApiRequest {
  public StartRequest(Context context, String accountId, String accountToken,
                      int state, String extraInfo, String remark, TOSBOpenApiCallBack callback) {
    super(context, accountId, accountToken, state, extraInfo, remark, callback);
  }

  @Override public String getEndpoint() {
    return "start";
  }
}
