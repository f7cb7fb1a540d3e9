/*
 * Parses the server's time response into server time in milliseconds, a time-zone id and a locale,
 * then records how far the device clock is from the server clock. createResponse must run before
 * the getters, which otherwise return 0 and null.
 */
package il.co.calrivia.data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.server_responses.BaseResponse;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TimeData extends BaseResponse {
    private long serverTimeInMili;
    private long offestServerTimeInMili;
    private String timeZone;
    private Locale locate;


    /**
     * Subtracts server time from the device's current epoch time. For example, a device at
     * 1,005,000 ms and a server at 1,000,000 ms give 5,000, which is positive when the device is
     * ahead.
     */
    private void calculateOffestTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone), locate);
        offestServerTimeInMili = calendar.getTimeInMillis() - serverTimeInMili;
    }

    public long getServerTimeInMili() {
        return serverTimeInMili;
    }
    public long getOffsetServerTimeInMili() {
        return offestServerTimeInMili;
    }

    public Locale getLocate() {
        return locate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public BaseResponse createResponse(JSONObject jsonObject) {
        // The fallback is current millis divided by SECOND, so it is in the same unit as
        // server_time; multiplying back gives milliseconds, dropping any remainder below one
        // SECOND.
        serverTimeInMili = Parser.jsonParse(jsonObject, "server_time", System.currentTimeMillis() / TimeManager.SECOND) * TimeManager.SECOND;
        timeZone = Parser.jsonParse(jsonObject, "time_zone", TimeManager.DEFAULT_TIME_ZONE);
        String language = Parser.jsonParse(jsonObject, "language", TimeManager.DEFAULT_LOCALE);
        locate = new Locale(language);
        calculateOffestTime();
        return this;
    }
}
