/*
 * Posts ad and payment events as JSON to the data centre. uploadAd and uploadPay each build a JSON
 * object with a kind field and hand it to post, which adds the channel, OAID and package name held
 * in the static fields set by init and sends the body on a new thread per event. init's values are
 * shared by every later post, so the order init-then-upload decides whether events carry them.
 * Each post reads SERVER_URL at the moment it is called, and a failed connection, write or answer
 * is only logged.
 */
package org.garlebex.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向DataCenter数据收集中台上报数据: every ad and payment event is posted as JSON to the data
 * centre, on a worker thread. A failed post is logged and dropped.
 */
public class DataUploader {
    public static final String TAG = "HMS_DATA";

    /**
     * Values for the type field of uploadAd; NativeBannerLoader reports its ads as AD_TYPE_BANNER.
     */
    public static final String AD_TYPE_SPLASH = "splash";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_INTERSTITIAL_NATIVE = "interstitial_native";
    public static final String AD_TYPE_REWARDED_VIDEO = "rewarded_video";

    /**
     * Values for the event field; NativeBannerLoader sends show when it accepts an ad, load_fail
     * from onAdFailed and closed from hide.
     */
    public static final String AD_EVT_SHOW = "show";
    public static final String AD_EVT_CLICK = "click";
    public static final String AD_EVT_CLOSED = "closed";
    public static final String AD_EVT_LOAD_FAIL = "load_fail";
    public static final String AD_EVT_PLAYED = "played";

    /**
     * The data centre's address: the system property garlebex.datacenter, else this machine.
     */
    public static String SERVER_URL = System.getProperty("garlebex.datacenter", "http://127.0.0.1:8765/upload");

    /**
     * Written by init and read by every post; null until init runs, and put then leaves that key
     * out of the body.
     */
    private static String packageName;
    private static String channel;
    private static String oaid;

    /**
     * Events sent before init go out without channel, OAID and package name.
     */
    public static void init(Context context, String channel, String oaid) {
        Log.d(TAG, "DataUploader -> init channel=" + channel + ", oaid=" + oaid);
        DataUploader.packageName = context.getPackageName();
        DataUploader.channel = channel;
        DataUploader.oaid = oaid;
    }

    public static void uploadAd(String type, String event) {
        try {
            // A JSONException from building the object or from post's own put calls is logged, and
            // the event is not sent.
            post(new JSONObject().put("kind", "ad").put("type", type).put("event", event));
        } catch (JSONException e) {
            Log.e(TAG, "DataUploader -> uploadAd error: " + e.getMessage());
        }
    }

    public static void uploadPay(String money, boolean success) {
        try {
            // money stays a string in the JSON, while success is written as a JSON boolean.
            post(new JSONObject().put("kind", "pay").put("money", money).put("success", success));
        } catch (JSONException e) {
            Log.e(TAG, "DataUploader -> uploadPay error: " + e.getMessage());
        }
    }

    private static void post(JSONObject event) throws JSONException {
        // A null value leaves the key out.
        final String body = event.put("channel", channel).put("oaid", oaid).put("package", packageName).toString();
        // Read on the caller's thread, so changing SERVER_URL after this call does not redirect
        // this event.
        final String url = SERVER_URL;
        // One new thread per event lets the caller return at once; events sent close together have
        // no fixed order of arrival.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Connecting and reading may each take up to 5 seconds before the post fails
                    // into the catch below.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    // getResponseCode waits for the server's answer, up to the read timeout; the
                    // status is only logged, not acted on.
                    Log.d(TAG, "DataUploader -> post " + body + ": " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, such as a malformed SERVER_URL, a refused connection or a
                    // timeout, is logged with the body, and the event is lost.
                    Log.e(TAG, "DataUploader -> post failed " + body + ": " + e);
                }
            }
        }).start();
    }
}
