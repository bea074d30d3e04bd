package com.huawei.hms.ads.identifier;

/**
 * Stand-in for a third-party helper that no registry here serves: starts a StringBuilder.
 */
public class f_2 {
  public static StringBuilder a(String text) {
    return new StringBuilder(text);
  }
}
