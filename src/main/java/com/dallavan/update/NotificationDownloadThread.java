/*
 * Downloads an APK in the background with resume support, reports progress in an ongoing
 * notification instead of a dialog, and installs the file when it is complete. The constructor
 * builds the notification channel, the custom RemoteViews and the Notification once. download then
 * follows the same steps as the dialog-based thread: a length probe, a comparison with the partial
 * file, a ranged request, and appending through RandomAccessFile. A static cancelled flag, set
 * from outside through setCancelled, is checked after each read and stops the loop. Every update
 * and every cancel uses notification id 1.
 */
package com.dallavan.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.UserSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 带通知栏下载任务
 */

public class NotificationDownloadThread extends Thread {

    private Activity activity;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Static, so setCancelled affects whichever download is currently running rather than a single
     * instance.
     */
    private static boolean cancelled;
    private String url;
    private String apkName;

    public NotificationDownloadThread(Activity activity, String url, String apkName) {
        this.activity = activity;
        this.url = url;
        this.apkName = apkName;
        // The notification objects are built here, so the constructor must run where the
        // activity's system services are available.
        initNotification();
    }

    @Override
    public void run() {
        super.run();
        // Cleared at the start of each run, so a cancel left over from an earlier download does
        // not stop this one, and a cancel requested before start has no effect.
        cancelled = false;
        download();
    }

    /**
     * The loop sees a new value only between reads, so cancellation takes effect at the next
     * 1024-byte chunk at the latest.
     */
    public static void setCancelled(boolean cancelled) {
        NotificationDownloadThread.cancelled = cancelled;
    }

    private void download() {
        InputStream is = null;
        RandomAccessFile saveFile = null;
        // The download dir string is joined to apkName as is, so it must already end with a path
        // separator.
        File file = new File(UserSession.getDownloadDir() + apkName);
        long downloadLength = 0;//文件已下载的长度
        if (file.exists()) {
            // This length is the resume offset sent in the Range header.
            downloadLength = file.length();//读取已经下载的字节
        }
        try {
            // OkHttp's -1 for an unknown length falls into the failure branch below, as does the 0
            // returned for an unsuccessful response.
            long contentLength = fetchContentLength(url);//文件的总长度
            activity.runOnUiThread(() -> ((BaseLoadingActivity) activity).dismissLoadingDialog());

            if (contentLength <= 0) {
                ToastUtils.showLongToast("下载失败");
                BaseApplication.getInstance().isDownloading = false;
                return;
            }
            // A file already as long as the server copy is installed directly, with no ranged
            // request.
            if (contentLength == downloadLength) {
                ApkInstaller.getInstance().install(activity, file);//文件已经下载完直接打开安装
                BaseApplication.getInstance().isDownloading = false;
                return;
            }

            // For example, 3,000,000 of 12,000,000 bytes on disk posts 25% before the request
            // starts.
            int currentProgress = (int) (downloadLength * 100 / contentLength);
            // Notification updates are made directly from this worker thread, with no UI-thread
            // hop.
            updateProgress(currentProgress);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadLength + "-")//断点续传要用到的
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            // A 200 means the Range header was ignored and the full file is coming, so writing
            // starts over at offset 0.
            if (response.code() != 206) {
                downloadLength = 0;//服务器返回完整文件，从头写入
            }
            if (response != null) {
                ResponseBody body = response.body();//得到从网上获取的InputStream和字节长度的数据
                if (body != null) {
                    is = body.byteStream();
                    saveFile = new RandomAccessFile(file, "rw");//存储到本地
                    saveFile.seek(downloadLength);//跳过已下载的字节
                    byte[] b = new byte[1024];
                    int total = 0;
                    int len;
                    long lastProgressUpdateTime = System.currentTimeMillis();
                    // 读完或被取消时停止
                    while ((len = is.read(b)) != -1 && !cancelled) {
                        total += len;
                        saveFile.write(b, 0, len);
                        // Counts the resumed offset too; integer division reaches 100 only when
                        // the bytes written cover contentLength.
                        int progress = (int) ((total + downloadLength) * 100 / contentLength);
                        long nowTime = System.currentTimeMillis();
                        long timeDiscrepancy = nowTime - lastProgressUpdateTime;
                        if (timeDiscrepancy >= 1200 || progress == 100) {//更新间隔 1.2 s 加下载100%
                            // Reposting at most about every 1.2 seconds keeps the number of notify
                            // calls low during fast downloads.
                            updateProgress(progress);
                            lastProgressUpdateTime = nowTime;
                        }
                        if (progress == 100) {
                            SystemClock.sleep(100);
                            // The progress notification is removed before the installer opens.
                            notificationManager.cancel(1);
                            ApkInstaller.getInstance().install(activity, file);
                            BaseApplication.getInstance().isDownloading = false;
                        }
                    }
                    body.close();
                    // On cancel only the notification is removed, and the partial file stays, so
                    // the next run resumes from its length.
                    if (cancelled) {
                        notificationManager.cancel(1);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().isDownloading = false;
            // The runnable also cancels the notification, so a failed download leaves no ongoing
            // progress entry.
            activity.runOnUiThread(() -> {
                ((BaseLoadingActivity) activity).dismissLoadingDialog();
                ToastUtils.showLongToast(e.getMessage());
                notificationManager.cancel(1);
            });
        } finally {
            try {
                if (saveFile != null) {
                    saveFile.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the single Notification, swaps in the updated RemoteViews and reposts under id 1 so
     * it replaces the previous entry.
     */
    private void updateProgress(int progress) {
        remoteViews.setTextViewText(R.id.progress_tv, progress + "%");
        remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        notification.contentView = remoteViews;
        notificationManager.notify(1, notification);
    }

    private void initNotification() {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The "updateId" channel is created there with low
        // importance and no vibration or sound.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("updateId", "update", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(activity.getPackageName(), R.layout.update_layout_notification);
        remoteViews.setImageViewResource(R.id.down_load_iv, R.drawable.app_icon);
        // Ongoing and not auto-cancelling, so the user cannot swipe it away; only the cancel(1)
        // calls remove it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "updateId")
                .setSmallIcon(R.drawable.app_icon)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);
        // Below API 26 there is no channel, so the builder itself sets an empty vibration pattern
        // and no sound.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setVibrate(new long[0]).setSound((Uri) null);
        }
        notification = builder.build();
    }

    /**
     * Returns the declared body length of a plain GET, or 0 when the response is missing,
     * unsuccessful or has no body.
     */
    private long fetchContentLength(String url) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = okHttpClient.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                long contentLength = body.contentLength();
                body.close();
                return contentLength;
            }
        }
        return 0;
    }
}
