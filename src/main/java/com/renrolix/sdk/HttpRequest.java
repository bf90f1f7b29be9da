/*
 * Posts a URL-encoded form on a new thread and returns a JSONObject through Yx3xSDKCallback. post
 * calls onStart synchronously, the worker builds the answer, and deliver hands it to the main
 * looper. The returned HttpRequest holds only the cancelled flag, so cancel suppresses the
 * callback but does not stop the connection.
 */
package com.renrolix.sdk;

import android.os.Handler;
import android.os.Looper;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form-encoded POST on a background thread whose answer comes back on the main thread.
 */
class HttpRequest {
    /**
     * Built from the main looper, so answers run on the UI thread whichever thread called post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a write from any thread is seen by the main-thread check in deliver.
     */
    private volatile boolean cancelled = false;

    /**
     * Runs onStart at once; then onSuccess with a 2xx JSON body, or onFailure with a JSON that has
     * "msg" (the server's own JSON when it sent one). No callback runs after cancel().
     */
    public static HttpRequest post(final String url, final List<BasicNameValuePair> params,
                                   final Yx3xSDKCallback callback) {
        final HttpRequest request = new HttpRequest();
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(encodeForm(params).getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    // For status 400 and up the body comes from the error stream, which may be
                    // null. read turns a null stream into an empty string, which then fails the
                    // JSON parse and becomes an HTTP failure.
                    String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    try {
                        answer = new JSONObject(body);
                        // Parsed JSON counts as success only for 2xx; for example, 201 gives 201 /
                        // 100 = 2.
                        success = code / 100 == 2;
                    } catch (JSONException e) {
                        answer = failure("HTTP " + code + ", " + e.getMessage());
                    }
                    // A failure keeps the server's JSON only if it has msg. A 400 with {"msg":"缺少
                    // appID"} passes through, while a 500 with {"error":1} becomes {"msg":"HTTP
                    // 500"}.
                    if (!success && !answer.has("msg")) {
                        answer = failure("HTTP " + code);
                    }
                } catch (IOException e) {
                    // Connection and stream errors leave success false and report the exception's
                    // toString as msg.
                    answer = failure(e.toString());
                }
                request.deliver(callback, success, answer);
            }
        }).start();
        return request;
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliver(final Yx3xSDKCallback callback, final boolean success, final JSONObject answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, so a cancel made after the response
                // arrived, but before the main thread reached it, still drops the answer.
                if (cancelled) {
                    return;
                }
                if (success) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFailure(answer);
                }
            }
        });
    }

    private static String encodeForm(List<BasicNameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (BasicNameValuePair param : params) {
            // The separator goes between pairs only: [(a,1),(b,x y)] gives a=1&b=x+y, and an empty
            // list gives an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. Bytes are decoded
            // only after all are read, so a UTF-8 character split across buffers stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private static JSONObject failure(String msg) {
        return new JSONObject(Collections.singletonMap("msg", msg));
    }
}
