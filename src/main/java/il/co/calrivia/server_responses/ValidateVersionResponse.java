/*
 * Turns the server's version check into a state, a store url and a message. The versionState text
 * is stored as an enum ordinal in an int, and getVersionState indexes values() with it to get the
 * enum back.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.Parser.Parser;

import org.json.JSONObject;

public class ValidateVersionResponse extends BaseServerRequestResponse {
    private static final long serialVersionUID = 5419064128141575556L;
    private String appStoreUrl;
    private int versionState;
    private String validateVersionMessage;

    @Override
    protected void parseData(JSONObject response) {
        this.versionState = parseVersionState(Parser.jsonParse(response, "versionState", Parser.createTempString()));
        this.appStoreUrl = Parser.jsonParse(response, "appStoreUrl", Parser.createTempString());
        validateVersionMessage = Parser.jsonParse(response, "message", Parser.createTempString());
    }

    /**
     * Only the exact strings "valid" and "deprecated" match, because equals is case-sensitive. Any
     * other text, e.g. "Valid", yields NOT_SUPPORTED.
     */
    private int parseVersionState(String versionState) {
        if (versionState.equals("valid")) {
            return VersionStateEnum.VALID.ordinal();
        }

        if (versionState.equals("deprecated")) {
            return VersionStateEnum.DEPRECATED.ordinal();
        }

        return VersionStateEnum.NOT_SUPPORTED.ordinal();
    }

    public VersionStateEnum getVersionState() {
        // The index always comes from an ordinal of this enum, so it stays in range. Before
        // parsing it is 0, which maps to VALID.
        return VersionStateEnum.values()[versionState];
    }

    public enum VersionStateEnum {
        VALID, DEPRECATED, NOT_SUPPORTED
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public String getValidateVersionMessage() {
        return validateVersionMessage;
    }

}
