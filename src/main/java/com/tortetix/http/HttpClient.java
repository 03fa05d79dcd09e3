package com.tortetix.http;

import com.tortetix.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link AsyncCall}s on a shared pool of daemon threads: one thread per call in flight,
 * idle threads end after 60 s.
 */
public class HttpClient {

  private static volatile HttpClient sInstance;

  private final ExecutorService mExecutor;

  public static HttpClient getInstance() {
    if (sInstance == null) {
      synchronized (HttpClient.class) {
        if (sInstance == null) {
          sInstance = new HttpClient();
        }
      }
    }
    return sInstance;
  }

  private HttpClient() {
    final AtomicInteger count = new AtomicInteger();
    mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(), new ThreadFactory() {
          @Override
          public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "tortetix-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
          }
        });
  }

  /**
   * Returns at once; the call's callback runs on a pool thread when the request ends.
   */
  public void sendAsyncCall(AsyncCall call) {
    mExecutor.execute(call);
  }
}
