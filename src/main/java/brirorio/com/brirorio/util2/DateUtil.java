/*
 * Converts between "yyyy-MM-dd HH:mm" text and epoch milliseconds in the default time zone, and
 * builds display strings from a timestamp: relative ages, weekday names, and times rounded down to
 * the quarter hour. A new SimpleDateFormat is made on every call, so no formatter is shared
 * between threads.
 */
package brirorio.com.brirorio.util2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 判断日期时间是否早于当前时间半小时之后
     *
     * @param formatDate
     * @param formatTime
     * @return
     */
    public static boolean isWithinHalfHour(String formatDate, String formatTime) {
        long dateTime = parseMillis(formatDate + " " + formatTime);
        // 1800000 ms is 30 minutes; the result is true for any time before now plus 30 minutes,
        // past times included, and also when parsing fails, since parseMillis then returns now.
        long thirtyLaterTimeMillis = System.currentTimeMillis() + 1800000L;
        return thirtyLaterTimeMillis > dateTime;
    }

    /**
     * 获取当前半小时后的时间字符串
     *
     * @return
     */
    public static String getThirtyMinutesLater() {
        return formatDateTime(System.currentTimeMillis() + 1800000L);
    }

    /**
     * 解析日期,失败时返回当前时间
     *
     * @param time
     * @return
     */
    public static long parseMillis(String time) {
        long millis = 0L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Any parse failure, including null or text in another pattern, falls back to the
            // current time, so callers cannot tell bad input from now.
            millis = simpleDateFormat.parse(time).getTime();
        } catch (Exception e) {
            millis = new Date().getTime();
        }
        return millis;
    }

    /**
     * 毫秒串转换成"yyyy-MM-dd HH:mm"格式
     *
     * @param value
     * @return
     */
    public static String formatDateTime(long value) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(new Date(value));
    }

    /**
     * 毫秒串转换成"HH:mm"格式
     *
     * @param value
     * @return
     */
    public static String formatTime(long value) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(value));
    }

    /**
     * 将毫秒值转换成日期时间串
     *
     * @param time
     * @return
     */
    public static String formatRelative(long time) {
        long delta = System.currentTimeMillis() - time;
        String timeText = "";
        if (delta < 0) {
            // 未来时间,返回空串
        } else if (delta < 5 * 60 * 1000L) {    // 5分钟内
            long minutes = delta / 60000L;
            // Minutes are floored, so 150 s ago gives "2分钟前"; anything under a minute is shown as
            // "1分钟前".
            minutes = minutes == 0 ? 1 : minutes;
            timeText = minutes + "分钟前";
        } else if (delta < 24 * 60 * 60 * 1000L) {    // 1天内
            // Up to 24 hours back only the clock time is shown, even when it falls on the previous
            // day.
            timeText = formatTime(time);
        } else if (delta < 7 * 24 * 60 * 60 * 1000L) {    // 一周内
            timeText = formatWeekday(time);
        } else {
            timeText = formatDateTime(time);
        }
        return timeText;
    }

    /**
     * 毫秒串转换成星期
     *
     * @param value
     * @return
     */
    public static String formatWeekday(long value) {
        Date date = new Date(value);
        String[] dayOfWeekDays = {"星期日", "星期一", "星期二",
                "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // that starts with 星期日.
        int days = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;
        days = days < 0 ? 0 : days;
        return dayOfWeekDays[days];
    }

    /**
     * 将分钟向下取整到"00"、"15"、"30"、"45"中的一个
     *
     * @param time
     * @return
     */
    public static String roundToQuarterHour(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Minutes are the text after the first colon: "09:37" yields 37 and returns "09:30";
        // non-numeric text there, such as seconds, makes Integer.valueOf throw
        // NumberFormatException.
        int minutes = Integer.valueOf(time.substring(time.indexOf(":") + 1, time.length()));
        String minuteStr = null;
        if (0 <= minutes && minutes < 15) {
            minuteStr = "00";
        } else if (15 <= minutes && minutes < 30) {
            minuteStr = "15";
        } else if (30 <= minutes && minutes < 45) {
            minuteStr = "30";
        } else if (45 <= minutes && minutes < 60) {
            minuteStr = "45";
        }
        return time.substring(0, time.indexOf(":")) + ":" + minuteStr;
    }
}
