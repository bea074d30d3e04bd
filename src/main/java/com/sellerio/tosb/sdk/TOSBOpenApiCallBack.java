/*
 * Receives each request's single outcome, with failure codes such as 1002, -2 or -11.
 */
package com.sellerio.tosb.sdk;

/**
 * Result of a start or stop, reported on the main thread.
 */
public interface TOSBOpenApiCallBack {
  void onResult(boolean isSuccess, String code, String message);
}
