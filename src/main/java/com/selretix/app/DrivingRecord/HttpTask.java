package com.selretix.app.DrivingRecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs request as UTF-8 JSON to url off the main thread. With withSession, the staffNo and
 * sessionToken saved at login are added first; a staffNo the caller put in (the staff a record is
 * for) is kept. The handler gets the response body under "data", or "" after any failure.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private String url;
    private JSONObject request;
    private boolean withSession;
    private Handler handler;

    public HttpTask(Context context, String url, JSONObject request, boolean withSession, Handler handler) {
        this.context = context;
        this.url = url;
        this.request = request;
        this.withSession = withSession;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (withSession) {
                SharedPreferences preferences = context.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
                if (!request.has("staffNo")) {
                    request.put("staffNo", preferences.getString("staffNo", ""));
                }
                request.put("sessionToken", preferences.getString("sessionToken", ""));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(request.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            // For an HTTP status of 400 or more this throws, so error pages never reach the handler.
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, byteRead);
            }
            inputStream.close();

            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
