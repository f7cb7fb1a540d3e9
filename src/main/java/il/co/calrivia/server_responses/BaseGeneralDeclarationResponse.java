/*
 * Parses the server's general declaration JSON into app-wide settings: languages, translations,
 * integer error lists, media and zip file info, time data, timeouts and durations, the media
 * server and home page images. parseData runs nine private parse steps in a fixed order. Each step
 * reads its own keys from the same response object and fills fields that the getters expose.
 * Missing keys fall back to the defaults passed to Parser.jsonParse. Some of those defaults are
 * the field's current value, so a key absent from the response keeps what was already there.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.data.TimeData;
import il.co.calrivia.managers.BaseRequestManager;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.server_request_data.HomePageImage;
import il.co.calrivia.server_request_data.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseGeneralDeclarationResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 3710677812992715796L;

    /**
     * Already in TimeManager units (5 seconds), unlike a server-sent gps_timeout, which
     * parseDurations stores without scaling.
     */
    private static final Integer DEFUALT_TIME_OUT_GPS = 5 * TimeManager.SECOND;
    public static final String TRANSLATION_MAP_KEY = "TRANSLATION_MAP_KEY";

    private String language;
    private HashMap<String, Language> languagesMap;
    private HashMap<String, String> translationsMap;
    private boolean showErrorId;
    private Map<String, Object> exceptionalTimeoutMethodsMap;
    private long translationsLastUpdate;
    private List<Integer> throwErrorList;
    private List<Integer> registertionErrorList;
    private TimeData timeData;
    private int methodTimeout;
    private int restartOnIdle;
    private int toastDuration;
    private int homePageSlideInterval;
    private int gpsTimeout;
    private int methodAttempts;
    private int loaderSpeed;
    private int serverRecall;
    private int homePageAnimationInterval;
    private int exceptionalMethodTimeout;
    private int menuButtonAnimationDuration;
    private HashMap<String, String> mediaFileHashMap;
    private String zipFilePath;
    private boolean isZipMediaDownload;
    private long zipFileLength;
    private String mediaServer;
    private List<HomePageImage> homePageImagesList;
    private List<HomePageImage> copyHomePageImagesList;
    private String htmlFontStyle;
    private List<String> correctHomePageImagesList;

    @Override
    protected void parseData(JSONObject responseObject) {
        // parseMediaFile and parserZipMedia both read the media_file object: the first fills
        // mediaFileHashMap, the second the zip path, size and download flag.
        parseLanguage(responseObject);
        parseTranslations(responseObject);
        parseErrors(responseObject);
        parseMediaFile(responseObject);
        parseTimes(responseObject);
        parseMisc(responseObject);
        parseDurations(responseObject);
        parseHomePageImagesArr(responseObject);
        parserZipMedia(responseObject);
    }

    private void parserZipMedia(JSONObject responseObject) {
        JSONObject mediaFileObj = Parser.jsonParse(responseObject, "media_file", new JSONObject());

        zipFilePath = Parser.jsonParse(mediaFileObj, "path", "");
        // Defaulting to the current value keeps the previous size when "size" is absent, which is
        // 0 on a new instance; download_zip defaults to true.
        zipFileLength = Parser.jsonParse(mediaFileObj, "size", zipFileLength);
        isZipMediaDownload = Parser.jsonParse(mediaFileObj, "download_zip", true);
    }

    private void parseLanguage(JSONObject responseObject) {
        JSONObject languageMapObj = Parser.jsonParse(responseObject, "languagesArr", Parser.createTempJsonObject());
        // The new Language is handed to Parser.createHashMap along with the languagesArr object,
        // which falls back to Parser's temp object when the key is absent.
        this.languagesMap = Parser.createHashMap(languageMapObj, new Language());
    }

    private void parseDurations(JSONObject responseObject) {
        gpsTimeout = Parser.jsonParse(responseObject, "gps_timeout", DEFUALT_TIME_OUT_GPS);
        // restart_on_idle, method_timeout and server_recall arrive as counts of minutes or seconds
        // and are scaled here, e.g. the default 25 becomes 25 * TimeManager.MINTUE and 8 becomes 8
        // * TimeManager.SECOND.
        restartOnIdle = Parser.jsonParse(responseObject, "restart_on_idle", 25) * TimeManager.MINTUE;
        toastDuration = Parser.jsonParse(responseObject, "toasts_duration", 0);
        // The slide, animation, toast and loader values are stored exactly as sent, with no unit
        // scaling.
        homePageSlideInterval = Parser.jsonParse(responseObject, "home_page_slide_interval", 3000);
        loaderSpeed = Parser.jsonParse(responseObject, "loader_speed", 0);
        methodTimeout = Parser.jsonParse(responseObject, "method_timeout", 8) * TimeManager.SECOND;
        homePageAnimationInterval = Parser.jsonParse(responseObject, "home_page_animation_interval", 1500);
        menuButtonAnimationDuration = Parser.jsonParse(responseObject, "menu_button_animation_duration", 300);
    }

    private void parseTranslations(JSONObject responseObject) {
        JSONObject translationsArr = Parser.jsonParse(responseObject, "translationsArr", Parser.createTempJsonObject());
        buildTranslationsMap(translationsArr);
        // Same current-value default as the other scalars, so a missing translations_last_update
        // leaves the earlier value in place.
        translationsLastUpdate = Parser.jsonParse(responseObject, "translations_last_update", translationsLastUpdate);
    }

    private void parseErrors(JSONObject responseObject) {
        showErrorId = Parser.jsonParse(responseObject, "show_error_id", showErrorId);
        throwErrorList = Parser.createList(Parser.jsonParse( responseObject, "throw_errorArr", Parser.createTempJsonObject()), -1);
        registertionErrorList = Parser.createList(Parser.jsonParse(responseObject, "throw_to_registrationArr", Parser.createTempJsonObject()), -1);
        // Reset to an empty map first, so if jsonToMap throws, the field holds an empty map rather
        // than an earlier or null value, and the exception is only printed.
        exceptionalTimeoutMethodsMap = new HashMap<>();
        JSONObject json = Parser.jsonParse(responseObject, "exceptional_method_timeoutArr", Parser.createTempJsonObject());

        try {
            exceptionalTimeoutMethodsMap = Parser.jsonToMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseMediaFile(JSONObject responseObject) {
        JSONObject jsonObject = Parser.jsonParse(responseObject, "media_file", Parser.createTempJsonObject());
        mediaFileHashMap = Parser.getHashMapFromJson(mediaFileHashMap, jsonObject);
    }

    private void parseTimes(JSONObject responseObject) {
        // TimeData reads its own keys from the whole response; the cast narrows createResponse's
        // return type.
        timeData = (TimeData) new TimeData().createResponse(responseObject);
    }

    private void parseMisc(JSONObject responseObject) {
        // Defaults to BASE_URL_HOST, and getMediaServer applies the same fallback again for an
        // empty or "null" value.
        mediaServer = Parser.jsonParse(responseObject, "media_server", BaseRequestManager.BASE_URL_HOST);
        methodAttempts = Parser.jsonParse(responseObject, "method_attempts", 3);
        htmlFontStyle = Parser.jsonParse(responseObject, "font_android", Parser.createTempString());
        serverRecall = Parser.jsonParse(responseObject, "server_recall", 5) * TimeManager.SECOND;
    }

    private void parseHomePageImagesArr(JSONObject responseObject) {
        JSONArray homePageImagesJsonArr = Parser.jsonParse(responseObject, "home_page_imagesArr", Parser.createTempJsonArray());
        homePageImagesList = Parser.createList(homePageImagesJsonArr, new HomePageImage());
        // A separate ArrayList holding the same HomePageImage objects, so adding or removing
        // entries in one list leaves the other unchanged, while changes to an image show in both.
        copyHomePageImagesList = new ArrayList<HomePageImage>(homePageImagesList);
    }

    public boolean isZipMediaDownload() {
        return isZipMediaDownload;
    }

    public TimeData getTimeData() {
        return timeData;
    }

    public int getRestartOnIdle() {
        return restartOnIdle;
    }

    public int getMethodTimeout() {
        return methodTimeout;
    }

    public Map<String, Object> getExceptionalTimeoutMethodsMap() {
        return exceptionalTimeoutMethodsMap;
    }

    public List<Integer> getThrowErrorList() {
        return throwErrorList;
    }

    public HashMap<String, String> getTranslationsMap() {
        return translationsMap;
    }

    public int getGpsTimeout() {
        return gpsTimeout;
    }

    public String getMediaServer() {
        // A literal "null" string is treated like an empty one; the fallback is written back to
        // the field, so later calls return it directly.
        if (mediaServer.isEmpty() || mediaServer.equals("null")) {
            mediaServer = BaseRequestManager.BASE_URL_HOST;
        }

        return mediaServer;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public long getZipFileLength() {
        return zipFileLength;
    }

    public int getMethodAttempts() {
        return methodAttempts;
    }

    public List<Integer> getRegistertionErrorList() {
        return registertionErrorList;
    }

    public List<HomePageImage> getHomePageImagesList() {
        return homePageImagesList;
    }

    public List<HomePageImage> getCopyHomePageImagesList() {
        // Created lazily for an instance where parseHomePageImagesArr never ran, so callers get an
        // empty list instead of null.
        if (copyHomePageImagesList == null) {
            copyHomePageImagesList = new ArrayList<>();
        }
        return copyHomePageImagesList;
    }

    /**
     * Public, so translations can be rebuilt from another JSON object outside parseData;
     * Parser.getHashMapFromJson is given the current map together with the new JSON.
     */
    public void buildTranslationsMap(JSONObject translationsArr) {
        translationsMap = Parser.getHashMapFromJson(translationsMap, translationsArr);
    }

    public int getServerRecall() {
        return serverRecall;
    }

    public String getHtmlFontStyle() {
        return htmlFontStyle;
    }
}
