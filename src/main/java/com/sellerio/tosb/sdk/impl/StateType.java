/*
 * Maps transport kinds to the int state that goes into the request body; UNKNOWN sends 0.
 */
package com.sellerio.tosb.sdk.impl;

/**
 * Transport kinds. The real state is the int that a request carries.
 */
public enum StateType {
  UNKNOWN(0);

  private final int realState;

  StateType(int realState) {
    this.realState = realState;
  }

  public int getRealState() {
    return realState;
  }
}
