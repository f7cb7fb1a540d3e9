/*
 * Checks that TimeManager formats and parses times in the time zone named in its TimeData, not in
 * the JVM's default zone, and that it turns durations into a phrase with a single unit. TimeData
 * is built from a JSON answer and set first, and every later call depends on it.
 */
package il.co.calrivia.managers;

import static org.junit.Assert.assertEquals;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.data.TimeData;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class TimeManagerTest extends AppTestCase {

    @Test
    public void timesAreShownAndReadInTheDeclaredZone() throws JSONException {
        TimeManager time = app.getTimeManager();
        time.setTimeData((TimeData) new TimeData().createResponse(new JSONObject("{\"time_zone\":\"Asia/Jerusalem\",\"language\":\"en\"}")));
        // 2023-11-14 22:13:20 UTC is 00:13:20 on the 15th in Jerusalem
        long ts = 1700000000000L;

        // getTime writes the hour without a leading zero ("0:13"), while the 4-digit form pads it
        // ("00:13").
        assertEquals("0:13", time.getTime(ts));
        assertEquals("00:13", time.getTimeFormat4Digit(ts));
        assertEquals("00:13:20", time.getTimeFormat6Digit(ts));
        assertEquals("15.11.2023 00:13", time.getTimeDate(ts));
        assertEquals("15.11.2023", time.getDate(ts));

        // The Calendar uses the declared zone, so the hour read back is that zone's local hour.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        // stringHoureToTS accepts "2145" without a colon as well as "09:30" with one.
        today.setTimeInMillis(time.stringHoureToTS("2145", app));
        assertEquals(21, today.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, today.get(Calendar.MINUTE));
        today.setTimeInMillis(time.stringHoureToTS("09:30", app));
        assertEquals(9, today.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, today.get(Calendar.MINUTE));

        // getTimeString keeps only the largest whole unit: 2 days plus 1 hour gives "2 days", and
        // 3 hours plus 5 minutes gives "3 hours".
        assertEquals("2 days", time.getTimeString(2 * TimeManager.DAY + TimeManager.HOUR, "days", "hours", "minutes"));
        assertEquals("3 hours", time.getTimeString(3 * TimeManager.HOUR + 5 * TimeManager.MINTUE, "days", "hours", "minutes"));
        assertEquals("45 minutes", time.getTimeString(45 * TimeManager.MINTUE, "days", "hours", "minutes"));
        // getDiffDays takes seconds: the two arguments differ by 2 × 86400 seconds, which gives 2.
        assertEquals(2, TimeManager.getDiffDays(1700000000L, 1700000000L + 2 * 24 * 60 * 60));
    }
}
