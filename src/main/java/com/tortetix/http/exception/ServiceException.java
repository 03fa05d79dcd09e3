package com.tortetix.http.exception;

/**
 * The service could not be reached or answered with an error status.
 */
public class ServiceException extends Exception {

  /**
   * The message is {@code format} with its {@code %s} slots filled from {@code args}.
   */
  public ServiceException(String format, String... args) {
    super(String.format(format, (Object[]) args));
  }

  /**
   * Wraps the failure that kept the request from being answered.
   */
  public ServiceException(Exception cause) {
    super(cause);
  }
}
