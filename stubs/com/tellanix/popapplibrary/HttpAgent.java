/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): HttpAgent
 * sends one request off the main thread, execute() as a form post and execute("get") as a query,
 * and hands a JSON answer to onRequestJsonEnd, or a failure or non-JSON answer to onError, on the
 * main thread. The method name is the last part of the URL's path.
 */
package com.tellanix.popapplibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpAgent {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private HttpCallBack callback = new HttpCallBack();
    private Context context;
    private ProgressDialog dialog;

    public HttpAgent(String url) {
        this.url = url;
    }

    public HttpAgent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpAgent withCallback(HttpCallBack callback) {
        this.callback = callback;
        return this;
    }

    public HttpAgent withContext(Context context) {
        this.context = context;
        return this;
    }

    public HttpAgent withSimpleDialog(Context context, String text) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return this;
    }

    public void execute() {
        execute("post");
    }

    public void execute(final String method) {
        final String methodName = url.substring(url.lastIndexOf('/') + 1);
        if (dialog != null) {
            dialog.show();
        }
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return send(method.equalsIgnoreCase("get"));
                } catch (IOException ex) {
                    error = ex.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String body) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (body == null) {
                    callback.onError(methodName, error);
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException ex) {
                    callback.onError(methodName, body);
                    return;
                }
                callback.onRequestJsonEnd(methodName, json);
            }
        }.execute();
    }

    private String send(boolean isGet) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(isGet && query.length() > 0 ? url + "?" + query : url).openConnection();
        try {
            if (!isGet) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
