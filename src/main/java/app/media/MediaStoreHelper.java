/*
 * Registers a file in the external MediaStore files table, first querying by absolute path so that
 * a file already listed there is not inserted a second time.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class MediaStoreHelper {
    public static void insertIntoMediaStore(ContentResolver contentResolver, File file) {
        if (isInMediaStore(contentResolver, file.getAbsolutePath())) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", file.getName());
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("date_modified", file.lastModified());
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // If opening or reading the file throws, the stack trace is printed and the row is
            // still inserted, just without a _size value.
            contentValues.put("_size", inputStream.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
    }

    public static boolean isInMediaStore(ContentResolver contentResolver, String path) {
        // Matches rows whose _data column equals the path exactly; rows come back newest id first,
        // but only their count is used.
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "_display_name", "_data", "_size", "date_modified", "mime_type"}, "_data= ? ", new String[]{path}, "_id desc");
        cursor.moveToFirst();
        int count = 0;
        // Counts every matching row; any count above zero means the path is already registered.
        if (cursor.moveToFirst()) {
            do {
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count != 0;
    }
}
