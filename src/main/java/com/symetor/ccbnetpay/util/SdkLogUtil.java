/*
 * Static logging helpers: each single-argument overload passes a null tag on, and getTag replaces
 * that with TAG. The private helpers append a timestamped line to a per-day text file on external
 * storage and delete the file dated SDCARD_LOG_FILE_SAVE_DAYS days back.
 */
package com.symetor.ccbnetpay.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SdkLogUtil {

    public static final boolean IS_DEBUG = false;
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;
    private static final boolean WRITE_TO_FILE = false;
    private static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd");
    private static final int LOG_LENGTH = 10000;
    private static final String TAG = "CCB_SDK_LOG";

    public static void v(String tag, String msg) {
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void printProcess(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void whoInvokeMe() {
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void w(String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String msg) {
        e(null, msg);
    }

    private static String getTag(String tag) {
        // Both a null and an empty tag fall back to the class TAG.
        return TextUtils.isEmpty(tag) ? TAG : tag;

    }

    private static void writeToFile(String level, String tag, String msg) {

        BufferedWriter bw;

        Date date = new Date();
        String fileName = fileFormat.format(date);
        String formatedTime = logFormat.format(date);
        // Level, time, tag and message are joined with four-space gaps, and a full-width colon
        // follows the tag.
        String logContent = level + "    " + formatedTime + "    " + getTag(tag) + "：    " + msg;

        File eFile = Environment.getExternalStorageDirectory();

        // Missing directories are created on each write; the result of mkdirs is not checked.
        File fileDirectory = new File(eFile + "/Download/ccblog");
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        // The yyyyMMdd name gives one file per day, and opening the FileWriter in append mode
        // keeps earlier lines.
        File logFile = new File(fileDirectory.toString(), fileName + ".txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (Exception e) {

            }
        }
        try {
            FileWriter fileWriter = new FileWriter(logFile, true);
            bw = new BufferedWriter(fileWriter);
            bw.write(logContent);
            bw.newLine();
            // Closing the buffered writer flushes it and closes the file writer beneath it; an
            // IOException is only printed, never thrown.
            bw.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void delFile() {
        String fileName = fileFormat.format(getDateBefore());
        File eFile = Environment.getExternalStorageDirectory();

        // Looks only under a ccblog folder at the external storage root, for the file named after
        // the date from getDateBefore.
        File oldFile = new File(eFile + "/ccblog", fileName + ".txt");
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    private static Date getDateBefore() {
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Subtracts 3 days through the day-of-month field. On day 2 of a month the field becomes
        // -1, which the lenient Calendar rolls back into the previous month, still three days
        // earlier.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }
}
