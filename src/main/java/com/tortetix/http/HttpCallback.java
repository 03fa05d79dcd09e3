package com.tortetix.http;

import com.tortetix.http.response.Response;

/**
 * Result of an {@link com.tortetix.http.call.AsyncCall}, called on the client's worker thread.
 */
public interface HttpCallback {

  /**
   * The server answered; the response may still carry an error status.
   */
  void onComplete(Response response);

  /**
   * No answer: the connection or the read failed.
   */
  void onError(Exception ex);
}
