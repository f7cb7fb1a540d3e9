/*
 * Keeps a server time offset and a time zone id in static fields shared by all callers; they are
 * loaded lazily from disk and replaced through setTimeData, which also writes them back. Static
 * helpers derive "server now" as device epoch time minus that offset, and a sampling cutoff 72
 * hours before it. Instance methods format epoch milliseconds as clock and date strings in the
 * stored zone and locale. They also turn an "HH:mm"-style string into a timestamp for today, and
 * render durations as whole days, hours or minutes.
 */
package il.co.calrivia.managers;

import android.content.Context;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.TimeData;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.NumberUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The type Time manager.
 */
public class TimeManager extends BaseManager {
    public static final String FILE_NAME = "TimeManager";

    public static final String DEFAULT_TIME_ZONE = "Asia/Jerusalem" ;
    public static final String DEFAULT_LOCALE = "he";
    public static final int SECOND = 1000;
    public static final int MINTUE = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY = 86400000;
    public static final int NO_DAY = -1;
    /**
     * 72 hours, that is 259,200,000 ms, subtracted by getLastTimeToSampleInMilli.
     */
    private static final long LAST_TIME_TO_SAMPLE_TS = 72 * HOUR;
    private static final int SORT_ORDER = 16;
    private static final String OFFEST_TIME_IN_MILI = "offestTimeInMili";
    private static final String TIME_ZONE_ID = "timeZoneId";
    private static TimeManager timeManager;
    /**
     * Zero doubles as "not loaded yet", so a stored offset of zero is read from disk again on
     * every call.
     */
    private static long offestServerTimeInMili;
    private static String timeZone;
    /**
     * Public and static, so every formatter shares it; setTimeData replaces it, but saveData does
     * not persist it, so after a restart it stays ENGLISH until setTimeData runs again.
     */
    public static Locale locate = Locale.ENGLISH;

    protected TimeManager(BaseApplication app) {
        super(app);
    }

    /**
     * Gets the instance.
     *
     * @param app the app
     * @return the time manager
     */
    public static TimeManager getInstance(BaseApplication app) {
        if(timeManager == null)
            timeManager = new TimeManager(app);
        return timeManager;
    }

    /**
     * Gets time zone.
     *
     * @param context the context
     * @return the time zone
     */
    public static TimeZone getTimeZone(Context context) {
        if(timeZone == null || timeZone.isEmpty()) {
            // Reads the disk only while no id is cached; a null read falls back to
            // DEFAULT_TIME_ZONE and is cached, so the disk is not read again.
            timeZone = BaseApplication.getApp().readFromDisk(FILE_NAME, TIME_ZONE_ID);
            if (timeZone == null) {
                timeZone = DEFAULT_TIME_ZONE;
            }
        }
        return TimeZone.getTimeZone(timeZone);
    }

    /**
     * Gets current time with offset in milli.
     *
     * @param context the context
     * @return the current time with offset in milli
     */
    public static long getCurrentTimeWithOffsetInMilli(Context context) {

        if(offestServerTimeInMili == 0) {
            String timestamp = BaseApplication.getApp().readFromDisk(FILE_NAME, OFFEST_TIME_IN_MILI);
            offestServerTimeInMili = NumberUtils.getLongFromString(timestamp);
        }
        Calendar cal = Calendar.getInstance(getTimeZone(context), locate);
        // The zone does not change getTimeInMillis, so the result is device epoch time minus the
        // offset; for example, device 1,000,000 ms with offset 2,000 gives 998,000.
        return cal.getTimeInMillis() - offestServerTimeInMili;
    }

    public static long getLastTimeToSampleInMilli(Context context) {

        if(offestServerTimeInMili == 0) {
            String timestamp = BaseApplication.getApp().readFromDisk(FILE_NAME, OFFEST_TIME_IN_MILI);
            offestServerTimeInMili = NumberUtils.getLongFromString(timestamp);
        }
        Calendar cal = Calendar.getInstance(getTimeZone(context), locate);

        // The same server-adjusted now, moved 72 hours back: 998,000 becomes 998,000 −
        // 259,200,000.
        return cal.getTimeInMillis() - offestServerTimeInMili - LAST_TIME_TO_SAMPLE_TS;
    }

    /**
     * Gets system time.
     *
     * @return the system time
     */
    public static long getSystemTime() {
        return getCalendar().getTimeInMillis();
    }

