/*
 * Reads a single "hash" string from the reply and returns it through getHash. It stays null until
 * parseData runs.
 */
package il.co.calrivia.actograph.server_respond;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import org.json.JSONObject;

public class StartQuestionnaireServerResponse extends BaseServerRequestResponse {

    private String hash;
    @Override
    protected void parseData(JSONObject responseJsonObject) {
        // An empty string is passed as the default for a missing key.
        hash = Parser.jsonParse(responseJsonObject, "hash", "");
    }

    public String getHash() {
        return hash;
    }
}
