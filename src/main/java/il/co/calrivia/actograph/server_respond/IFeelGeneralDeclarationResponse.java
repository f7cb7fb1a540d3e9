/*
 * Reads app-wide settings from a server JSON reply into fields that callers read through getters.
 * parseData first lets the base declaration response run its own parsing. It then turns the nested
 * "webviewsArr" object into a string map and reads each numeric or text setting through
 * Parser.jsonParse, passing a default value for each key. The getters only return what parseData
 * stored, so before it runs they give null or zero.
 */
package il.co.calrivia.actograph.server_respond;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IFeelGeneralDeclarationResponse extends BaseGeneralDeclarationResponse{
    public static final String KEY_WEB_VIEW_ARR_START_QUESTIONNARIE= "start_questionnaire",
    KEY_WEB_VIEW_ARR_HOW_IT_WORKS = "how_it_works",
    KEY_WEB_VIEW_ARR_TERMS = "terms",
    KEY_WEB_VIEW_ARR_QA = "qa",
    KEY_WEB_VIEW_ARR_ARTICALES = "articles";

    private HashMap<String, String> webViewMap;
    private int collectDataInterval;
    private String updateText;
    private int uploadZipFileInterval;
    private int startCollectDataHour;
    private String finishQuestionnaireDeepLink;
    private int preiodsTimePerThread;
    private int uploadAppLogsZipFileDayInterval;
    private int collectLocationSecondsInterval;
    private int collectLocationMetersInterval;
    private int uploadZipIntervalInDays;
    private int uploadZipFileDay;
    private int collectAccelometerInterval;
    private int wakeupRealTImeServiceSecondsInterval;


    @Override
    protected void parseData( JSONObject jsonObject) {
        // The base class parses first, so anything it sets is in place before the settings below
        // are read.
        super.parseData( jsonObject);

        // An empty JSONObject is passed as the default, so the map step below receives an object
        // rather than null when the key is absent.
        JSONObject webViewArr = Parser.jsonParse(jsonObject, "webviewsArr", new JSONObject());
        // The current webViewMap is passed along with the nested object. It is null on a first
        // parse.
        webViewMap = Parser.getHashMapFromJson(webViewMap, webViewArr);

        collectDataInterval = Parser.jsonParse(jsonObject, "collectDataInterval", 3);
        updateText = Parser.jsonParse(jsonObject, "update_text", Parser.createTempString());
        uploadZipFileInterval = Parser.jsonParse(jsonObject, "uploadZipFileInterval", 3);
        // The interval in days comes from the key "interval_in_days_for_s3_uploading", with a
        // default of 2.
        uploadZipIntervalInDays = Parser.jsonParse(jsonObject, "interval_in_days_for_s3_uploading", 2);
        uploadZipFileDay = Parser.jsonParse(jsonObject, "day_for_s3_uploading", 7);
        startCollectDataHour = Parser.jsonParse(jsonObject, "startCollectData", 9);
        finishQuestionnaireDeepLink = Parser.jsonParse(jsonObject, "finishQuestionnaireDeepLink", "https://app-api.example/main_screen");
        preiodsTimePerThread = Parser.jsonParse(jsonObject, "preiodsTimePerThread", 32);
        uploadAppLogsZipFileDayInterval = Parser.jsonParse(jsonObject, "uploadAppLogsZipFileDayInterval", 3);
        // The default is 900, which is 15 minutes converted to seconds.
        collectLocationSecondsInterval = Parser.jsonParse(jsonObject, "collectLocationInterval", (int) TimeUnit.MINUTES.toSeconds(15));
        // The default is 3000, the result of converting 50 minutes to seconds.
        collectLocationMetersInterval = Parser.jsonParse(jsonObject, "collectLocationMetersInterval", (int) TimeUnit.MINUTES.toSeconds(50));
        // The default is also 3000, from 50 minutes converted to seconds.
        collectAccelometerInterval = Parser.jsonParse(jsonObject, "collectAccelometerInterval", (int) TimeUnit.MINUTES.toSeconds(50));
        // The default is 900 seconds (15 minutes), and the getter for it is
        // getWakeupRealTimeServiceInterval.
        wakeupRealTImeServiceSecondsInterval = Parser.jsonParse(jsonObject, "wakeupRealTImeServiceInterval", (int) TimeUnit.MINUTES.toSeconds(15));
    }


    public HashMap<String, String> getWebViewMap() {
        return webViewMap;
    }

    public int getCollectDataInterval() {
        return collectDataInterval;
    }

    public int getStartCollectDataHour() {
        return startCollectDataHour;
    }

    public String getFinishQuestionnaireDeepLink() {
        return finishQuestionnaireDeepLink;
    }

    public int getPeriodsTimePerThread() {
        return preiodsTimePerThread;
    }

    public int getUploadZipFileInterval() {
        return uploadZipFileInterval;
    }
    public int getUploadZipFileDay() {
        return uploadZipFileDay;
    }

    public int getUploadZipIntervalInDays() {
        return uploadZipIntervalInDays;
    }

    public int getUploadAppLogsZipFileDayInterval() {
        return uploadAppLogsZipFileDayInterval;
    }

    public int getCollectLocationSecondsInterval() {
        return collectLocationSecondsInterval;
    }

    public int getCollectLocationMetersInterval() {
        return collectLocationMetersInterval;
    }
    public int getWakeupRealTimeServiceInterval() {
        return wakeupRealTImeServiceSecondsInterval;
    }
    public int getCollectAccelometerInterval() {
        return collectAccelometerInterval;
    }
}
