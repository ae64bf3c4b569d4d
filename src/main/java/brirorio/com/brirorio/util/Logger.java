/*
 * Static logger that sends each message to Logcat and, when file logging is on, to a daily log
 * file under the external storage directory. Each level method formats a line in writeLog, which
 * hands it to one background thread; that thread appends to the shared pendingLog buffer and, once
 * it holds 4096 characters or more, writes it out and prunes older files. configure sets the
 * switches and the file threshold, and a file named zdr.l in the external storage root turns both
 * outputs on whatever was passed. Lines still in the buffer below the threshold are not written by
 * any shown call.
 */
package brirorio.com.brirorio.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志控制类
 */
public class Logger {

    private static boolean fileLogging = false;
    /**
     * Threshold for the file only, compared with the Log constants: with the default INFO, error,
     * warn and info lines reach the file and debug lines do not.
     */
    private static int logLevel = Log.INFO;
    private static boolean consoleLogging = true;

    // 待写入文件的日志
    private static StringBuffer pendingLog = new StringBuffer();
    // 写日志到文件线程
    private static final Executor writeExecutor = Executors.newSingleThreadExecutor();

    public static void error(String tag, String log) {
        error(tag, log, null);
    }

    public static void warn(String tag, String log) {
        warn(tag, log, null);
    }

    public static void info(String tag, String log) {
        info(tag, log, null);
    }

    public static void debug(String tag, String log) {
        debug(tag, log, null);
    }

    /**
     * A null message is dropped for both outputs; a null throwable adds an empty stack trace
     * string, so only the message is printed.
     */
    public static void error(String tag, String log, Throwable e) {
        if (log != null) {
            if (fileLogging && logLevel <= Log.ERROR) {
                writeLog("E", tag, log, e);
            }
            if (consoleLogging) {
                Log.e(tag, log + Log.getStackTraceString(e));
            }
        }
    }

    public static void warn(String tag, String log, Throwable e) {
        if (log != null) {
            if (fileLogging && logLevel < Log.ERROR) {
                writeLog("W", tag, log, e);
            }
            if (consoleLogging) {
                Log.w(tag, log + Log.getStackTraceString(e));
            }
        }
    }

    public static void info(String tag, String log, Throwable e) {
        if (log != null) {
            if (fileLogging && logLevel < Log.WARN) {
                writeLog("I", tag, log, e);
            }
            if (consoleLogging) {
                Log.i(tag, log + Log.getStackTraceString(e));
            }
        }
    }

    public static void debug(String tag, String log, Throwable e) {
        if (log != null) {
            if (fileLogging && logLevel < Log.INFO) {
                writeLog("D", tag, log, e);
            }
            if (consoleLogging) {
                Log.d(tag, log + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Builds one pipe-separated line of level, time, caller class, method and line, tag, message
     * and stack trace, then queues it, so the calling thread never touches the file.
     */
    private static void writeLog(final String level, final String where, final String msg, final Throwable e) {

        final StringBuffer sb = new StringBuffer();
        sb.append(level).append("|");// 日志级别
        sb.append(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).append("|");// 日期
        // Index 0 is writeLog and 1 the three-argument level method; when the call came through a
        // two-argument overload, 2 is that overload and 3 is the code that logged. The caller
        // fields are left out whenever a throwable is passed.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack != null && e == null && stack.length >= 4) {
            int index = 3;
            sb.append(stack[index].getClassName()).append("|");// 来源类名
            sb.append(stack[index].getMethodName()).append("|");// 来源方法
            sb.append(stack[index].getLineNumber()).append("|");// 来源行号
        }
        sb.append(where).append("|");
        sb.append(msg).append("|").append(Log.getStackTraceString(e));
        sb.append("\n");
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pendingLog.append(sb.toString());
                // The same 4096 check is repeated inside flushToFile, so that method can also be
                // called on its own with force true.
                if (pendingLog.length() >= 1024 * 4) {
                    File logDir = getLogDirectory();
                    flushToFile(logDir, false);
                    cleanOldLogs(logDir);
                }
            }
        });
    }

