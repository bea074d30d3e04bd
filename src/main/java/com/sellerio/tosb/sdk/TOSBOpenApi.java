package com.sellerio.tosb.sdk;

import android.content.Context;

import config.AppConfig;

import com.sellerio.tosb.sdk.impl.StateType;

import location.LocationSource;
import location.TencentLocationClient;

import network.StartRequest;
import network.StopRequest;

/**
 * Static entry points. The config methods write into shared AppConfig static fields, so every
 * later request reads whatever values were set last.
 */
public class TOSBOpenApi {

  /**
   * Configure SDK with application ID, secret, and environment.
   *
   * @param appId App ID
   * @param appSec App secret
   * @param env SDK environment, "release" selects the release environment
   */
  public static void config(String appId, String appSec, String env) {
    AppConfig.appId = appId;
    AppConfig.appSecret = appSec;
    // Only the exact string "release" selects release. Any other value, including null, selects
    // non-release, and calling equals on the literal avoids a null dereference.
    AppConfig.release = "release".equals(env);
  }

  /**
   * Configure SDK with application ID and secret.
   *
   * @param appId App ID
   * @param appSec App secret
   */
  public static void configAppIdAndSecurity(String appId, String appSec) {
    // Leaves the release flag as it was.
    AppConfig.appId = appId;
    AppConfig.appSecret = appSec;
  }

  /**
   * Configure SDK with environment.
   *
   * @param env SDK environment, "release" selects the release environment
   */
  public static void configEnvironment(String env) {
    // Leaves the app ID and secret as they were.
    AppConfig.release = "release".equals(env);
  }

  /**
   * Notify the platform, start shuttling
   * TOSBOpenApiCallBack. onResult(isSuccess, code, message)
   *
   * @param context Login application context
   * @param open_id Transit user identification
   * @param transToken Trip instance
   * @param transportation Transportation tools.
   * @param routeStartPosition Starting position
   * @param routeEndPosition Target location
   * @param callback Callback of interface calling result.
   */
  public static void start(
      Context context,
      String open_id,
      String transToken,
      StateType transportation,
      String routeStartPosition,
      String routeEndPosition,
      TOSBOpenApiCallBack callback) {

    // transportation must not be null because getRealState is called on it. Nothing is sent yet;
    // the upload waits for a location fix.
    StartRequest request = new StartRequest(context, open_id, transToken,
        transportation.getRealState(), routeStartPosition, routeEndPosition, callback);

    // Each call gets its own location client. The result or error reaches the callback only after
    // the fix or the timeout.
    LocationSource locationSource = new TencentLocationClient(context);
    request.requestLocation(locationSource);
  }


  /**
   * Notification platform starts shuttling
   * @param context Application Context
   * @param open_id Transit user identification
   * @param transToken Trip instance
   * @param callback Callback of interface calling result.
   */
  public static void start(
      Context context,
      String open_id,
      String transToken,
      TOSBOpenApiCallBack callback) {
      // Defaults are UNKNOWN transport and empty start and end positions.
      start(context, open_id, transToken, StateType.UNKNOWN, "", "", callback);
  }


  /**
   * Notification platform, end shuttle
   * TOSBOpenApiCallBack. onResult(isSuccess, code, message)
   *
   * @param context Login application context
   * @param open_id Transit user identification
   * @param transToken Trip instance
   * @param transportation transportation
   * {@link StateType}
   * @param routeStartPosition Starting position
   * @param routeEndPosition Target location
   * @param callback Callback of interface calling result.
   */
  public static void stop(
      Context context,
      String open_id,
      String transToken,
      StateType transportation,
      String routeStartPosition,
      String routeEndPosition,
      TOSBOpenApiCallBack callback) {

    // Same flow as start: create the request, then wait for a location fix before uploading.
    StopRequest request = new StopRequest(context, open_id, transToken,
        transportation.getRealState(), routeStartPosition, routeEndPosition, callback);

    LocationSource locationSource = new TencentLocationClient(context);
    request.requestLocation(locationSource);
  }


  /**
   * Notification platform, end shuttle
   * @param context Application Context
   * @param open_id Transit user identification
   * @param transToken Trip instance
   * @param callback Callback of interface calling result.
   */
  public static void stop(
      Context context,
      String open_id,
      String transToken,
      TOSBOpenApiCallBack callback) {
    // Same defaults as the short start overload.
    stop(context, open_id, transToken, StateType.UNKNOWN, "", "", callback);
  }


}
