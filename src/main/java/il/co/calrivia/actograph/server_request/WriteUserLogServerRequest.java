/*
 * Uploads collected user logs. The log payload is serialized to a JSON string and sent together
 * with the user identifier and the time window of collection. After the normal response delivery,
 * the raw response is also written to the local log file through the user logs manager.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.data.WriteUserLogsRequestParams;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.server_respond.IFeelBlankServerResponse;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class WriteUserLogServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "writeUserLogs";

    public WriteUserLogServerRequest(WriteUserLogsRequestParams writeUserLogsRequestParams, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME, getParams(writeUserLogsRequestParams), onServerRequestDoneListener);
    }

    private static HashMap<String, String> getParams(WriteUserLogsRequestParams writeUserLogsRequestParams) {
        HashMap<String, String> params = new HashMap<>();
        // Only fields marked with Gson's @Expose annotation are serialized. A field without the
        // annotation is silently left out of the uploaded data.
        String dataParams = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(writeUserLogsRequestParams.getWriteUserLogsNewParams());
        // The bracketed key name nests the identifier under loginUserDetails in form-encoded data.
        params.put("loginUserDetails[user_identifier]", writeUserLogsRequestParams.getLoginUserDetails().getUserIdentifier());
        // Both timestamps are sent as their plain string forms. For example, 1700 becomes "1700".
        params.put("startCollectDataTs", writeUserLogsRequestParams.getStartCollectDataTs() + "");
        params.put("endCollectDataTs", writeUserLogsRequestParams.getEndCollectDataTs() + "");
        params.put("data", dataParams);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new IFeelBlankServerResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseGeneralDeclarationResponse>() {
        }.getType();
    }

    @Override
    protected void deliverResponse(Object response) {
        // Delivery to the listener happens first, so a failure while writing the file cannot stop
        // the caller from getting the result.
        super.deliverResponse(response);
        UserLogsManager.saveLogToFile("response: " + response);
    }
}