    /**
     * 将日志缓存刷到本地文件中
     * <p>
     * 缓冲到达一定大小再执行写文件
     *
     * @param force 是否不论缓冲大小都写文件
     */
    private static void flushToFile(File logDir, boolean force) {
        // When external storage is not mounted the buffer is kept and keeps growing until a later
        // flush finds it mounted.
        if (force || pendingLog.length() >= 1024 * 4) {
            String dateStr = formatDate(new Date(), "yyyy-MM-dd");
            String suffixStr = ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// sd卡可用
            {
                File logfile = new File(logDir, dateStr + suffixStr);
                String data = pendingLog.toString();
                // The buffer is emptied before the write is attempted, so text taken here is not
                // written twice by a later flush.
                pendingLog.delete(0, pendingLog.length());
                FileWriter fw = null;
                try {
                    if (!logDir.exists() && !logDir.mkdirs()) {
                        return;
                    }
                    if (!logfile.exists() && !logfile.createNewFile()) {
                        return;
                    }
                    // Opened in append mode, so every flush on the same day adds to one file named
                    // by that day's date plus .log.
                    fw = new FileWriter(logfile, true);
                    fw.write(data);
                    fw.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 配置日志策略
     *
     * @param isConsole  是否输出到控制台
     * @param isFile     是否输出到日志文件
     * @param loggerLvel log等级，仅控制日志文件等级
     */
    public static void configure(boolean isConsole, boolean isFile, int loggerLvel) {
        consoleLogging = isConsole;
        fileLogging = isFile;
        logLevel = loggerLvel;
        // The marker file is checked on each configure call and only switches outputs on, never
        // off.
        File file = new File(Environment.getExternalStorageDirectory(), "zdr.l");
        if (file.exists()) {
            consoleLogging = true;
            fileLogging = true;
        }
    }

    /**
     * 按格式格式化日期
     *
     * @param format yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String formatDate(Date d, String format) {
        String dateStr = null;
        if (d != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                dateStr = sdf.format(d);
            } catch (Exception e) {
                System.out.println("Logger\n");
                e.printStackTrace();
            }
        }
        return dateStr;
    }

    /**
     * 获取最近几天的日期（含今天）
     *
     * @return yyyy-MM-dd
     */
    public static String[] getRecentDates(int days) {
        Calendar c = Calendar.getInstance();
        String[] sDates;
        if (days <= 0) {
            sDates = new String[1];
            sDates[0] = formatDate(new Date(), "yyyy-MM-dd");
        } else {
            sDates = new String[days + 1];
            sDates[0] = formatDate(new Date(), "yyyy-MM-dd");
            for (int i = 0; i < days; i++) {
                c.add(Calendar.DAY_OF_YEAR, -1);
                Date d = c.getTime();
                String sDate = formatDate(d, "yyyy-MM-dd");
                sDates[i + 1] = sDate;
            }
        }
        return sDates;
    }

    /**
     * 清除N日前的日志
     */
    private static void cleanOldLogs(File logDir) {
        // Four days back plus today gives five kept dates.
        String[] logDates = getRecentDates(4);

        if (logDates != null && logDates.length > 0) {
            File[] logFolders = logDir.listFiles();

            if (logFolders == null) {
                System.out.println("Logger.cleanLogFile() fileDir.getAbsoluteFile() is null");
                return;
            }
            boolean expired = true;
            boolean isDeleted;
            int len = logDates.length;
            for (File file : logFolders) {
                expired = true;
                String name = file.getName();
                for (int j = 0; j < len; j++) {
                    // A file is kept only when its name starts with one of those dates and ends in
                    // log, so a file from six days ago and any other file in the folder are
                    // deleted.
                    if (name.startsWith(logDates[j]) && name.endsWith("log")) {
                        expired = false;
                        break;
                    }
                }
                if (expired) {
                    isDeleted = file.delete();
                    System.out.println("Logger.cleanLogFile() delete ..." + isDeleted);
                }
            }
        }
    }


    /**
     * 获取本地缓存目录
     */
    private static File getLogDirectory() {
        // Creates the folder when missing; a failed mkdirs is checked again in flushToFile before
        // writing.
        File dir = new File(Environment.getExternalStorageDirectory(), "brirorio/log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
