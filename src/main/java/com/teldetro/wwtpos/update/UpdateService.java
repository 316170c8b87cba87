/*
 * Downloads an installer package in the background and hands it to the system package installer.
 * onStartCommand reads the URL extra, picks the app's external downloads folder or else the
 * internal files folder, and calls download with the start id. download streams the body to disk
 * on OkHttp's worker thread and posts every listener call to the main thread through mHandler. On
 * success the listener starts installApk and stops the service for that start id; on failure it
 * shows a toast and stops the service.
 */
package com.teldetro.wwtpos.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包（intent 参数 apkUrl），完成后交给系统安装
 */
public class UpdateService extends Service {
    private static final String APK_NAME = "update.apk";
    /**
     * Shares the client set up by OkHttpUtils, so its settings also apply to this download.
     */
    private final OkHttpClient mClient = OkHttpUtils.getInstance().getOkHttpClient();
    /**
     * Bound to the main looper because OkHttp callbacks run on a worker thread, while toasts and
     * startActivity must run on a thread with a Looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null URL, which download reports as a failure straight away.
        String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        UpdateDownloadListener listener = new UpdateDownloadListener() {
            @Override
            public void onStarted() {
                ToastUtils.show(UpdateService.this, "正在下载新版本...");
            }

            @Override
            public void onFinished(int what, String path) {
                LogUtils.i("下载完成：" + path);
                installApk(new File(path));
                // Stopping by startId ends the service only if no newer start has arrived in the
                // meantime.
                stopSelf(what);
            }

            @Override
            public void onProgressChanged(int what, String progress) {
                LogUtils.i("下载进度：" + progress);
            }

            @Override
            public void onFailure() {
                ToastUtils.show(UpdateService.this, "下载失败，请稍后重试");
                stopSelf();
            }
        };
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Every start writes to the same update.apk, replacing any earlier download.
        download(apkUrl, new File(dir, APK_NAME), startId, listener);
        // If the process is killed, the system does not restart the service, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * 下载文件，回调在主线程执行
     */
    private void download(String apkUrl, final File file, final int what, final UpdateDownloadListener listener) {
        LogUtils.i("下载新版本：" + apkUrl);
        Request request;
        try {
            // Builder.url throws on a null or malformed URL. The failure is reported before
            // onStarted, so no start toast is shown.
            request = new Request.Builder().url(apkUrl).build();
        } catch (Exception e) {
            listener.onFailure();
            return;
        }
        listener.onStarted();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.i("下载失败：" + e.getMessage());
                postFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx code or a missing body is a failure. The response is closed here
                // because the finally below is never reached on this path.
                if (!response.isSuccessful() || body == null) {
                    LogUtils.i("下载失败：HTTP " + response.code());
                    response.close();
                    postFailure(listener);
                    return;
                }
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported at all.
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        if (total > 0) {
                            // done is a long, so done * 100 cannot overflow; for example,
                            // 4,096,000 of 8,192,000 bytes gives 50.
                            final int percent = (int) (done * 100 / total);
                            // Posting only when the whole percent changes limits progress posts to
                            // about 101 per download instead of one per 8 KB chunk.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressChanged(what, percent + "%");
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtils.i("下载失败：" + e.getMessage());
                    // The return skips onFinished; the finally still closes the response.
                    postFailure(listener);
                    return;
                } finally {
                    // Closing the response releases the connection whether the copy succeeded or
                    // not.
                    response.close();
                }
                // Posted only after try-with-resources has closed both streams, so the file is
                // complete when installation starts.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(what, file.getAbsolutePath());
                    }
                });
            }
        });
    }

    private void postFailure(final UpdateDownloadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    /**
     * 交给系统安装
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a FileProvider declared under this authority whose paths cover the
        // chosen folder, or it throws. A content URI is used because file URIs cannot be handed to
        // another app on newer Android.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
