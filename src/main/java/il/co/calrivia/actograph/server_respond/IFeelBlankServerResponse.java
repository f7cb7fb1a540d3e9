/*
 * Response for requests whose reply body is not read: parseData is empty and stores nothing.
 */
package il.co.calrivia.actograph.server_respond;

import il.co.calrivia.server_responses.BaseServerRequestResponse;

import org.json.JSONObject;

public class IFeelBlankServerResponse extends BaseServerRequestResponse {

    @Override
    protected void parseData(JSONObject responseJsonObject) {
    }
}
