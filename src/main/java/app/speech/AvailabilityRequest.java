/*
 * Asks the cloud speech service whether it is available and records the answer in CloudEngine's
 * static fields. A normal response and an error that still carries a body both go through
 * parseAvailability. That method sets CloudEngine.initialized or stores a reason in
 * CloudEngine.lastMessage. parseNetworkResponse then turns the shared flag into a success or an
 * error for the listeners.
 */
package app.speech;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public final class AvailabilityRequest extends StringRequest {

  @Override
  public final HashMap getHeaders() {
    HashMap headers = new HashMap();
    headers.put("Accept", "*/*");
    headers.put("Accept-Encoding", "gzip,deflate,br");
    headers.put("Accept-Language", "en-US,en;q=0.5");
    headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.75 Safari/537.36");
    return headers;
  }

  @Override
  public final VolleyError parseNetworkError(VolleyError volleyError) {
    // An error without a response has no body to read, so Volley's own message becomes the reason.
    NetworkResponse response = volleyError.networkResponse;
    if (response != null) {
      parseAvailability(response);
    } else {
      CloudEngine.lastMessage = volleyError.getMessage();
    }
    // Returned unchanged so Volley still delivers it to the error listener.
    return volleyError;
  }

  @Override
  public final Response<String> parseNetworkResponse(NetworkResponse response) {
    String str = String.valueOf(response.statusCode);
    parseAvailability(response);
    // Success is decided by the shared flag, not by the HTTP status, whose text is only the result
    // value; the flag is never reset to false here, so a true from an earlier check stays true.
    return CloudEngine.initialized ? Response.success(str, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new VolleyError(CloudEngine.lastMessage));
  }

  /**
   * For {"success":true,"data":{"available":true}} the flag is set; for available false,
   * data.message is stored; for success false, the top-level error is stored; any exception
   * (decompression, bad JSON, missing key) stores its message instead.
   */
  public static void parseAvailability(NetworkResponse response) {
    try {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(TtsProvider.openResponseStream(response)))) {
        StringBuilder sb = new StringBuilder();
        String inputStr;
        // readLine drops line breaks, which does not matter for JSON.
        while ((inputStr = reader.readLine()) != null) {
          sb.append(inputStr);
        }
        JSONObject json = new JSONObject(sb.toString());
        if (json.getBoolean("success")) {
          JSONObject data = json.getJSONObject("data");
          if (data.getBoolean("available")) {
            CloudEngine.initialized = true;
          } else {
            CloudEngine.lastMessage = data.getString("message");
          }
        } else {
          CloudEngine.lastMessage = json.getString("error");
        }
      }
    } catch (Exception e) {
      CloudEngine.lastMessage = e.getMessage();
    }
  }

  public AvailabilityRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }
}
