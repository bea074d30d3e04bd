/*
 * Holds static credentials and an environment flag, and turns them into the token that
 * PlatformServer decodes and checks. The server splits the token at its first two colons and
 * recomputes the HMAC, so appSecret must match its table.
 */
package config;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared configuration written by TOSBOpenApi and read before each upload.
 */
public class AppConfig {
  public static String appId;
  public static String appSecret;
  public static boolean release;

  /**
   * Environment, app ID and the hex HMAC-SHA256 of the app ID keyed with the secret, joined by ':'.
   */
  public static String getSignature() throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    // appSecret.getBytes throws NullPointerException when the secret is null.
    mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.doFinal(appId.getBytes(StandardCharsets.UTF_8))) {
      // %02x gives two lowercase digits per byte, so byte -1 becomes ff and 10 becomes 0a,
      // matching HexFormat.of().formatHex on the server.
      hex.append(String.format("%02x", b));
    }
    return (release ? "release" : "test") + ":" + appId + ":" + hex;
  }
}
