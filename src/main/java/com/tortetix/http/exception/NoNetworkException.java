package com.tortetix.http.exception;

/**
 * A services API call was made with no network available; nothing was sent.
 */
public class NoNetworkException extends Exception {

  public NoNetworkException(String message) {
    super(message);
  }
}
