/*
 * Requests configuration values from a remote service with signed GET calls and reports the
 * outcome through a ServicesCallback. Each public entry point checks its arguments and the network
 * state synchronously, throwing before any request is built. It then initializes Config, encodes
 * the device details as URL-safe Base64 JSON, and builds a Request with the app key, names, device
 * and timestamp as query parameters. HttpClient runs the request as an AsyncCall, and its
 * HttpCallback maps the response: getConfiguation returns a map of names to values taken from a
 * JSON body, while skipConfiguation hands over the raw body. The shorter overloads fill missing
 * retry and timeout values from Request's static defaults.
 */
package com.tortetix.services.conf;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.http.Config;
import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesCallback;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.common.DeviceBuilder;
import com.tortetix.http.common.Machine;
import com.tortetix.http.exception.InvalidArgumentException;
import com.tortetix.http.exception.MissingArgumentException;
import com.tortetix.http.exception.NoNetworkException;
import com.tortetix.http.exception.ProcessException;
import com.tortetix.http.exception.ServiceException;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. Every call reads the Config and Request statics at the moment it
 * runs.
 */
public class ConfigurationApi {


    /**
     * Path appended to the host for the multi-name lookup. It is also the path passed to the
     * signer.
     */
    private static final String GET_CONF_URI = "/api/v4/configurations";
    /**
     * Path for the single-name lookup, whose successful reply is returned unparsed.
     */
    private static final String SKIP_CONF_URI = "/api/v5/configurations";
    /**
     * Fallback that host() uses when no configuration host is set.
     */
    private static final String HOST = "http://conf.api.example";

    /** config.json's conf_api_host when set (e.g. a local configuration server), else HOST. */
    private static String host() {
        return TextUtils.isEmpty(Config.sConfHost) ? HOST : Config.sConfHost;
    }


    /** 获取一组应用的配置信息
     *
     * @param context       context
     * @param config_names  名称：请求配置文件的名字集合以英文","分隔（必选）。
     *                               想得到哪些需要的配置。
     * @param deviceMap     name:device设备信息 （必选）
     * @param callback      callback
     * @throws MissingArgumentException
     * @throws InvalidArgumentException
     * @throws ProcessException
     * @throws NoNetworkException
     */
    public static void getConfiguation(Context context, String config_names, Map<String,Object> deviceMap, ServicesCallback<Map<String,String>> callback)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        // Defaults are read from Request's static fields at each call, so the setters on Request
        // take effect for later calls.
        getConfiguation(context,config_names,deviceMap,callback,Request.sGlobalRetryNum,Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND,Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }


    public static void getConfiguation(Context context, String configNames, Map<String,Object> deviceMap, ServicesCallback<Map<String,String>> callback, int retryNum)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        getConfiguation(context,configNames,deviceMap,callback,retryNum,Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND,Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }


