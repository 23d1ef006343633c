/*
 * Resolves where a recording is written. A non-empty custom name wins; otherwise a name is built
 * from a start time fixed on first use. Names without a slash go into the static save directory
 * shared by all instances.
 */
package app.media;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoFileName {
    /**
     * Null until setSaveDirectory runs; a plain name then resolves relative to the working
     * directory.
     */
    public static File saveDirectory;
    public final String fileName;
    public Date startTime;

    public VideoFileName(String fileName) {
        this.fileName = fileName;
    }

    public static void setSaveDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        saveDirectory = file;
    }

    // Custom name if given, else a timestamped default
    public final String getFileName() {
        if (hasCustomName()) {
            return this.fileName;
        }
        // The fourteen digits are year, month, day, hour, minute and second; because getStartTime
        // caches its value, repeated calls return the same name.
        return "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(getStartTime()) + ".mp4";
    }

    public final Date getStartTime() {
        if (this.startTime == null) {
            this.startTime = new Date();
        }
        return this.startTime;
    }

    public File getOutputFile() {
        String fileName = getFileName();
        // A name containing a path separator is used as a full path
        if (fileName.contains("/")) {
            return new File(fileName);
        }
        return new File(saveDirectory, getFileName());
    }

    public String getOutputPath() {
        return getOutputFile().getAbsolutePath();
    }

    public final boolean hasCustomName() {
        return this.fileName != null && !this.fileName.isEmpty();
    }
}
