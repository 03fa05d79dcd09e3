/*
 * The two methods a request builder can be set to.
 */
package com.tortetix.http;

public enum HttpMethod {
  GET, POST
}
