package com.tortetix.http.common;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "device" description sent with services requests: what {@link Machine} reads from
 * the phone, then the caller's entries (channel, country, lang, version_number, ...), which
 * replace a phone value of the same name.
 */
public class DeviceBuilder {

  /**
   * Throws JSONException for a null key or a value JSON cannot hold (NaN, infinity).
   */
  public static JSONObject build(Context context, Map<String, Object> deviceMap)
      throws JSONException {
    JSONObject device = new JSONObject();
    device.put("did", Machine.getDeviceId(context));
    device.put("type", Machine.getDeviceType());
    device.put("pkg_name", Machine.getPackageName(context));
    device.put("cversion", Machine.getAppVersion(context));
    device.put("cversion_name", Machine.getVersionName(context));
    device.put("lang", Machine.getLanguage(context));
    device.put("country", Machine.getCountryFromSim(context));
    device.put("net_type", Machine.getNetworkTypeString(context));
    device.put("sys", Machine.getSystemVersionName());
    device.put("model", Machine.getPhoneModel());
    if (deviceMap != null) {
      for (Map.Entry<String, Object> entry : deviceMap.entrySet()) {
        device.put(entry.getKey(), entry.getValue());
      }
    }
    return device;
  }
}
