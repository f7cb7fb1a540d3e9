/*
 * Takes the token from the data object, which createResponse only passes on when errorId is 0.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.Parser.Parser;

import org.json.JSONObject;

/**
 * Answer of "applicationToken": the token sent with every later request.
 */
public class ApplicationTokenResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 8820734165519830021L;
    /**
     * Stays null when the answer failed, since parseData then never runs.
     */
    private String token;

    @Override
    protected void parseData(JSONObject data) {
        token = Parser.jsonParse(data, "token", Parser.createTempString());
    }

    public String getToken() {
        return token;
    }
}
