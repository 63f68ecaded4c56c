/*
 * A report worker that posts a comment, with optional images, to a distribution. It reads its
 * arguments from the job and shows an ongoing upload notification. It copies each image URI into a
 * cache file and sends the message, images and optional fields as a multipart request. Whatever
 * the outcome, the temporary files are deleted, the notification is cancelled and a local
 * POST_DONE broadcast reports whether an error occurred. Thrown errors are broadcast and then
 * rethrown to the caller.
 */
package com.zenvevex.service.report;

import http.auth.RequestContext;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.core.RetrofitInterop;
import app.notification.NotificationFactory;
import api.CommentApi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errors.WorkerException;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.PendingIntentCompat;

import com.zenvevex.R;
import com.zenvevex.api.entity.v1.ApiResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class CommentPostWorker extends AbstractReportApiWorker<CommentApi> {
    private static File createTempImageFile(File imageDir, String extension) throws IOException {
        // The file name starts with "uploadImage" and ends with the MIME-derived extension. A null
        // directory makes File.createTempFile use the system temp directory.
        return File.createTempFile("uploadImage", "." + extension, imageDir);
    }

    /**
     * Prefers an "image" folder under the external cache, falls back to one under the internal
     * cache, and returns null when neither can be created or written.
     */
    private static File getImageCacheDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        File imageCacheDir = new File(externalCacheDir, "image");
        if ((imageCacheDir.exists() || imageCacheDir.mkdirs()) && imageCacheDir.canWrite()) {
            return imageCacheDir;
        }
        File imageCacheDir2 = new File(context.getCacheDir(), "image");
        if ((imageCacheDir2.exists() || imageCacheDir2.mkdirs()) && imageCacheDir2.canWrite()) {
            return imageCacheDir2;
        }
        return null;
    }

    /**
     * Copies the content behind the URI into a new temp file through FileChannel transfers. It
     * returns the file, or null if any IOException occurs. The finally block closes both channels
     * and the descriptor on every path.
     */
    private File copyUriToFile(Context context, Uri uri, String extension) {
        FileChannel fcInput = null;
        FileChannel fcOutput = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            fcInput = new FileInputStream(pfd.getFileDescriptor()).getChannel();
            File outputFile = createTempImageFile(getImageCacheDir(context), extension);
            fcOutput = new FileOutputStream(outputFile).getChannel();
            long pos = 0;
            long size = fcInput.size();
            // transferTo may move fewer bytes than requested, so the loop advances pos until the
            // whole source size has been copied.
            while (pos < size) {
                pos += fcInput.transferTo(pos, size, fcOutput);
            }
            try {
                fcInput.close();
            } catch (IOException e) {
            }
            if (fcOutput != null) {
                try {
                    fcOutput.close();
                } catch (IOException e2) {
                }
            }
            return outputFile;
        } catch (IOException e3) {
            // copying failed; null is returned below
        } finally {
            try {
                if (fcInput != null) {
                    fcInput.close();
                }
            } catch (IOException e4) {
            }
            try {
                if (fcOutput != null) {
                    fcOutput.close();
                }
            } catch (IOException e5) {
            }
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e6) {
            }
        }
        return null;
    }

    // status bar: 4126(0x101e)
    private void cancelUploadNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(4126);
    }

    private void broadcastPostDone(Context context, String distributionId, boolean error) {
        // The intent is limited to this package and sent through LocalBroadcastManager. Receivers
        // get the distribution id and a flag that is true when the post failed.
        Intent i = new Intent("com.zenvevex.distribution.comment.POST_DONE");
        i.setPackage(context.getPackageName());
        i.putExtra("distributionId", distributionId);
        i.putExtra("distributionCommentResponseError", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    // status bar: 4126(0x101e)
    private void showUploadNotification(Context context, String comment) {
        // The notification is ongoing and not auto-cancelled, so it stays visible until
        // cancelUploadNotification removes it with the same id.
        Notification n = NotificationFactory.createOngoingBuilder(context)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentTitle(context.getString(R.string.posting_comment))
            .setContentText(comment)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setTicker(context.getString(R.string.posting_comment))
            .setWhen(System.currentTimeMillis())
            .setContentIntent(PendingIntentCompat.getActivity(context, 0, new Intent(), 0, false))
            .build();

        NotificationManagerCompat.from(context)
            .notify(4126, n);
    }

    public CommentPostWorker(Context context, ReportJob reportJob) {
        super(context, reportJob, CommentApi.class);
    }

    @Override
    public ApiResponse<?> callApi(CommentApi service) throws WorkerException {
        // message defaults to an empty string, so the message part is always sent even when the
        // argument is absent.
        String message = "";
        String environment = null;
        Integer inReplyTo = null;

        // Required
        String distributionId = getRequired("distributionId");

        // Optional
        message = getOrDefault("message", message);
        environment = getOptional("environment");
        // A non-null inReplyTo is sent as its decimal text, so 42 becomes the part "42".
        inReplyTo = getInt("inReplyTo");
        // With no imageUriStrings argument the list is empty, and the request goes out with no
        // image parts.
        ArrayList<String> sUriStrings = getOrDefault("imageUriStrings", (new ArrayList<>(0)));

        showUploadNotification(getContext(), message);

        ApiResponse<?> response;
        // Temp files are collected here so the finally block can delete every copy whether the
        // upload succeeds or fails.
        List<File> tempFiles = new ArrayList<>();
        try {
            List<MultipartBody.Part> imagesParts = new ArrayList<>();
            for (String sUriString : sUriStrings) {
                Uri uri = Uri.parse(sUriString);
                String mimeType = getContext().getContentResolver().getType(uri);
                String mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                // Copy to the local working directory
                File srcFile = null;
                try {
                    // A SecurityException while opening the URI leads to one retry after taking a
                    // persistable read permission. If that call throws too, the error reaches the
                    // outer catch.
                    srcFile = copyUriToFile(getContext(), uri, mimeExtension);
                } catch (SecurityException e) {
                    getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    srcFile = copyUriToFile(getContext(), uri, mimeExtension);
                }

                // A URI whose copy fails yields null and is skipped. For example, with two URIs
                // where one copy fails, only one "images[]" part is sent.
                if (srcFile != null) {
                    tempFiles.add(srcFile);
                    RequestBody imageBody = RequestBody.create(MediaType.parse(mimeType), srcFile);
                    String filename = srcFile.getName();
                    imagesParts.add(MultipartBody.Part.createFormData("images[]", filename, imageBody));
                }
            }
            response = RetrofitInterop.executeOrThrow(service.postComment(
                distributionId,
                imagesParts,
                RequestBody.create(MultipartBody.FORM, message),
                // environment is optional: no part when it is absent
                environment != null ? RequestBody.create(MultipartBody.FORM, environment) : null,
                inReplyTo != null ? RequestBody.create(MultipartBody.FORM, String.valueOf(inReplyTo)) : null,
                new RequestContext("<legacy>")
            ));
        } catch (Throwable e) {
            // Any Throwable cancels the notification and broadcasts an error before it is
            // rethrown, so listeners hear about failures too.
            cancelUploadNotification(getContext());
            broadcastPostDone(getContext(), distributionId, true);
            throw e;
        } finally {
            for (File f : tempFiles) {
                f.delete();
            }
        }
        cancelUploadNotification(getContext());
        // On a normal return, a null response is still reported to receivers as an error.
        broadcastPostDone(getContext(), distributionId, response == null);
        return response;
    }
}
