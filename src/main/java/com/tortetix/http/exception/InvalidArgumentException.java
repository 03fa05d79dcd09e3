package com.tortetix.http.exception;

/**
 * An argument of a services API call is out of range, such as a negative retry count.
 */
public class InvalidArgumentException extends Exception {

  public InvalidArgumentException(String message) {
    super(message);
  }
}
