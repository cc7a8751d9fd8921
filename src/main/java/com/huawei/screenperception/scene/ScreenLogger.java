/*
 * Logs through android.util.Log under a shared "ScreenPerception:" prefix and also keeps recent
 * entries in an in-memory buffer that getLogBuffer drains. Each level method compares its level
 * with the static logLevel, which is set to INFO here, so with that value debug calls do nothing.
 * appendToBuffer stamps each entry with time, pid, thread id and tag, and keeps the buffer at no
 * more than 500 entries.
 */
package com.huawei.screenperception.scene;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * 日志记录类
 *
 */
public class ScreenLogger {
    private static final String TAG_PREFIX = "ScreenPerception:";

    private static final int MAX_ENTRIES = 500;

    private static final String BUILD_TYPE = "hwRelease";

    private static final String TIME_FORMAT = "MM-dd HH:mm:ss.SSS";

    private static final int MAX_MESSAGE_LENGTH = 512;

    private static final String SEPARATOR = " ";

    /**
     * Uses the android.util.Log constants, where a higher value is more severe. A call logs when
     * its level is at or above this value, so WARN (5) passes under INFO (4) while DEBUG (3) does
     * not.
     */
    private static int logLevel = android.util.Log.INFO;

    /**
     * Entries build up, at most MAX_ENTRIES with the oldest dropped first, until getLogBuffer
     * clears them. Access goes through the ScreenLogger.class
     * lock, since LinkedList is not thread-safe.
     */
    private static final Queue<String> logBuffer = new LinkedList<String>() {
        // add is overridden to route through addEntry, and both end in LinkedList.add, so either
        // name appends exactly one entry.
        public boolean addEntry(String logEntry) {
            return super.add(logEntry);
        }

        @Override
        public boolean add(String logEntry) {
            return addEntry(logEntry);
        }
    };

    /**
     * DEBUG 一些调试信息
     *
     * @param tag     tag
     * @param message message
     * @param args    args
     */
    public static void debug(String tag, String message, Object... args) {
        if (logLevel <= android.util.Log.DEBUG) {
            // Formatting happens only after the level check, so disabled debug calls skip
            // String.format. message must be a valid format string for args, so a literal % needs
            // %%.
            message = String.format(Locale.ROOT, message, args);
            appendToBuffer(tag, message);
            android.util.Log.d(TAG_PREFIX + tag, message);
        }
    }

    /**
     * error
     *
     * @param tag     tag
     * @param message message
     */
    public static void error(String tag, String message) {
        if (logLevel <= android.util.Log.ERROR) {
            // error, warn and info store message as given, with no format step.
            appendToBuffer(tag, message);
            android.util.Log.e(TAG_PREFIX + tag, message);
        }
    }

    /**
     * WARN 警告信息
     *
     * @param tag     tag
     * @param message message
     */
    public static void warn(String tag, String message) {
        if (logLevel <= android.util.Log.WARN) {
            appendToBuffer(tag, message);
            android.util.Log.w(TAG_PREFIX + tag, message);
        }
    }

    /**
     * INFO 一般信息
     *
     * @param tag     tag
     * @param message message
     */
    public static void info(String tag, String message) {
        if (logLevel <= android.util.Log.INFO) {
            appendToBuffer(tag, message);
            android.util.Log.i(TAG_PREFIX + tag, message);
        }
    }

    /**
     * errorWithThrowable
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     */
    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (logLevel <= android.util.Log.ERROR) {
            appendToBuffer(tag, message);
            // Only logcat gets the throwable; the buffer keeps just the message text.
            android.util.Log.e(TAG_PREFIX + tag, message, throwable);
        }
    }

    /**
     * As a static synchronized method it locks ScreenLogger.class, the same lock getLogBuffer
     * takes, so trimming and adding cannot interleave with draining.
     */
    private static synchronized void appendToBuffer(String tag, String message) {
        String time = getFormatTime();
        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();
        String header = getFormatStr(time, pid, tid, tag);
        // Drops the oldest entries until there is room, so the size after the add is at most 500.
        while (logBuffer.size() >= MAX_ENTRIES) {
            logBuffer.poll();
        }
        logBuffer.add(header + ": " + message);
    }

    private static String getFormatTime() {
        // Gives month-day hour:minute:second.millis in the default time zone, with a new formatter
        // built on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    private static String getFormatStr(String time, int pid, long tid, String tag) {
        // Builds the header as time, pid, thread id and tag separated by single spaces;
        // appendToBuffer then adds ": " and the message.
        StringBuilder sb = new StringBuilder();
        sb.append(time);
        sb.append(SEPARATOR);
        sb.append(pid);
        sb.append(SEPARATOR);
        sb.append(tid);
        sb.append(SEPARATOR);
        sb.append(tag);
        return sb.toString();
    }

    /**
     * 获取日志
     *
     * @return String
     */
    public static String getLogBuffer() {
        // This marker goes to logcat only, not into the buffer, whatever logLevel is.
        android.util.Log.d(TAG_PREFIX, "getLogBuffer");
        java.util.List<String> list;
        synchronized (ScreenLogger.class) {
            // Copying and clearing happen under one lock, so entries logged meanwhile land in the
            // next call's result. Joining runs outside the lock, and an empty buffer gives "".
            list = new ArrayList<String>(logBuffer);
            logBuffer.clear();
        }
        return list.stream().collect(Collectors.joining(System.lineSeparator()));
    }
}
