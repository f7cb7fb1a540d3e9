/*
 * Template for parsing every server answer. createResponse reads the envelope fields first, then
 * calls the subclass's parseData only on success, so subclasses never see the data of a failed
 * answer. A failure is turned into a separate Serializable ServerRequestFailureResponse snapshot
 * carrying errorId, message and content. Subclasses implement only parseData.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.Parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every backend answer comes in one envelope:
 * {"errorId": 0, "message": "", "content": "", "data": {...}}.
 * errorId 0 means success, and then parseData gets the "data" object (empty when absent). Any
 * other errorId, or an absent one, is a failure described by getServerRequestFailureResponse().
 */
public abstract class BaseServerRequestResponse extends BaseResponse {
    private static final long serialVersionUID = -2415867071823609874L;
    /**
     * Shared preferences file of cached responses, keyed by method name.
     */
    public static final String FILE_NAME = "BaseServerRequestResponse";
    /**
     * Shared with GeneralFailureResponse, so a network failure and an answer without errorId look
     * the same to callers.
     */
    protected static final int GENERAL_FAILURE_ERROR_ID = -1;

    /**
     * A response that was never parsed counts as failed.
     */
    private int errorId = GENERAL_FAILURE_ERROR_ID;
    private String responseMessage = "";
    private String content = "";

    @Override
    public BaseServerRequestResponse createResponse(JSONObject json) {
        errorId = Parser.jsonParse(json, "errorId", GENERAL_FAILURE_ERROR_ID);
        responseMessage = Parser.jsonParse(json, "message", Parser.createTempString());
        content = Parser.jsonParse(json, "content", Parser.createTempString());
        // For example, errorId 3 skips parseData and leaves subclass fields at their initial
        // values, while message and content are still read for the failure.
        if (isSuccess()) {
            parseData(Parser.jsonParse(json, "data", Parser.createTempJsonObject()));
        }
        return this;
    }

    protected abstract void parseData(JSONObject data);

    public boolean isSuccess() {
        // Only exactly 0 is success; negative and positive codes both fail.
        return errorId == 0;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ServerRequestFailureResponse getServerRequestFailureResponse() {
        // Builds a new object on each call, so changing its content through setContent leaves this
        // response untouched.
        return new ServerRequestFailureResponse(errorId, responseMessage, content);
    }

    /**
     * A failed answer: its errorId, the "message" and the "content" shown to the user.
     */
    public static class ServerRequestFailureResponse implements Serializable {
        private static final long serialVersionUID = 6153925013560290247L;
        private final int errorId;
        private final String responseMessage;
        /**
         * Not final, unlike the other two fields, so the shown text can be replaced after
         * construction.
         */
        private String content;

        public ServerRequestFailureResponse(int errorId, String responseMessage, String content) {
            this.errorId = errorId;
            this.responseMessage = responseMessage;
            this.content = content;
        }

        public int getErrorId() {
            return errorId;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
