/*
 * Reads the host url, header color and two splash texts from a server response. Missing strings
 * fall back to Parser's temp string, and a missing color falls back to "000000".
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.Parser.Parser;

import org.json.JSONObject;

public class GetHostUrlResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 7207512328567153194L;

    private String url;
    private String colorHeaderHex;
    private String splashText;
    private String splashNoteText;


    @Override
    protected void parseData(JSONObject response) {
        url = Parser.jsonParse(response, "url", Parser.createTempString());
        JSONObject colorObj = Parser.jsonParse(response, "color", new JSONObject());
        colorHeaderHex = Parser.jsonParse(colorObj, "hex", "000000");
        splashText = Parser.jsonParse(response, "splash_text", Parser.createTempString());
        splashNoteText = Parser.jsonParse(response, "splash_note_text", Parser.createTempString());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getColorHeaderHex() {
        // Adds a leading # only when none appears anywhere in the value, e.g. "ff0000" becomes
        // "#ff0000" while "#ff0000" is returned as is.
        if (!colorHeaderHex.contains("#")) {
            return "#" + colorHeaderHex;
        }

        return colorHeaderHex;
    }

    public String getSplashText() {
        return splashText;
    }

    public String getSplashNoteText() {
        return splashNoteText;
    }
}
