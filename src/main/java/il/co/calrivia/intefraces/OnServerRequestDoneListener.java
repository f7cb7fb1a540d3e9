/*
 * Callback contract for a finished server request: success receives the general response and
 * failure the nested failure response, each with the model name and the request.
 */
package il.co.calrivia.intefraces;

import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

public interface OnServerRequestDoneListener {

	void onSuccess(String modelName, BaseServerRequest baseServerRequest, BaseServerRequestResponse response);

	void onFailure(String modelName, BaseServerRequest baseServerRequest, BaseServerRequestResponse.ServerRequestFailureResponse response);
}
