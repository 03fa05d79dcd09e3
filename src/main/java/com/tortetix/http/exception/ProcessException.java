package com.tortetix.http.exception;

/**
 * Building a request or reading its answer failed on this side, for example on bad JSON.
 */
public class ProcessException extends Exception {

  public ProcessException(String message, Exception cause) {
    super(message, cause);
  }
}
