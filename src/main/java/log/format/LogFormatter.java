/*
 * Builds one text log entry containing a level label, the date-time to the millisecond, the
 * process id, the thread name, the tag and the message, plus the throwable's stack trace when one
 * is given. The class holds no state, so the single INSTANCE can be shared.
 */
package log.format;

import android.os.Process;
import android.text.format.Time;
import android.util.Log;

/**
 * 日志格式化器
 * 生成统一格式的日志输出
 *
 */
public final class LogFormatter {

    public static final LogFormatter INSTANCE = new LogFormatter();

    /**
     * 格式化日志条目
     *
     * @param level     日志等级
     * @param thread    当前线程
     * @param timestamp 时间戳（毫秒）
     * @param tag       标签
     * @param message   日志消息
     * @param throwable 异常（可空）
     * @return 格式化后的日志字符串
     */
    public String formatEntry(int level, Thread thread, long timestamp,
                              String tag, String message, Throwable throwable) {
        // Milliseconds within the second, since Time keeps only whole seconds; a timestamp ending
        // in 042 yields 42.
        final long ms = timestamp % 1000L;
        final Time time = new Time();
        time.set(timestamp);
        final StringBuilder sb = new StringBuilder();
        // 日志等级
        sb.append(this.levelLabel(level));
        sb.append('/');
        // 时间
        sb.append(time.format("%Y-%m-%d %H:%M:%S"));
        sb.append('.');
        // Pads to three digits: 5 becomes 005, 42 becomes 042, and 420 stays as is.
        if (ms < 10L) {
            sb.append("00");
        } else if (ms < 100L) {
            sb.append('0');
        }
        sb.append(ms)
          .append(' ')
          .append('[').append(Process.myPid()).append(']')
          .append('[').append(thread == null ? "N/A" : thread.getName()).append(']')
          .append('[').append(tag).append(']')
          .append(' ')
          .append(message)
          .append('\n');
        // 异常堆栈
        if (throwable != null) {
            // Follows the message's newline, so the trace starts on its own line.
            sb.append("* Exception : \n")
              .append(Log.getStackTraceString(throwable))
              .append('\n');
        }
        return sb.toString();
    }

    /**
     * 等级对应的简短标签
     */
    public final String levelLabel(int level) {
        // Levels are single bits from 1 to 32; any other value, such as 0 or 3, gets '-'.
        switch (level) {
            case 1:
                return "V";
            case 2:
                return "D";
            case 4:
                return "I";
            case 8:
                return "W";
            case 16:
                return "E";
            case 32:
                return "A";
            default:
                return "-";
        }
    }
}
