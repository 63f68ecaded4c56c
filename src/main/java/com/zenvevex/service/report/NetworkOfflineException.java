package com.zenvevex.service.report;

/**
 * NetworkOfflineException represents the exception when network is lost
 */
public class NetworkOfflineException extends Exception {
  /**
   * Takes no message or cause, so getMessage() returns null.
   */
  public NetworkOfflineException() {
  }
}
