/*
 * Turns one HTTP answer into exactly one TaskAdapter.deliver call, whether the JSON parses or not;
 * transport failures arrive through onFailure with their own code.
 */
package network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the platform's answer, {"code": "...", "message": "..."}, where code "0" is success.
 */
public class ResponseHandler implements ApiRequest.ResponseCallback {
  public final TaskAdapter taskAdapter;

  public ResponseHandler(TaskAdapter taskAdapter) {
    this.taskAdapter = taskAdapter;
  }

  @Override public void onSuccess(String responseBody) {
    try {
      JSONObject answer = new JSONObject(responseBody);
      // getString throws JSONException when the key is missing, so an answer without a code or
      // message also ends as -2. For example, {"code":"1002","message":"bad signature"} delivers
      // false, 1002.
      String code = answer.getString("code");
      taskAdapter.deliver("0".equals(code), code, answer.getString("message"));
    } catch (JSONException e) {
      // An answer that isn't the platform's JSON fails like postJson's own errors.
      taskAdapter.deliver(false, "-2", "[TOSBSDK] " + e.getMessage());
    }
  }

  @Override public void onFailure(String code, String error) {
    // The code passes through unchanged, so callers see whatever the failing request reported.
    taskAdapter.deliver(false, code, error);
  }
}
