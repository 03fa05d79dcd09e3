package com.tortetix.http;

/**
 * Result of a services API call such as ConfigurationApi, called on the client's worker thread.
 */
public interface ServicesCallback<T> {

  void onSuccess(T result);

  void onError(Exception ex);
}
