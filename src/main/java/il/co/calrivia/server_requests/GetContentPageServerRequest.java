/*
 * Defines the getContentPage request for a single page. The page id becomes the only parameter,
 * pageId, the options are fixed at OptionsRequest(true, true), and the reply is parsed into a
 * GetContentPageResponse.
 */
package il.co.calrivia.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GetContentPageResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class GetContentPageServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "getContentPage";

    /**
     * There is no overload that takes options, so callers cannot change the (true, true) options
     * used here.
     */
    public GetContentPageServerRequest(String pageId, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(REQUEST_NAME,getParams(pageId), new OptionsRequest(true, true), onServerRequestDoneListener);
    }

    /**
     * A null pageId is stored as a null value rather than being skipped.
     */
    public static HashMap<String, String> getParams(String pageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageId", pageId);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new GetContentPageResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetContentPageResponse>() {
        }.getType();
    }

}
