package com.tortetix.http.call;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

/**
 * One request and the callback for its result, run by
 * {@link com.tortetix.http.HttpClient#sendAsyncCall(AsyncCall)}.
 */
public class AsyncCall implements Runnable {

  private static final String TAG = "Http";

  private final Request mRequest;
  private final HttpCallback mCallback;

  public AsyncCall(Request request, HttpCallback callback) {
    mRequest = request;
    mCallback = callback;
  }

  /**
   * Executes the request and hands the response to onComplete, or any failure (I/O error,
   * unreadable status) to onError. Exactly one of the two is called.
   */
  @Override
  public void run() {
    Response response;
    try {
      response = mRequest.execute();
    } catch (Exception e) {
      ServicesLog.e(TAG, "request failed: " + e);
      mCallback.onError(e);
      return;
    }
    ServicesLog.d(TAG, "response : " + response);
    mCallback.onComplete(response);
  }
}
