/*
 * Starts request builders preset to GET or POST, and checks a response's Server value.
 */
package com.tortetix.http;

import android.text.TextUtils;

import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

public class Http {
  // get
  public static Request.Builder get() {
    return new Request.Builder().method(HttpMethod.GET);
  }
  // post
  public static Request.Builder post() {
    return new Request.Builder().method(HttpMethod.POST);
  }


  public static Boolean isGomoHost(Response response){
    if(response==null){
      return false;
    }
    String string=response.getServer();
    if(TextUtils.isEmpty(string)){
      return false;
    }
    ServicesLog.d(string);
    // The match is exact and case-sensitive, and a null response or empty Server value returns
    // false before anything is logged.
    return string.equals("GOMO");
  }

}
