/*
 * Unit tests for the helpers in CommonUtils, TimeFormatter, JsonUtils and AmrUtils. The
 * time-format tests build their inputs from the current clock: ago takes an offset in milliseconds
 * and dayAt takes calendar days. Some expected strings are therefore computed from the same
 * Calendar that the formatter gets. The asserts that depend on the time of day or on the day of
 * the year check the case that applies when they run.
 */
package com.ralvevan.android.hzb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * A negative offset gives a time in the future, e.g. ago(-5000) is five seconds ahead.
     */
    private static Calendar ago(long millis) {
        return CommonUtils.createCalendarByMillis(System.currentTimeMillis() - millis);
    }

    /**
     * Goes back whole years, then optionally to a given day of that year, then back whole days,
     * and sets the hour and minute; seconds and milliseconds keep the current clock's values.
     * dayAt(1, 64, 0, 12, 0) is day 64 of last year at 12:00.
     */
    private static Calendar dayAt(int yearsBack, int dayOfYearOrZero, int daysBack, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.YEAR, -yearsBack);
        if (dayOfYearOrZero > 0) {
            time.set(Calendar.DAY_OF_YEAR, dayOfYearOrZero);
        }
        time.add(Calendar.DAY_OF_YEAR, -daysBack);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    @Test
    public void cipheredParamHidesItsTextAndDeciphersBack() {
        String param = "13800001111:密码";
        String ciphered = CommonUtils.cipherParam(param);
        assertFalse(ciphered.contains("13800001111"));
        assertEquals(param, CommonUtils.decipherParam(ciphered));
        // Text that cannot be deciphered gives an empty string, not an exception.
        assertEquals("", CommonUtils.decipherParam("abc"));
    }

    @Test
    public void distanceIsInMetresAndFormattedInMetresOrKilometres() {
        // one degree of latitude on a meridian: earth radius * pi / 180
        assertEquals(111319.4908, CommonUtils.getDistance(116.0, 39.0, 116.0, 40.0), 1e-4);
        assertEquals(0.0, CommonUtils.getDistance(116.0, 39.0, 116.0, 39.0), 0.0);
        assertEquals("999m", CommonUtils.formatDistance(999.9));
        assertEquals("1.50km", CommonUtils.formatDistance(1500));
    }

    @Test
    public void trendTimesAreRelativeToNow() {
        assertEquals("刚刚", TimeFormatter.timeForTrend(ago(30 * 1000L)));
        // A time five seconds in the future also reads 刚刚.
        assertEquals("刚刚", TimeFormatter.timeForTrend(ago(-5000L)));
        assertEquals("5分钟前", TimeFormatter.timeForTrend(ago(5 * 60 * 1000L + 1000)));
        // Yesterday at 12:05 reads 昨天 12:05, whatever the present hour.
        assertEquals("昨天 12:05", TimeFormatter.timeForTrend(dayAt(0, 0, 1, 12, 5)));
        // before 02:00 two hours back is yesterday
        Calendar twoHoursAgo = ago(2 * 3600 * 1000L + 1000);
        assertEquals(twoHoursAgo.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                ? "2小时前" : String.format("昨天 %02d:%02d", twoHoursAgo.get(Calendar.HOUR_OF_DAY),
                twoHoursAgo.get(Calendar.MINUTE)), TimeFormatter.timeForTrend(twoHoursAgo));
    }

    @Test
    public void chatTimesShowClockTodayYesterdayThenDates() {
        Calendar now = Calendar.getInstance();
        // Today's time shows only the clock, as HH:mm.
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                TimeFormatter.timeForChat(now));
        assertEquals("昨天 08:30", TimeFormatter.timeForChat(dayAt(0, 0, 1, 8, 30)));
        // Last year's date gets the year, in yyyy-MM-dd form with the month and day padded to two
        // digits.
        Calendar lastYear = dayAt(1, 64, 0, 12, 0);
        assertEquals(String.format("%d-%02d-%02d", lastYear.get(Calendar.YEAR), lastYear.get(Calendar.MONTH) + 1,
                lastYear.get(Calendar.DAY_OF_MONTH)), TimeFormatter.timeForChat(lastYear));
        // the first of January is a plain date unless it is today or yesterday
        if (now.get(Calendar.DAY_OF_YEAR) > 2) {
            // A date earlier this year drops the year and shows MM-dd.
            assertEquals("01-01", TimeFormatter.timeForChat(dayAt(0, 1, 0, 12, 0)));
        }
    }

    @Test
    public void badJsonGivesAnEmptyObject() {
        // Non-JSON text, null and a JSON array all give an empty object, not null, so optInt and
        // the like can still be called on the result.
        assertEquals(0, JsonUtils.stringToObject("not json").length());
        assertEquals(0, JsonUtils.stringToObject(null).length());
        assertEquals(0, JsonUtils.stringToObject("[1,2]").length());
        assertEquals(8003, JsonUtils.stringToObject("{\"code\":8003}").optInt("code"));
    }

    @Test
    public void amrDurationCountsTwentyMillisecondsPerFrame() throws Exception {
        File file = File.createTempFile("voice", ".amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write("#!AMR\n".getBytes("US-ASCII"));
        for (int i = 0; i < 50; i++) {
            // Each frame is 32 bytes; 50 frames at 20 ms each make 1000 ms.
            byte[] frame = new byte[32];
            frame[0] = 0x3C; // mode 7 (12.2 kbit/s): 31 bytes follow the header byte
            out.write(frame);
        }
        out.close();
        assertEquals(1000, AmrUtils.getAmrDuration(file.getPath()));
        // A missing file gives -1, not an exception.
        assertEquals(-1, AmrUtils.getAmrDuration(new File(file.getParent(), "missing.amr").getPath()));
        file.delete();
    }
}
