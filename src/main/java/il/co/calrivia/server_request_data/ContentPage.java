/*
 * Serializable content page parsed from a JSON object. createResponse fills id, title, content and
 * url and returns the same instance, so it can be chained right after construction.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A content page: its id, title, HTML content and the URL it can also be shown from.
 */
public class ContentPage extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 2837465012938475610L;

    /**
     * Before createResponse runs, the getters return empty strings rather than null.
     */
    private String id = "";
    private String title = "";
    private String content = "";
    private String url = "";

    @Override
    public BaseResponse createResponse(JSONObject json) {
        // A key missing from the JSON falls back to the value of Parser.createTempString().
        id = Parser.jsonParse(json, "id", Parser.createTempString());
        title = Parser.jsonParse(json, "title", Parser.createTempString());
        content = Parser.jsonParse(json, "content", Parser.createTempString());
        url = Parser.jsonParse(json, "url", Parser.createTempString());
        return this;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url is the only field that can change after parsing.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
