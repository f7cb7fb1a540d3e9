package il.co.calrivia.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Record of one server call: where it went, what it sent, when it was sent, answered and parsed,
 * and the answer. toString() is what gets logged and mailed to developers.
 */
public class ApiCallLog {
    private final String url;
    private final String apiMethod;
    private final HashMap<String, String> params;
    private long sendRequestTs;
    private long responseTs;
    private long afterParseTs;
    private String response;

    /**
     * A null params map is replaced by an empty one, since parameters are added to it later.
     */
    public ApiCallLog(String url, String methodName, HashMap<String, String> params) {
        this.url = url;
        this.apiMethod = methodName;
        this.params = params != null ? params : new HashMap<>();
    }

    /**
     * Called on every send, so a retried call shows its last send time.
     */
    public void saveBeforeSendRequest() {
        sendRequestTs = System.currentTimeMillis();
    }

    public void saveOnResponse() {
        responseTs = System.currentTimeMillis();
    }

    public void saveAfterParse() {
        afterParseTs = System.currentTimeMillis();
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Example:
     * <pre>
     * Method: applicationToken
     * Url: http://localhost:8080/api/android/1.2/applicationToken
     * Params: {androidId=1234}
     * Sent: 2024-05-01 10:00:00.000
     * Answered: 2024-05-01 10:00:00.120 (120 ms)
     * Parsed: 2024-05-01 10:00:00.125 (5 ms)
     * Response: {"errorId":0,...}
     * </pre>
     * Times not reached yet read "-".
     */
    @Override
    public String toString() {
        return "Method: " + apiMethod + "\n"
                + "Url: " + url + "\n"
                + "Params: " + params + "\n"
                + "Sent: " + formatTime(sendRequestTs) + "\n"
                + "Answered: " + formatTime(responseTs) + formatDuration(sendRequestTs, responseTs) + "\n"
                + "Parsed: " + formatTime(afterParseTs) + formatDuration(responseTs, afterParseTs) + "\n"
                + "Response: " + (response != null ? response : "-") + "\n";
    }

    private static String formatTime(long ts) {
        return ts == 0 ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(ts));
    }

    private static String formatDuration(long from, long to) {
        return from == 0 || to == 0 ? "" : " (" + (to - from) + " ms)";
    }
}
