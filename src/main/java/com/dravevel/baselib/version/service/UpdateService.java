/*
 * Downloads an APK and opens the system installer for it. onStartCommand reads the download URL
 * and file name from the intent extras and streams the file into the app's files directory on a
 * new thread. It then posts back to the main thread to start the installer on success and to stop
 * this start request either way.
 */
package com.dravevel.baselib.version.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包，完成后打开安装界面
 */
public class UpdateService extends Service {
    public static final String AUTHORITY = "com.dravevel.main.thetravelcloudwithculture.soft.fileprovider";
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String path = intent.getStringExtra("updatepath");
        // E.g. app_name "demo" gives files/demo.apk, which each download overwrites.
        final File apk = new File(getFilesDir(), intent.getStringExtra("app_name") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(path, apk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            install(apk);
                        }
                        // Stopping by startId leaves the service running if a later start request
                        // has arrived.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String url, File target) {
        // The outer try-with-resources closes the response and the inner one closes the streams;
        // any non-2xx status or exception yields false.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void install(File apk) {
        // Needs a FileProvider declared with AUTHORITY whose paths cover getFilesDir(), or
        // getUriForFile throws IllegalArgumentException; NEW_TASK is required to start an activity
        // from a service, and the read grant lets the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
