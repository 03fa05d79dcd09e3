package com.tortetix.http.exception;

/**
 * A required argument of a services API call is null.
 */
public class MissingArgumentException extends Exception {

  public MissingArgumentException(String message) {
    super(message);
  }
}
