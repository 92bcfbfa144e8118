/*
 * Downloads a URL with a plain GET on a background thread, streams the body into the given file
 * and reports the outcome to the handler as a message whose data bundle holds 'filePath'. That
 * path is the file's absolute path on success and an empty string when any IOException occurs.
 */
package com.selretix.app.DrivingRecord;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends AsyncTask<Void, Void, String> {
    private String url;
    private File file;
    private Handler handler;

    public FileDownloader(String url, File file, Handler handler) {
        this.url = url;
        this.file = file;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            // try-with-resources closes both streams even when a read or write fails; the body is
            // copied 1024 bytes at a time until read returns -1.
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(file.getAbsolutePath())) {
                byte buffer[] = new byte[1024];
                int byteRead;
                while((byteRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteRead);
                }
            }

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty path is how a failure reaches the handler.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
