/*
 * Downloads a URL into a file on a background worker and reports start, throttled progress,
 * completion or failure through DownloadNotifier. start and createIntent put the url and
 * destination into intent extras. onHandleIntent runs the download and turns an IOException into
 * an error notification. downloadFile resumes from the length of any existing file when the
 * response's Accept-Ranges is "bytes", and otherwise writes the file afresh. Read failures trigger
 * a recursive retry, while write failures are raised at once.
 */
package com.zenvevex.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.zenvevex.App;
import com.zenvevex.R;
import com.zenvevex.progress.DownloadNotifier;
import com.zenvevex.sdk.ZenveVex;
import com.zenvevex.util.service.ServiceLauncher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppDownloadService extends NotifyingIntentService {

    public AppDownloadService() {
        super("AppDownloadService");
    }

    public static void start(Context context, String url, String destination) {
        ServiceLauncher.launch(context, createIntent(context, url, destination));
    }

    public static Intent createIntent(Context context, String url, String destination) {
        Intent intent = new Intent(context, AppDownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("destination", destination);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String destination = intent.getStringExtra("destination");

        // The final 100 and the done notice are sent only when startDownload returns without
        // throwing.
        showDownloadStart(url);

        try {
            startDownload(url, destination);
        } catch (IOException e) {
            showDownloadError(url, e);
            return;
        }

        showDownloadProgress(url, 100);
        showDownloadDone(url, destination);
    }

    private void showDownloadProgress(String url, int progress) {
        DownloadNotifier.notifyProgress(this, url, progress);
    }

    private void showDownloadStart(String url) {
        DownloadNotifier.notifyStart(this, url);
    }

    private void showDownloadDone(String url, String destination) {
        DownloadNotifier.notifyDone(this, url);
    }

    private void showDownloadError(String url, Exception e) {
        DownloadNotifier.notifyError(this, url, e.getMessage());
    }

    private void startDownload(String url, String destination) throws IOException {
        downloadFile(url, destination, 0);
    }

    private void downloadFile(String url, String destination, int retryTimes) throws IOException {
        final File destinationFile = new File(destination);
        // A missing file has length 0, so no Range header is added and the download starts from
        // the beginning.
        long existsLength = destinationFile.length();

        URL fileUrl = new URL(url);
        final OkHttpClient.Builder httpClientBuilder = ((App) getApplication()).getNetwork().getHttpClient().x();
        httpClientBuilder.b(15, TimeUnit.SECONDS);
        httpClientBuilder.a(30, TimeUnit.SECONDS);
        final OkHttpClient httpClient = httpClientBuilder.a();

        Request.Builder builder = new Request.Builder();
        builder.b();
        builder.url(fileUrl);

        Request request = builder.a();

        if (existsLength>0) {
            final Request.Builder origin = request.f();
            origin.a("Range", String.format(Locale.US, "bytes=%d-", existsLength));
            request = origin.a();
        }

        final Response response = httpClient.newCall(request).c();
        final ResponseBody body = response.a();

        long contentLength = body.e();
        final boolean canResume = "bytes".equals(response.b("Accept-Ranges"));
        // Without byte-range support the offset is dropped; the file is then opened without append
        // and the progress maths counts from zero.
        if (!canResume) {
            existsLength = 0;
        }
        OutputStream os;
        try {
        // A value with a slash is taken as a file path, otherwise as a file name in the app's
        // private files directory via openFileOutput.
        if (destination.contains("/")) {
            os = new FileOutputStream(destination, canResume);
        } else {
            //noinspection deprecation
            int mode = Context.MODE_WORLD_READABLE;
            // From Android N the platform rejects world-readable files, so private mode is used
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mode = Context.MODE_PRIVATE;
            }
            if (canResume) {
                mode = mode | Context.MODE_APPEND;
            }
            os = openFileOutput(destination, mode);
        }
        } catch (IOException | RuntimeException e) {
            // The response body is closed before rethrowing so a failed open does not leave the
            // connection held.
            body.close();
            throw e;
        }

        InputStream is = null;
        IOException exception = null;
        boolean shouldRetry = false;
        try {
            is = new BufferedInputStream(body.a(), 8192);
            byte[] dataBuffer = new byte[8192];

            int len;
            long total = 0;
            long lastProgressUpdatedAt = 0;
            while ((len = is.read(dataBuffer)) != -1) {
                try {
                    os.write(dataBuffer, 0, len);
                } catch (IOException e) {
                    // a failed write is reported without retrying
                    exception = e;
                    break;
                }
                total += len;
                // Progress is reported at most once per 1000 ms. It includes bytes already on
                // disk: with existsLength 400, contentLength 600 and total 300, it reports
                // (700*100)/1000 = 70.
                if (contentLength>0) {
                    long current = SystemClock.elapsedRealtime();
                    if (current - lastProgressUpdatedAt > 1000) {
                        int percentage = (int) ((total + existsLength) * 100 / (contentLength + existsLength));
                        showDownloadProgress(url, percentage);
                        lastProgressUpdatedAt = current;
                    }
                }
            }
        } catch (IOException e) {
            // Only read-side failures set shouldRetry.
            shouldRetry = true;
            exception = e;
        } finally {
            // The streams are closed before any retry, so the next attempt sees the bytes written
            // so far as the existing file length.
            if (os!=null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // retryTimes starts at 0, so at most ten retries follow the first attempt; after that the
        // read exception is logged and thrown.
        if (shouldRetry && retryTimes < 10) {
            downloadFile(url, destination, retryTimes + 1);
        } else if (exception != null) {
            ZenveVex.a("Download failed with Exception: " + ExceptionUtils.d(exception) + "\n" + Log.getStackTraceString(exception));
            throw exception;
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_get_app;
    }

    @Override
    public int getNotificationId() {
        return 14551;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return "Downloading App";
    }
}
