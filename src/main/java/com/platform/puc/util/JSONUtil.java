/*
 * Wraps one key and value in a new JSONObject, rethrowing a put failure as an unchecked
 * RuntimeException.
 */
package com.platform.puc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
  public static JSONObject createJSON(String key, Object data){
    JSONObject json = new JSONObject();
    try {
      json.put(key, data);
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return json;
  }
}
