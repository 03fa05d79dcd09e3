package com.tortetix.http.response;

/**
 * The answer to a {@link com.tortetix.http.request.Request}: status, a few headers and the body
 * read as text. Built with {@link Builder}.
 */
public class Response {

  private final int mCode;
  private final String mMessage;
  private final String mMethod;
  private final String mContentType;
  private final String mServer;
  private final int mContentLength;
  private final String mBody;

  private Response(Builder builder) {
    mCode = builder.mCode;
    mMessage = builder.mMessage;
    mMethod = builder.mMethod;
    mContentType = builder.mContentType;
    mServer = builder.mServer;
    mContentLength = builder.mContentLength;
    mBody = builder.mBody;
  }

  /**
   * The body text, "" when the server sent none.
   */
  public String getBody() {
    return mBody;
  }

  /**
   * The X-Auth-Server header, null when absent.
   */
  public String getServer() {
    return mServer;
  }

  /**
   * True for a 2xx status.
   */
  public boolean isSuccessful() {
    return mCode >= 200 && mCode < 300;
  }

  @Override
  public String toString() {
    return "Response{" + mMethod + " " + mCode + " " + mMessage + ", contentType=" + mContentType
        + ", server=" + mServer + ", contentLength=" + mContentLength + "}";
  }

  public static class Builder {
    private int mCode = -1;
    private String mMessage;
    private String mMethod;
    private String mContentType;
    private String mServer;
    private int mContentLength = -1;
    private String mBody = "";

    public Builder code(int code) {
      mCode = code;
      return this;
    }

    public Builder message(String message) {
      mMessage = message;
      return this;
    }

    public Builder method(String method) {
      mMethod = method;
      return this;
    }

    public Builder contentType(String contentType) {
      mContentType = contentType;
      return this;
    }

    public Builder server(String server) {
      mServer = server;
      return this;
    }

    /**
     * -1 when the length is not known.
     */
    public Builder contentLength(int contentLength) {
      mContentLength = contentLength;
      return this;
    }

    /**
     * A null body is kept as "".
     */
    public Builder body(String body) {
      mBody = body == null ? "" : body;
      return this;
    }

    /**
     * Whether the status set so far is 2xx, so the caller knows which stream holds the body.
     */
    public boolean isSuccessful() {
      return mCode >= 200 && mCode < 300;
    }

    /**
     * Throws IllegalStateException when no valid status was set (-1 is what HttpURLConnection
     * gives for an answer that is not HTTP).
     */
    public Response build() {
      if (mCode < 0) {
        throw new IllegalStateException("no valid status code: " + mCode);
      }
      return new Response(this);
    }
  }
}