    /**
     * Gets calendar.
     *
     * @return the calendar
     */
    public static Calendar getCalendar() {
        // The GMT zone affects only field reads; the epoch milliseconds match any other zone.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Gets unix time.
     *
     * @return the unix time
     */
    public static long getUnixTime() {
        // Integer division drops the milliseconds; for example, 12,345 ms gives 12 seconds.
        return (getSystemTime() / (SECOND));
    }




    @Override
    public void reset() {
        super.reset();
        timeManager = null;
    }

    /**
     * Sets time data.
     *
     * @param timeData the time data
     */
    public void setTimeData( TimeData timeData) {
        offestServerTimeInMili = timeData.getOffsetServerTimeInMili();
        timeZone = timeData.getTimeZone();
        locate = timeData.getLocate();
        // The fields are assigned before saving, so saveData writes the new zone and offset.
        saveData();
        LoggingHelper.d("serverTimeInMili:"+timeData.getServerTimeInMili());
        LoggingHelper.d("timeZone:"+timeZone);
        LoggingHelper.d("offestServerTimeInMili:"+offestServerTimeInMili);
        LoggingHelper.d("locate:"+locate);
    }

    private void saveData() {
       app().writeToDisk(FILE_NAME,TIME_ZONE_ID,timeZone) ;
        app().writeToDisk(FILE_NAME,OFFEST_TIME_IN_MILI,""+offestServerTimeInMili) ;
    }


    /**
     * Gets time zone as gmt.
     *
     * @return the time zone as gmt
     */
    public static String getTimeZoneAsGMT() {
        Date date = getCalendar().getTime();
        // The formatter uses the device default zone, not GMT, so it prints the device's zone
        // text; when that text is in GMT form, for example "GMT+02:00", the next line leaves
        // "+02:00".
        DateFormat timeZoneFormat = new SimpleDateFormat("z");
        String tz = timeZoneFormat.format(date);
        return tz.replace("GMT","");
    }


    /**
     * Gets time zone.
     *
     * @return Time zone
     **/
    protected TimeZone getTimeZone(){ return getTimeZone(app());}

    public int getDayInWeek(long  timeInMill)
    {
        Date date = new Date(timeInMill);
        // Uses the device default zone, not the stored one; it returns 1 for Sunday through 7 for
        // Saturday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    public String getTime(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        // "H" gives no leading zero, so 9:05 comes out as "9:05", while getTimeFormat4Digit gives
        // "09:05".
        SimpleDateFormat formatter = new SimpleDateFormat("H:mm",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);

    }
    public String getTimeFormat4Digit(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);

    }
    public String getTimeFormat6Digit(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);

    }
    public String getTimeDate(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);
    }

    public String getFullTimeDate(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        // Uses the same pattern as getTimeDate, so the two return identical text.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);
    }

    public String getDate(long  timeInMill)
    {
        Date currentTime = new Date(timeInMill);
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy",locate);
        formatter.setTimeZone(getTimeZone());
        return formatter.format(currentTime);
    }

    public long stringHoureToTS(String time,Context context) {
        // Strings shorter than four characters give 0 rather than a timestamp.
        if(time.isEmpty() || time.length() < 4) {
            return 0L;
        }
        // Takes the first two and last two characters, so "0930" and "09:30" both give hour 9 and
        // minute 30.
        String houre = time.substring(0, 2);
        String minute = time.substring(time.length() - 2);
        int houreInt = NumberUtils.getNumberFromStringInteger(houre) ;
        int minuteInt = NumberUtils.getNumberFromStringInteger(minute);
        Calendar calendar = Calendar.getInstance(getTimeZone(), locate);
        // Starts from server-adjusted now in the stored zone, so the date is today's; seconds and
        // milliseconds carry over from the current time because they are not reset.
        calendar.setTimeInMillis(getCurrentTimeWithOffsetInMilli(context));
        calendar.set(Calendar.HOUR_OF_DAY, (houreInt));
        calendar.set(Calendar.MINUTE, (minuteInt));
        return calendar.getTime().getTime();
    }
    public   String getTimeString(long milliSeconds, String dayString, String hourString, String minuteString) {
        // Strictly greater than a day: 90,000,000 ms gives "1" plus dayString, while exactly
        // 86,400,000 falls through and shows 24 hours.
        if (milliSeconds > (DAY)) {
            return (milliSeconds / (DAY)) + " " + dayString;
        }
        return getHourOrMinuteTimeString(milliSeconds,hourString,minuteString);
    }

    public  String getHourOrMinuteTimeString(long milliSeconds, String hourString,String minuteString) {
        // For example, 5,400,000 ms gives 1 hour; exactly 3,600,000 gives 60 minutes, and anything
        // under a minute gives 0 minutes.
        if (milliSeconds > (HOUR)) {
              return (milliSeconds / (HOUR)) + " " + hourString;
        }
        return  (milliSeconds / (MINTUE)) + " " + minuteString;

    }

    public static long getDiffDays(long olderTime , long newerTime) {
         long diffInSec = newerTime - olderTime;
         // Divides by 86,400, so it returns whole days only when both times are in seconds; for
         // example, a difference of 172,800 gives 2. If the arguments are swapped the result is
         // negative.
         return diffInSec / 60 / 60 / 24;
     }
}
