/*
 * Builds and runs a blocking HTTP request over HttpURLConnection. Request.Builder collects the
 * url, path, query parameters, headers, body, timeouts and retry count. build() folds the path and
 * parameters into the final URL and, when signing is on, adds an X-Auth-Token header computed by
 * Signature. execute() then opens connections in a retry loop that resends on a 5xx status, and
 * turns the last connection into a Response whose body is read as text. The static setters change
 * the defaults that each new Builder copies.
 */
package com.tortetix.http.request;

import android.net.Uri;
import android.text.TextUtils;

import com.tortetix.http.Config;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Signature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Request {

    private static final String TAG = "Http";

    /**
     * Connection of the latest attempt. Each retry disconnects and replaces it, and response()
     * reads from whichever one the loop ended with.
     */
    private HttpURLConnection mConnection;
    private int mRetryNum;
    private Object mTag;
    private int mConnectTimeoutMilliSecond;
    private int mReadTimeoutMillsSecond;
    private HttpMethod method;
    private String mUrl;
    private String mContent;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;
    /**
     * Set once an attempt gets a status below 500, and the retry loops stop at their next check of
     * it. Nothing in this class sets it back to false.
     */
    private boolean mConnected = false;
    private boolean mSign;

    /**
     * Process-wide defaults that each new Builder reads in its field initializers, so a change
     * affects only Builders created afterwards.
     */
    public static int sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = 10000;
    public static int sGLOBAL_READ_TIME_OUT_MILLISECOND = 20000;
    public static int sGlobalRetryNum = 2;


    /**
     * Copies the builder's values, so build() must already have rewritten mUrl with the path and
     * query. The header and parameter maps are the builder's own map objects, assigned by
     * reference.
     */
    private Request(Builder builder) {

      mUrl = builder.mUrl;
      mTag = builder.mTag;
      mSign = builder.mSign;
      mParams = builder.mParams;
      mHeaders = builder.mHeaders;
      method = builder.method;
      mContent = builder.mContent;
      mConnectTimeoutMilliSecond = builder.mConnectTimeoutMilliSecond;
      mReadTimeoutMillsSecond = builder.mReadTimeoutMillsSecond;
      mRetryNum = builder.mRetryNum;
        
      logForRequest(builder);
    }

    /**
     * Any exception here is printed and swallowed, so logging never stops construction. It reads
     * mContent, mRetryNum and the timeouts from this object, which is why it runs after the fields
     * are assigned.
     */
    private void logForRequest(Builder builder) {
        try {
          Map headers = builder.mHeaders;
          ServicesLog.d(TAG, "========request'log=======");
          ServicesLog.d(TAG, "method : " + builder.method);
          ServicesLog.d(TAG, "url : " + builder.mUrl);
          if (headers != null && headers.size() > 0) {
            ServicesLog.d(TAG, "mHeaders : " + headers.toString());
          }
          if (builder.method == HttpMethod.POST) {
            ServicesLog.d(TAG, "content : " + mContent);
          }
          ServicesLog.d(TAG, "retryNum : " + mRetryNum);
          ServicesLog.d(TAG, "connectTime : " + mConnectTimeoutMilliSecond);
          ServicesLog.d(TAG, "readTime : " + mReadTimeoutMillsSecond);
          ServicesLog.d(TAG, "========request'log=======end");
        } catch (Exception e){
          e.printStackTrace();
        }
     }

    /**
     * Blocks the calling thread. An IOException from opening, connecting, writing or reading is
     * thrown at once, without a further retry. Every method other than POST goes through get(),
     * which sends no body.
     */
    public Response execute() throws IOException {
        if (method == HttpMethod.POST) {
            post();
        } else {
            get();
        }
        // After the loop, mConnection is the last attempt even when every attempt returned 5xx, so
        // the caller still gets that error response.
        return response(mConnection);
    }

    private void get() throws IOException {

        URL url = new URL(mUrl);
        // The inclusive bound gives mRetryNum + 1 attempts. With the default of 2, the attempts
        // are i = 0, 1 and 2, and a retry count of 0 means one attempt.
        for (int i = 0; i <= mRetryNum; i++) {
            if (mConnected)
                break;
            if (i > 0) {
                ServicesLog.e("retry", "retry:" + i + "/" + sGlobalRetryNum);
            }
            // Drops the previous attempt's connection before opening a fresh one, so headers and
            // timeouts are set again on each new connection.
            if (mConnection != null) {
                mConnection.disconnect();
            }
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setRequestMethod(String.valueOf(method));
            mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
            mConnection.setReadTimeout(mReadTimeoutMillsSecond);
            mConnection.setDoInput(true);
            mConnection.setUseCaches(false);
            addHeaders();
            // getResponseCode() waits for the server's reply. A status of 500 or more leaves
            // mConnected false so the loop tries again, while a 4xx status counts as done.
            mConnection.connect();
            // server errors (5xx) are retried
            if (mConnection.getResponseCode() >= 500) {
                ServicesLog.e("status", "status:" + mConnection.getResponseCode());
            } else {
                mConnected = true;
            }
        }

    }


    private void post() throws IOException {
        URL url = new URL(mUrl);
        for (int i = 0; i <= mRetryNum; i++) {
            if (mConnected)
                break;
            if (i > 0) {
                ServicesLog.e("retry", "retry:" + i + "/" + sGlobalRetryNum);
            }
            if (mConnection != null) {
                mConnection.disconnect();
            }
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
            mConnection.setReadTimeout(mReadTimeoutMillsSecond);
            // Output must be enabled before postBody() calls getOutputStream(). That call
            // implicitly connects, so the explicit connect() below has no further effect when a
            // body is written.
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setRequestMethod(String.valueOf(method));
            mConnection.setUseCaches(false);
            // Headers are set before the body is written, because request properties can't be set
            // once the connection is open.
            addHeaders();
            postBody();
            mConnection.connect();

            if (mConnection.getResponseCode() >= 500) {
                ServicesLog.e("status", "status:" + mConnection.getResponseCode());
            } else {
                mConnected = true;
            }
        }
    }


    private void postBody() throws IOException {
        postString();
    }

    /**
     * Writes into the same map the builder filled. addHeaders() copies that map onto every
     * attempt's connection, so a header added before execute() is sent with each try.
     */
    public void addHeader(String key, String val) {
        mHeaders.put(key, val);
    }


    /**
     * Encodes the body as UTF-8 and writes it, returning the byte count: "héllo" gives 6. A null
     * or empty mContent writes nothing and returns 0.
     */
    private int postString() throws IOException {
        int contentLength = 0;
        if (mContent != null && !mContent.isEmpty()) {
            byte[] outputInBytes = mContent.getBytes("UTF-8");
            contentLength = outputInBytes.length;
            OutputStream os = mConnection.getOutputStream();
            os.write(outputInBytes);
        }
        return contentLength;
    }


    /**
     * Each key is applied with setRequestProperty, which replaces any earlier value for that key
     * on this connection.
     */
    private void addHeaders() {
        if (mHeaders != null && mHeaders.size() > 0) {
            for (String key : mHeaders.keySet()) {
                mConnection.setRequestProperty(key, mHeaders.get(key));
            }
        }
    }

    /**
     * Reads the status, message, method, content type, X-Auth-Server header and length, then picks
     * the body stream by the builder's success check. Error statuses have no readable input
     * stream, so their body comes from getErrorStream().
     */
    private Response response(HttpURLConnection connection) throws IOException {

        Response.Builder builder = new Response.Builder()
          .code(connection.getResponseCode())
          .message(connection.getResponseMessage())
          .method(connection.getRequestMethod())
          .contentType(connection.getContentType())
          .server(connection.getHeaderField("X-Auth-Server"))
          .contentLength(connection.getContentLength());

        if (builder.isSuccessful()){
          builder.body(getResponseBody(connection.getInputStream()));
        } else {
          builder.body(getResponseBody(connection.getErrorStream()));
        }

        Response response =  builder.build();
        // Disconnects only after the body has been read into a String.
        connection.disconnect();
        return response;
    }

    /**
     * Reads line by line with the platform default charset and ends every line with \r\n, so a
     * body "a\nb" becomes "a\r\nb\r\n". A null stream gives "". A read error is printed, and the
     * text read so far is returned.
     */
    private String getResponseBody(InputStream in){
      String body = "";
      if (in == null){
        return body;
      } else {
        StringBuilder sb= new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        try {
          while ((line = br.readLine()) != null) {
            sb.append(line).append("\r\n");
          }
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        body = sb.toString();
      }

      return body;

    }

    /**
     * Fluent builder whose field initializers copy the static defaults when it is constructed.
     * Retry count and timeouts therefore default to whatever the static setters last set.
     */
    public static class Builder {
        private String mUrl;
        private String mPath;
        private Object mTag;
        private boolean mSign;
        private Map<String, String> mParams = new HashMap<>();
        private Map<String, String> mHeaders = new HashMap<>();
        private HttpMethod method = HttpMethod.GET;
        private String mContent;
        private int mConnectTimeoutMilliSecond = sGLOBAL_CONNECT_TIME_OUT_MILLISECOND;
        private int mReadTimeoutMillsSecond = sGLOBAL_READ_TIME_OUT_MILLISECOND;
        private int mRetryNum = sGlobalRetryNum;


        public Builder() {

        }

        public Builder url(String url) {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url can not be null or empty");
            }
            this.mUrl = url;
            return this;
        }

        public Builder path(String path) {
            mPath = path;
            return this;
        }

        public Builder tag(String tag) {
            this.mTag = tag;
            return this;
        }

        public Builder sign(boolean needSign) {
            this.mSign = needSign;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParams(String key, String val) {
            mParams.put(key, val);
            return this;
        }

        public Builder addHeader(String key, String val) {
            mHeaders.put(key, val);
            return this;
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder connecttime(int connecttime) {
            mConnectTimeoutMilliSecond = connecttime;
            return this;
        }

        public Builder readtime(int readtime) {
            mReadTimeoutMillsSecond = readtime;
            return this;
        }

        public Builder retrynum(int retrynum) {
            mRetryNum = retrynum;
            return this;
        }

        /**
         * GET requests use appendParamsForGet, and every other method goes to appendParamsForPost,
         * which also signs the body. Either one may add signing headers to mHeaders before the
         * Request takes that map.
         */
        public Request build() {
            if (method == HttpMethod.GET) {
                mUrl = appendParamsForGet(mUrl, mPath, mParams);
            } else {
                mUrl = appendParamsForPost(mUrl, mPath, mParams);
            }
            return new Request(this);
        }

        /**
         * Appends the path to the url and each parameter as an encoded query pair. When mSign is
         * set, it also builds a raw "k=v&k=v" string in the same key order and signs it with the
         * path and app secret. If url or params is null, or there are no params and no signing,
         * the url is returned as given, without the path.
         */
        private String appendParamsForGet(String url, String path, Map<String, String> params) {

            if (null != url && null != params && (mSign || !params.isEmpty())) {
                StringBuffer buffer = null;
                if (mSign) {
                    buffer = new StringBuffer();
                }
                Uri.Builder uriBuilder = Uri.parse(url + (TextUtils.isEmpty(path) ? "" : path)).buildUpon();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    uriBuilder.appendQueryParameter(key, params.get(key));
                    if (mSign) {
                        // Values go into the signed string unencoded, unlike the query that
                        // uriBuilder encodes.
                        buffer.append("&" + key + "=" + params.get(key));
                    }
                }
                if (mSign) {
                    // Drops only the leading "&": params a=1 and b=2 give "&a=1&b=2", then
                    // "a=1&b=2".
                    String tempParam = buffer.toString().replaceFirst("&", "");
                    // For GET, commas in the signed string are written as %2C, so "names=x,y" is
                    // signed as "names=x%2Cy". The POST variant keeps the commas.
                    String param = tempParam.replaceAll(",", "%2C");
                    // The signature covers the path alone, not the host or full URL.
                    String sign = Signature.getSign(path, Config.sAppSecret, param, "");
                    addHeader("X-Auth-Token", sign);
                    // User-Agent is taken from the http.agent system property.
                    addHeader("User-Agent", System.getProperty("http.agent"));
                }

                url = uriBuilder.build().toString();
            }

            return url;
        }

        /**
         * Builds the same URL and query as the GET variant, but signs the raw parameter string
         * with Signature.postSign together with mContent. content() must therefore be called
         * before build() for the body to be part of the signature.
         */
        private String appendParamsForPost(String url, String path, Map<String, String> params) {

            if (null != url && null != params && (mSign || !params.isEmpty())) {
                StringBuffer buffer = null;
                if (mSign) {
                    buffer = new StringBuffer();
                }
                Uri.Builder uriBuilder = Uri.parse(url + (TextUtils.isEmpty(path) ? "" : path)).buildUpon();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    uriBuilder.appendQueryParameter(key, params.get(key));
                    if (mSign) {
                        buffer.append("&" + key + "=" + params.get(key));
                    }
                }
                if (mSign) {
                    String tempParam = buffer.toString().replaceFirst("&", "");
                    String sign = Signature.postSign(path, Config.sAppSecret, tempParam, mContent);
                    addHeader("X-Auth-Token", sign);
                    addHeader("User-Agent", System.getProperty("http.agent"));
                }

                url = uriBuilder.build().toString();
            }

            return url;
        }
    }

    /**
     * Changes the default only for Builders created after this call. Existing Builders and
     * Requests keep their values.
     */
    public static void setConnectTimeOut(int millisecond) {
        sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = millisecond;
    }

    public static void setReadTimeOut(int millisecond) {
        sGLOBAL_READ_TIME_OUT_MILLISECOND = millisecond;
    }

    public static void setRetryTime(int retryTime) {
        sGlobalRetryNum = retryTime;
    }
}
