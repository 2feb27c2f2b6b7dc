/*
 * Carries one POST call: it holds the name/value list built by GameSdkApi, gives it to Volley as
 * the parameter map, and turns the answer into a JSONObject for the success listener. The list is
 * kept after construction, so setAccessToken and setCaptcha replace pairs in it and signParams
 * passes it to SdkUtils.signParams. A PNG answer is stored as a bitmap and replaced by a small
 * JSON result.
 */
package com.soldavex.manager;

import android.graphics.BitmapFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.soldavex.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkRequest extends Request {

    /**
     * May be null, in which case notifyListener drops the response.
     */
    private Response.Listener listener;
    /**
     * The same list object the caller passed in, not a copy, so the setters below change the
     * caller's list as well.
     */
    private List params;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method
     * @param url           URL to fetch the JSON at
     * @param params        params of request
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */

    public SdkRequest(int method, String url, List params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // A 45000 ms timeout with zero retries: each request is tried once, and a timeout goes
        // straight to the error listener.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        45000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only succeeds with a JSONObject.
        notifyListener((JSONObject) response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Returns the request's name/value pairs as the POST parameter map.
     */

    @Override
    public Map getParams() throws AuthFailureError {
        Map map = new HashMap<String, String>();
        // Pairs go in list order, so if a name appears twice the later value wins in the map.
        for (Iterator iterator = params.iterator(); iterator.hasNext(); ) {
            BasicNameValuePair bnParam = (BasicNameValuePair) iterator.next();
            map.put(bnParam.getName(), bnParam.getValue());
        }
        return map;
    }

    protected void notifyListener(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void signParams() {
        SdkUtils.signParams(params);
    }

    public void setAccessToken(String accessToken) {
        // Only the first access_token pair is removed; the new one is appended at the end, after
        // any sign pair the builder already added.
        for (int i = 0; i < params.size(); i++) {
            BasicNameValuePair pair = (BasicNameValuePair) params.get(i);
            if (pair.getName().equals("access_token")) {
                params.remove(pair);
                break;
            }
        }
        params.add(new BasicNameValuePair("access_token", accessToken));
    }

    /**
     * Works like setAccessToken: removes the first captcha pair, if any, and appends the new code
     * last.
     */
    public void setCaptcha(String captchaCode) {
        for (int i = 0; i < params.size(); i++) {
            BasicNameValuePair pair = (BasicNameValuePair) params.get(i);
            if (pair.getName().equals("captcha")) {
                params.remove(pair);
                break;
            }
        }
        params.add(new BasicNameValuePair("captcha", captchaCode));
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response parseResponse;
        try {
            // a PNG body is stored as a bitmap and answered with a synthetic JSON result
            if (response.headers.get("Content-Type").equals("image/png")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSkipCaptcha", true);
                // The sign comes from SdkUtils.signWithSuffix applied to the text "true".
                jsonObject.put("sign", SdkUtils.signWithSuffix("true"));
                SdkUtils.setBitmap(BitmapFactory.decodeByteArray(response.data, 0, response.data.length));
                parseResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The charset comes from the response headers; an unsupported charset or a body
                // that is not JSON becomes a ParseError for the error listener.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                parseResponse = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            parseResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parseResponse = Response.error(new ParseError(je));
        }
        return parseResponse;
    }

}
