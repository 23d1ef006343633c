/*
 * Decodes image files into bitmaps scaled to a target size and, on request, turned upright from
 * EXIF data and then to landscape, and writes a bitmap out as a JPEG. decodeBitmap always asks for
 * that fix; decodeBitmapScaled chains getExifRotation and rotateBitmap after decoding, and
 * rotateBitmap recycles its input whenever it makes a new bitmap.
 */
package app.authui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import appcontext.AppContextHolder;

public abstract class ImageUtils {
    public static Context appContext = AppContextHolder.getInstance().context;

    /**
     * A read error or any orientation other than the three rotations gives 0.
     */
    public static int getExifRotation(final String file) {
        int degree = 0;
        try {
            final ExifInterface exif = new ExifInterface(file);
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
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

    public static Bitmap rotateBitmap(Bitmap bitmap, final float degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotation is about the centre, and createBitmap sizes the result to the rotated
            // bounds, so 90 degrees turns 400x300 into 300x400.
            m.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            final Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // The source is recycled, so callers must use only the returned bitmap; with degree 0
            // or a null bitmap the input itself comes back.
            bitmap.recycle();
            return bmp2;
        }
        return bitmap;
    }

    public static Bitmap decodeBitmap(final String file, final int width, final int height) {
        return decodeBitmapScaled(file, width, height, true);
    }

    public static Bitmap decodeBitmapScaled(final String file, final int width, final int height, final boolean fix) {
        Bitmap bitmap = null;
        if (new File(file).exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(file, options);
            final int h = options.outHeight;
            final int w = options.outWidth;
            final float sampleWidth = (float) w / width;
            final float sampleHeight = (float) h / height;
            // The larger ratio, rounded up, picks the sample size: a 4000x3000 image for 1000x1000
            // gives ratios 4.0 and 3.0, so inSampleSize 4.
            options.inSampleSize = (int) Math.ceil(sampleWidth > sampleHeight ? sampleWidth : sampleHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file, options);
        }
        // The fix also runs for a missing file, where the bitmap stays null.
        if (fix) {
            int rotation = getExifRotation(file);
            bitmap = rotateBitmap(bitmap, rotation);
            // A portrait result is turned another 90 degrees, so whenever a bitmap was decoded and
            // fix is set, it ends up landscape or square.
            if (bitmap != null && bitmap.getWidth() < bitmap.getHeight()) {
                bitmap = rotateBitmap(bitmap, 90);
            }
        }
        return bitmap;
    }

    public static String saveBitmapJpeg(Bitmap bitmapSrc, final String folder, final String fileName) {
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The folder is created with all its parents if missing, and the file path is joined with
        // a slash.
        String imagePath = folder + "/" + fileName;
        try (FileOutputStream fos = new FileOutputStream(imagePath);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            // JPEG quality is 100; a write error is only printed and the path is still returned.
            bitmapSrc.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }
}
