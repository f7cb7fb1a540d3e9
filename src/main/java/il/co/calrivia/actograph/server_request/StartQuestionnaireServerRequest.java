/*
 * Asks the server to start a questionnaire. It sends only the request name with no parameters and
 * parses the reply into a questionnaire response.
 */
package il.co.calrivia.actograph.server_request;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.actograph.server_respond.StartQuestionnaireServerResponse;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class StartQuestionnaireServerRequest extends BaseServerRequest {

    public static final String REQUEST_NAME = "startQuestionnaire";

    public StartQuestionnaireServerRequest(OnServerRequestDoneListener onServerRequestDoneListener) {
        // An empty, mutable map is passed so the base request still gets a non-null parameter
        // collection, even though nothing is sent.
        super(REQUEST_NAME, new HashMap<String, String>(), onServerRequestDoneListener);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new StartQuestionnaireServerResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        // The token names the base declaration response, while buildResponse builds the
        // questionnaire subclass. Typed parsing therefore sees only the base fields.
        return new TypeToken<BaseGeneralDeclarationResponse>() {
        }.getType();
    }

}
