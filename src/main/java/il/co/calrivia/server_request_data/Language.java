/*
 * One language parsed from JSON into an id and a name; createResponse fills both fields in place
 * and returns this.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;

import org.json.JSONObject;

/**
 * One entry of the general declaration's "languagesArr": its id and name.
 */
public class Language extends BaseResponse {
    private static final long serialVersionUID = -5830147760917236401L;

    /**
     * Empty strings until createResponse runs.
     */
    private String id = "";
    private String name = "";

    @Override
    public BaseResponse createResponse(JSONObject json) {
        // A key missing from the JSON falls back to Parser.createTempString().
        id = Parser.jsonParse(json, "id", Parser.createTempString());
        name = Parser.jsonParse(json, "name", Parser.createTempString());
        return this;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
