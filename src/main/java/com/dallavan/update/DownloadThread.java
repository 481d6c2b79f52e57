/*
 * Downloads an APK on a background thread with resume support, shows progress in a non-cancelable
 * dialog, and installs the file when it is complete. download first asks the server for the total
 * length and compares it with the bytes already in the local file. It then requests only the rest
 * with a Range header and appends through RandomAccessFile. Progress reaches the dialog built by
 * showForceUpdateDialog at most about every 1.2 seconds, plus once at 100%. Completion, the early
 * exits and I/O errors clear the BaseApplication isDownloading flag that the caller sets when it
 * starts the thread.
 */
package com.dallavan.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ResourceUtils;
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

public class DownloadThread extends Thread {
    /**
     * The activity must be a BaseLoadingActivity, because download casts it to dismiss the loading
     * dialog.
     */
    private Activity activity;
    private String url;
    private String apkName;
    private Dialog forceUpdateDialog;//强制更新需要弹框
    /**
     * These three views are assigned only when showForceUpdateDialog runs on the UI thread, and
     * updateProgress reads them there.
     */
    private TextView promptText;
    private TextView progressText;
    private ProgressBar progressBar;

    public DownloadThread(Activity activity, String url, String apkName) {
        this.activity = activity;
        this.url = url;
        this.apkName = apkName;
    }

    @Override
    public void run() {
        super.run();
        download();
    }

    private void download() {
        // The download dir string is joined to apkName as is, so it must already end with a path
        // separator.
        File file = new File(UserSession.getDownloadDir() + apkName);
        long downloadLength = 0;//文件已下载的长度
        InputStream is = null;
        RandomAccessFile saveFile = null;
        // A partial file left by an earlier attempt sets the resume offset; with no file the
        // download starts at 0.
        if (file.exists()) {
            downloadLength = file.length();//读取已经下载的字节
        }
        try {
            // This is a separate GET whose body is closed unread. OkHttp reports -1 when the
            // length is unknown, and that value falls into the failure branch below.
            long contentLength = fetchContentLength(url);//文件的总长度
            // Closes the loading dialog that UpdateChecker showed before starting this thread.
            activity.runOnUiThread(() -> ((BaseLoadingActivity) activity).dismissLoadingDialog());

            if (contentLength <= 0) {
                if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
                    forceUpdateDialog.dismiss();
                }
                BaseApplication.getInstance().isDownloading = false;
                ToastUtils.showLongToast("下载失败");
                return;
            }
            // Equal lengths mean a previous run already finished the file, so it is installed
            // without any further request.
            if (contentLength == downloadLength) {
                BaseApplication.getInstance().isDownloading = false;
                ApkInstaller.getInstance().install(activity, file);//文件已经下载完直接打开安装
                return;
            }

            // For example, 2,000,000 of 8,000,000 bytes on disk gives 25, the dialog's starting
            // value.
            int currentProgress = (int) (downloadLength * 100 / contentLength);
            // This is posted before any updateProgress runnable, so the UI queue builds the dialog
            // and assigns its views before progress code touches them.
            activity.runOnUiThread(() -> showForceUpdateDialog(currentProgress));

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
            // A 200 instead of 206 means the server ignored the Range header and is sending the
            // whole file. Writing therefore restarts at offset 0, and progress counts from 0.
            if (response.code() != 206) {
                downloadLength = 0;//服务器返回完整内容，从头写入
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
                    while ((len = is.read(b)) != -1) {
                        total += len;
                        saveFile.write(b, 0, len);
                        // Progress includes the resumed offset. Integer division yields 100 only
                        // once the bytes written reach the full length, for example 8,000,000 of
                        // 8,000,000.
                        int progress = (int) ((total + downloadLength) * 100 / contentLength);
                        long nowTime = System.currentTimeMillis();
                        long timeDiscrepancy = nowTime - lastProgressUpdateTime;
                        if (timeDiscrepancy >= 1200 || progress == 100) {//更新间隔 1.2 s 加下载100%
                            updateProgress(progress);
                            lastProgressUpdateTime = nowTime;
                        }
                        // The install starts from this worker thread, right after the chunk that
                        // completes the file.
                        if (progress == 100) {
                            BaseApplication.getInstance().isDownloading = false;
                            SystemClock.sleep(200);
                            ApkInstaller.getInstance().install(activity, file);
                        }
                    }
                    body.close();
                }
            }
        } catch (IOException e) {
            // Any network or file error, including the non-success status thrown above, clears the
            // flag and shows the exception text. The partial file stays on disk, so a later
            // attempt resumes from its length.
            e.printStackTrace();
            BaseApplication.getInstance().isDownloading = false;
            activity.runOnUiThread(() -> {
                ((BaseLoadingActivity) activity).dismissLoadingDialog();
                ToastUtils.showLongToast(e.getMessage());
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.dismiss();
                }
            });
        } finally {
            // Both streams are closed whether the download finished, returned early or failed.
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

    @SuppressLint("SetTextI18n")
    private void updateProgress(int progress) {
        activity.runOnUiThread(() -> {
            progressText.setText(progress + "%");
            progressBar.setProgress(progress);
            if (progress == 100) {
                promptText.setText("下载完成");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showForceUpdateDialog(int currentProgress) {
        // Builds a fresh dialog on each call, 300dp wide, from the force-update layout, and keeps
        // references to its prompt, bar and percent views.
        forceUpdateDialog = new Dialog(activity, R.style.CustomDialog);
        View contentView = View.inflate(activity, R.layout.update_dialog_force_update, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ResourceUtils.getDimensionPixels(R.dimen.dp_300), ViewGroup.LayoutParams.WRAP_CONTENT);
        forceUpdateDialog.setContentView(contentView, layoutParams);
        promptText = contentView.findViewById(R.id.prompt_tv);
        progressBar = contentView.findViewById(R.id.progress_bar);
        progressText = contentView.findViewById(R.id.progress_tv);
        progressText.setText(currentProgress + "%");
        progressBar.setProgress(currentProgress);
        // The dialog is not cancelable, so the user cannot dismiss it while a forced update
        // downloads.
        forceUpdateDialog.setCancelable(false);
        // The dialog is skipped when the activity is finishing, because a window cannot be shown
        // for a closing activity.
        if (!activity.isFinishing()) {
            forceUpdateDialog.show();
        }
    }

    /**
     * Returns the declared body length of a plain GET, or 0 when the response is unsuccessful or
     * has no body; download treats any value of 0 or below as a failure.
     */
    private long fetchContentLength(String url) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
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
