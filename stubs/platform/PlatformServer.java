package platform;

import com.sellerio.tosb.sdk.impl.NativeLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the shuttle platform, on 127.0.0.1 at a free port. For POST /token/endpoint it
 * checks the token's signature against the app secrets it knows and records each accepted
 * notification.
 */
public class PlatformServer {
  /** One accepted start or stop. */
  public static class Notification {
    public final String environment;
    public final String endpoint;
    public final String deviceId;
    public final String body;

    Notification(String environment, String endpoint, String deviceId, String body) {
      this.environment = environment;
      this.endpoint = endpoint;
      this.deviceId = deviceId;
      this.body = body;
    }
  }

  public final List<Notification> notifications = new CopyOnWriteArrayList<>();
  private final Map<String, String> secrets;
  private final HttpServer server;

  /** Starts the server with the app IDs and secrets that it knows. */
  public PlatformServer(Map<String, String> secrets) throws IOException {
    this.secrets = secrets;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override public void handle(HttpExchange exchange) throws IOException {
        try {
          answer(exchange);
        } catch (Exception e) {
          send(exchange, 400, e.toString());
        }
      }
    });
    server.start();
  }

  /** The address to set as the system property "tosb.api". */
  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws Exception {
    String[] path = exchange.getRequestURI().getPath().split("/");
    if (!"POST".equals(exchange.getRequestMethod()) || path.length != 3) {
      send(exchange, 404, "not found");
      return;
    }
    // The token is "environment:appId:hex HMAC-SHA256 of the app ID keyed with its secret".
    String[] token = new String(Base64.getUrlDecoder().decode(path[1]), StandardCharsets.UTF_8)
        .split(":", 3);
    String secret = secrets.get(token[1]);
    if (secret == null) {
      reply(exchange, "1001", "unknown app");
      return;
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    byte[] expected = mac.doFinal(token[1].getBytes(StandardCharsets.UTF_8));
    if (!HexFormat.of().formatHex(expected).equals(token[2])) {
      reply(exchange, "1002", "bad signature");
      return;
    }
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    notifications.add(new Notification(token[0], path[2],
        exchange.getRequestHeaders().getFirst(NativeLib.dd()), body));
    reply(exchange, "0", "accepted");
  }

  private static void reply(HttpExchange exchange, String code, String message) throws IOException {
    send(exchange, 200, "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
  }

  private static void send(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
