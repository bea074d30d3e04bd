package com.sellerio.tosb.sdk.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the SDK's native library, whose hidden strings this source doesn't hold. It gives
 * a pattern and a header name of its own, and points the SDK at the platform address in the
 * system property "tosb.api".
 */
public class NativeLib {
  /** Pattern that coordinates are formatted with. */
  public static String d8() {
    return "0.000000";
  }

  /** Name of the device-id header. */
  public static String dd() {
    return "X-TOSB-Device";
  }

  /** The platform address for a signature: tosb.api, the URL-safe base64 signature and '/'. */
  public static String b64(String signature) {
    return System.getProperty("tosb.api")
        + Base64.getUrlEncoder().encodeToString(signature.getBytes(StandardCharsets.UTF_8)) + "/";
  }
}
