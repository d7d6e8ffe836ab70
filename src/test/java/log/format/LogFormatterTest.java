/*
 * Checks the entry LogFormatter builds for one record: level letter, local time with milliseconds,
 * process id, thread name, tag and message, followed by the exception's stack trace.
 */
package log.format;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogFormatterTest {

    @Test
    public void formatsARecordWithItsStackTrace() {
        // The thread is never started; only its name ends up in the entry.
        Thread worker = new Thread("worker");
        String entry = LogFormatter.INSTANCE.formatEntry(16, worker, 1_700_000_000_005L, "Net", "请求失败",
                new IllegalStateException("timeout"));
        // Date and time are matched loosely because they depend on the time zone. Only the
        // milliseconds are fixed, since 1_700_000_000_005 mod 1000 = 5, and level 16 shows as E.
        String head = "E/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.005 \\[" + Process.myPid()
                + "\\]\\[worker\\]\\[Net\\] 请求失败\n\\* Exception : \n";
        // (?s) lets .* run over the rest of the trace's lines up to the final newline.
        assertTrue(entry, entry.matches("(?s)" + head + "java\\.lang\\.IllegalStateException: timeout\n"
                + "\\s+at log\\.format\\.LogFormatterTest\\.formatsARecordWithItsStackTrace.*\n"));
    }
}
