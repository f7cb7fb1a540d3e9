/*
 * Response for the device file upload. parseData reads nothing, so AppLogsService relies only on
 * isSuccess.
 */
package il.co.calrivia.actograph.server_respond;

import il.co.calrivia.server_responses.BaseServerRequestResponse;

import org.json.JSONObject;

public class SaveUserDeviceDbFileResponse extends BaseServerRequestResponse {


    @Override
    protected void parseData(JSONObject jsonObject) {

    }
}
