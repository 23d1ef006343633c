/*
 * Turns picked or captured images into local files and runs work off the main thread behind a
 * progress dialog. getFileFromUri resolves a file or content Uri to a File, falling back to
 * copyUriToFile, which streams the content into a temp file in the cache directory.
 * getExifRotation maps an image's EXIF orientation to degrees. runWithProgress shows a
 * ProgressDialog, wraps the work in a ProgressTask run on a new thread, and the task posts its
 * DismissDialogRunnable to the given handler when the work ends, whether or not it threw.
 */
package app.authui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.authsdk.activity.ae;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileUtils {
    /**
     * Only the three pure rotations map to degrees; undefined, normal, flipped and transposed
     * orientations, a null file and a read error all give 0.
     */
    public static int getExifRotation(final File file) {
        if (null == file) {
            return 0;
        }
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Any throwable from close is swallowed, so cleanup in finally blocks cannot replace the
     * outcome already reached.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    public static String createTempImageFile(final Context context) throws IOException {
        // createTempFile inserts a unique middle part, so names look like image<digits>tmp; the
        // suffix has no dot, so there is no .tmp extension.
        File file = File.createTempFile("image", "tmp", context.getCacheDir());
        return file.getAbsolutePath();
    }

    /**
     * Returns null for a null Uri or on any IOException, including a FileNotFoundException from
     * openFileDescriptor.
     */
    public static File copyUriToFile(final Context context, ContentResolver contentResolver, final Uri uri) {
        if (null == uri) {
            return null;
        }
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File result = null;
        try {
            pfd = contentResolver.openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            fis = new FileInputStream(fileDescriptor);
            String path = createTempImageFile(context);
            fos = new FileOutputStream(path);
            // Bytes are copied in 4096-byte chunks until read returns -1; writing only n bytes
            // keeps the last partial chunk exact, e.g. a 9192-byte stream is written as 4096, 4096
            // and 1000.
            byte[] buf = new byte[4096];
            int n = -1;
            while ((n = fis.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
            result = new File(path);
        } catch (IOException e) {
            result = null;
        } finally {
            // Each close runs on success and failure alike and ignores its own errors.
            closeQuietly(fis);
            closeQuietly(fos);
            closeQuietly(pfd);
        }
        return result;
    }

    public static File getFileFromUri(final Context context, ContentResolver contentResolver, final Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri becomes a File directly, without checking that the file exists.
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            // Both the path column and the display name are requested, though only the path column
            // is read below.
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, columns, null, null, null);
                if (cursor == null) {
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    return null;
                }
                int index = -1;
                // This gallery provider gives only a display name, no file path, so its content is
                // copied to a temp file.
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    return copyUriToFile(context, contentResolver, uri);
                } else {
                    // getColumnIndex gives -1 when the provider has no path column, which ends in
                    // null rather than a copy.
                    index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                }
                if (index != -1) {
                    String path = cursor.getString(index);
                    // A null or empty path also gives null.
                    if (!TextUtils.isEmpty(path)) {
                        return new File(path);
                    }
                }
            } catch (IllegalArgumentException e) {
                // A query throwing IllegalArgumentException falls back to copying, while a
                // SecurityException falls through to the final null.
                return copyUriToFile(context, contentResolver, uri); // copy the uri from getContentResolver provider into the file.
            } catch (SecurityException e) {
            } finally {
                // The cursor is closed on every exit from the try, including the early returns and
                // the copy fallbacks, which finish before this block runs.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        // Schemes other than file and content end here with null.
        return null;
    }

    public static void runWithProgress(ae host, String title, String message, Runnable runnable, Handler handler) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // work runs.
        ProgressDialog progressDialog = ProgressDialog.show(host, title, message, true, false);
        ProgressTask progressTask = new ProgressTask(host, runnable, progressDialog, handler);
        // Each call starts a new thread and returns at once; nothing here waits for the work.
        Thread thread = new Thread(progressTask);
        thread.start();
    }

    /**
     * Holds the work, its progress dialog and the handler that finishes it; the d override
     * dismisses at once, c shows the dialog and b hides it.
     */
    public static class ProgressTask extends ae.a_2 implements Runnable {
        public final Runnable task;
        /**
         * One instance is both posted and later removed, which matters because removeCallbacks
         * matches the exact Runnable object.
         */
        public final Runnable dismissRunnable = new DismissDialogRunnable(this);
        public final ae host;
        public final ProgressDialog progressDialog;
        public final Handler handler;

        public ProgressTask(final ae host, final Runnable task, final ProgressDialog dialog, final Handler handler) {
            this.host = host;
            this.progressDialog = dialog;
            this.task = task;
            // The task hands itself to the host here, before handler is assigned on the next line.
            host.q(this);
            this.handler = handler;
        }

        public static ae getHost(ProgressTask progressTask) {
            return progressTask.host;
        }

        public static ProgressDialog getProgressDialog(ProgressTask progressTask) {
            return progressTask.progressDialog;
        }

        @Override
        public void d(ae activity) {
            // Runs the dismissal now and drops any copy already posted, so it does not run a
            // second time from the handler.
            this.dismissRunnable.run();
            this.handler.removeCallbacks(this.dismissRunnable);
        }

        @Override
        public void run() {
            try {
                // finally makes sure the dismissal is posted even if the work throws; the
                // exception still ends the worker thread.
                this.task.run();
            } finally {
                // Posting moves the dismissal onto the handler's thread instead of touching the
                // dialog from the worker thread.
                this.handler.post(this.dismissRunnable);
            }
        }

        @Override
        public void c(ae activity) {
            this.progressDialog.show();
        }

        @Override
        public void b(ae activity) {
            this.progressDialog.hide();
        }
    }
}