    /**
     * The retry count comes from Request.sGlobalRetryNum. The timeouts given here are in
     * milliseconds, like Request's connect and read timeouts.
     */
    public static void getConfiguation(Context context, String configNames, Map<String,Object> deviceMap, ServicesCallback<Map<String,String>> callback, int connectTime, int readTime)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        getConfiguation(context,configNames,deviceMap,callback,Request.sGlobalRetryNum,connectTime,readTime);
    }


    /**
     * Checks run in a fixed order and throw on the first failure: null arguments, then negative
     * counts or timeouts, then no network. Zero is accepted for all three numbers. A retryNum of 0
     * means a single attempt, and a zero timeout makes HttpURLConnection wait without limit.
     * Nothing is sent when any check throws.
     */
    public static void getConfiguation(final Context context,final String config_names, Map<String,Object> deviceMap, final ServicesCallback<Map<String,String>> listener, int retryNum, int connectTime, int readTime)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {

        if (context == null) {
            throw new MissingArgumentException("context can not be null");
        }

        if (config_names == null) {
            throw new MissingArgumentException("config_names can not be null");
        }

        if (deviceMap == null) {
            throw new MissingArgumentException("deviceMap can not be null");
        }

        if (listener == null) {
            throw new MissingArgumentException("listener can not be null");
        }

        if (retryNum < 0) {
            throw new InvalidArgumentException("retryNum can not less than 0");
        }

        if (connectTime < 0) {
            throw new InvalidArgumentException("connectTime can not less than 0");
        }

        if (readTime < 0) {
            throw new InvalidArgumentException("readTime can not less than 0");
        }

        // Network state is checked before any other work, so offline callers get
        // NoNetworkException synchronously instead of an async error.
        if (!Machine.isNetworkAvailable(context)) {
            throw new NoNetworkException("no available network");
        }

        // Runs before host() and Config.sAppPublicKey are read below and before build() signs with
        // Config.sAppSecret, so all of those reads happen after initialization.
        Config.init(context);

        JSONObject deviceJSON;
        try {
            // A JSON failure while assembling the device object is thrown to the caller as
            // ProcessException, not passed to the listener.
            deviceJSON = DeviceBuilder.build(context, deviceMap);
        } catch (JSONException e) {
            throw new ProcessException("There is a JSONException while combine the device", e);
        }

        // Parameters are added in this order but sent and signed in HashMap key order. The
        // millisecond timestamp is one of them, so it is part of the signed string. The device
        // JSON is sent as UTF-8 bytes in URL-safe Base64.
        Request req = Http.get()
          .url(host())
          .path(GET_CONF_URI)
          .sign(true)
          .addHeader("Content-Type", "application/json")
          .addParams("app_key", Config.sAppPublicKey)
          .addParams("config_names", config_names)
          .addParams("device", Base64.encodeBase64URLSafeString(deviceJSON.toString().getBytes(Charset.forName("utf-8"))))
          .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
          .retrynum(retryNum)
          .connecttime(connectTime)
          .readtime(readTime)
          .build();

        // Each branch of this callback ends in a single call to the listener.
        AsyncCall call = new AsyncCall(req, new HttpCallback() {
            @Override
            public void onComplete(Response response) {

                String body = response.getBody();

                try {
                    // The whole body is parsed before the status is checked. A non-JSON body, even
                    // one with a success status, therefore reaches the listener as
                    // ProcessException.
                    JSONObject re_body = new JSONObject(body);
                    if (response.isSuccessful()) {
                        Map<String, String> config_pairs = new HashMap<>();


                        // A name list without commas is looked up as one key. Otherwise it is
                        // split on "," without trimming, so "a,b" gives keys a and b, while "a, b"
                        // looks up " b". optString yields "" for a name missing from the response,
                        // so every requested name appears in the map.
                        if (!config_names.contains(",")) {
                            config_pairs.put(config_names, re_body.optString(config_names));
                            if (ServicesLog.isEnable()) {
                                ServicesLog.d("config_put_in_map", config_names + ":" + re_body.optString(config_names));
                            }
                        } else {
                            String[] name_list = null;
                            name_list = config_names.split(",");
                            for (String name : name_list) {
                                config_pairs.put(name, re_body.optString(name));
                                if (ServicesLog.isEnable()) {
                                    ServicesLog.d("config_put_in_map", name + ":" + re_body.optString(name));
                                }
                            }
                        }
                        listener.onSuccess(config_pairs);

                    } else {
                        // Non-success replies are read for status, error and message fields.
                        // Missing ones become 0 or "" in the message.
                        listener.onError(new ServiceException("Some problem when requesting the configuration interface{status:%s; error:%s; errorMessage:%s}"
                          , String.valueOf(re_body.optInt("status")), re_body.optString("error"), re_body.optString("message")));
                    }
                } catch (JSONException e) {
                    listener.onError(new ProcessException("There is a JSONException while parsing the responsebody", e));
                }

            }

            @Override
            public void onError(Exception ex) {
                // Failures that the call reports through onError are wrapped in ServiceException
                // before reaching the listener.
                listener.onError(new ServiceException(ex));
            }
        });

        // Returns right after handing the call over, and results arrive only through the listener.
        HttpClient.getInstance().sendAsyncCall(call);
    }




    /** 获取一个应用的配置信息
     *
     * @param context       context
     * @param config_name  名称：请求配置文件的名字
     * @param deviceMap     name:device设备信息 （必选）
     * @param callback      callback
     * @throws MissingArgumentException
     * @throws InvalidArgumentException
     * @throws ProcessException
     * @throws NoNetworkException
     */
    public static void skipConfiguation(Context context, String config_name, Map<String,Object> deviceMap, ServicesCallback<String> callback)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        // Uses the same defaults as the getConfiguation overloads, read from Request at call time.
        skipConfiguation(context,config_name,deviceMap,callback,Request.sGlobalRetryNum,Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND,Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }


    public static void skipConfiguation(Context context, String config_name, Map<String,Object> deviceMap, ServicesCallback<String> callback, int retryNum)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        skipConfiguation(context,config_name,deviceMap,callback,retryNum,Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND,Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }


    public static void skipConfiguation(Context context, String config_name, Map<String,Object> deviceMap, ServicesCallback<String> callback, int connectTime, int readTime)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        skipConfiguation(context,config_name,deviceMap,callback,Request.sGlobalRetryNum,connectTime,readTime);
    }


    /**
     * Validation, Config setup and request building match getConfiguation. The differences are the
     * v5 path, a single config_name parameter and how the reply is handled.
     */
    public static void skipConfiguation(final Context context,final String config_name, Map<String,Object> deviceMap, final ServicesCallback<String> listener, int retryNum, int connectTime, int readTime)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {

        if (context == null) {
            throw new MissingArgumentException("context can not be null");
        }

        if (config_name == null) {
            throw new MissingArgumentException("config_name can not be null");
        }

        if (deviceMap == null) {
            throw new MissingArgumentException("deviceMap can not be null");
        }

        if (listener == null) {
            throw new MissingArgumentException("listener can not be null");
        }

        if (retryNum < 0) {
            throw new InvalidArgumentException("retryNum can not less than 0");
        }

        if (connectTime < 0) {
            throw new InvalidArgumentException("connectTime can not less than 0");
        }

        if (readTime < 0) {
            throw new InvalidArgumentException("readTime can not less than 0");
        }

        if (!Machine.isNetworkAvailable(context)) {
            throw new NoNetworkException("no available network");
        }

        Config.init(context);

        JSONObject deviceJSON;
        try {
            deviceJSON = DeviceBuilder.build(context, deviceMap);
        } catch (JSONException e) {
            throw new ProcessException("There is a JSONException while combine the device", e);
        }

        // The parameter key here is config_name, singular, and SKIP_CONF_URI is the path passed to
        // the signer.
        Request req = Http.get()
          .url(host())
          .path(SKIP_CONF_URI)
          .sign(true)
          .addHeader("Content-Type", "application/json")
          .addParams("app_key", Config.sAppPublicKey)
          .addParams("config_name", config_name)
          .addParams("device", Base64.encodeBase64URLSafeString(deviceJSON.toString().getBytes(Charset.forName("utf-8"))))
          .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
          .retrynum(retryNum)
          .connecttime(connectTime)
          .readtime(readTime)
          .build();

        AsyncCall call = new AsyncCall(req, new HttpCallback() {
            @Override
            public void onComplete(Response response) {

                String body = response.getBody();

                JSONObject re_body;
                try {
                    // On success the body is passed on without parsing, so it ends with the \r\n
                    // that Request adds after each line.
                    if (response.isSuccessful()) {
                        listener.onSuccess(body);
                    } else {
                        // Only error replies are parsed as JSON, so a non-JSON error body becomes
                        // ProcessException.
                        re_body = new JSONObject(body);
                        listener.onError(new ServiceException("Some problem when requesting the configuration interface{status:%s; error:%s; errorMessage:%s}"
                          , String.valueOf(re_body.optInt("status")), re_body.optString("error"), re_body.optString("message")));
                    }
                } catch (JSONException e) {
                    listener.onError(new ProcessException("There is a JSONException while parsing the responsebody", e));
                }

            }

            @Override
            public void onError(Exception ex) {
                listener.onError(new ServiceException(ex));
            }
        });

        // Same async hand-off as in getConfiguation: the method returns at once, and the listener
        // gets the result.
        HttpClient.getInstance().sendAsyncCall(call);
    }


}
