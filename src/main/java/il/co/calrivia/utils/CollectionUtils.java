/*
 * Static helpers that turn delimited strings into lists, turn arrays and lists into
 * comma-separated strings, and read parameters from a URL or QR code link. The URL helpers split
 * their parameter text through string2list.
 */
package il.co.calrivia.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CollectionUtils {
    public static final String COMMA_PARAM = ",";
    public static final String UNDER_SCORE_PARAM = "_";
    private static final String SPLIT_PARAM = "&";
    private static final String SPLIT_PARAMS = "?";
    private static final String QR_CODE = "/qr/";

    public static List<String> csv2list(String text) {
        // String.split drops trailing empty pieces, so "a,,b," gives [a, "", b]. Arrays.asList
        // returns a fixed-size list.
        return Arrays.asList(text.split(","));
    }

    public static List<String> listSplitedByRegex(String text, String regex) {
        // The separator is a regular expression, so characters such as "." or "?" must be escaped.
        return Arrays.asList(text.split(regex));
    }

    public static List<String> string2list(String text, String regex) {
        List<String> stringList = new ArrayList<>();
        // Each character of regex is its own separator, and runs of separators count as one, so
        // "a&&b" gives [a, b]. A null text makes strings null and throws at strings.length.
        String[] strings = StringUtils.split(text, regex);
        for (int i = 0; i < strings.length; i++) {
            stringList.add(strings[i]);
        }
        return stringList;
    }

    public static String intArrayToCSV(int[] ids) {
        String ans = "";
        if (ids.length > 0) {
            StringBuilder csv = new StringBuilder();
            for (int id : ids) {
                csv.append(id).append(COMMA_PARAM);
            }
            // Every id is followed by a comma, so the last character is dropped: {1, 2} builds
            // "1,2," and returns "1,2". An empty array returns "".
            ans = csv.deleteCharAt(csv.length() - 1).toString();
        }
        return ans;
    }

    public static String longArrayToCSV(long[] ids) {
        String ans = "";
        if (ids.length > 0) {
            StringBuilder csv = new StringBuilder();
            for (long id : ids) {
                csv.append(id).append(COMMA_PARAM);
            }
            ans = csv.deleteCharAt(csv.length() - 1).toString();
        }
        return ans;
    }

    public static String stringArrayToCsv(String[] ids) {
        String ans = "";
        if (ids.length > 0) {
            StringBuilder csv = new StringBuilder();
            for (String id : ids) {
                csv.append(id).append(COMMA_PARAM);
            }
            ans = csv.deleteCharAt(csv.length() - 1).toString();
        }
        return ans;
    }

    public static HashMap<String, String> url2ParamsList(String url) {
        HashMap<String, String> paramsList = new HashMap();
        if (url != null && url.contains(SPLIT_PARAMS)) {
            // Keeps everything after the first '?' and removes any later '?'. For "x?a=1&b=2" this
            // gives "a=1&b=2", which becomes {a=1, b=2}.
            String params = url.substring(url.indexOf(SPLIT_PARAMS) + 1, url.length()).replace(SPLIT_PARAMS, "");
            List<String> keyValues = string2list(params, SPLIT_PARAM);
            for (String keyValuePairs : keyValues) {
                // A repeated key keeps its last value; a key without a value gets "".
                String[] pair = StringUtils.split(keyValuePairs, "=");
                // Only the first two pieces are kept, so "a=b=c" maps a to b.
                paramsList.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return paramsList;
    }

    public static List<String> qrCode2ParamsList(String url) {
        List<String> paramsList = new ArrayList<>();
        if (url != null && url.contains(QR_CODE)) {
            // Returns the bare "&"-separated tokens, not key/value pairs. With no '?', indexOf
            // gives -1 and the whole url is split.
            url = url.substring(url.indexOf(SPLIT_PARAMS) + 1, url.length()).replace(SPLIT_PARAMS, "");
            paramsList = string2list(url, SPLIT_PARAM);
        }
        return paramsList;
    }


    public static String list2csv(List<?> objects) {
        StringBuilder csv = new StringBuilder();
        int index = 0;
        for (Object object : objects) {
            csv.append(object);
            // index counts the elements written so far, so a comma follows every element except
            // the last. For [1, 2, 3] this gives "1,2,3". Null elements print as "null".
            if ((index++) < (objects.size() - 1)) {
                csv.append(COMMA_PARAM);
            }
        }
        return csv.toString();
    }

    public static String list2csvWithSpace(List<String> strings) {
        StringBuilder csv = new StringBuilder();
        for (String string : strings) {
            // Empty strings are skipped, and " , " goes only between kept items, so ["a", "", "b"]
            // gives "a , b".
            if (string.isEmpty()){
                continue;
            }else {
                if (csv.length() > 0) {
                    csv.append(" , ");
                }
                csv.append(string);
            }

        }
        return csv.toString();
    }
}
