package il.co.calrivia.data;

import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;

/**
 * What the current run learned from the server at start-up; kept in memory only.
 */
public class SessionData {
    private static final String DEFAULT_COLOR_HEADER_HEX = "#000000";

    private BaseGeneralDeclarationResponse generalDeclarationResponse;
    private String applicationToken;
    private String colorHeaderHex = DEFAULT_COLOR_HEADER_HEX;

    public BaseGeneralDeclarationResponse getGeneralDeclarationResponse() {
        return generalDeclarationResponse;
    }

    public void setGeneralDeclarationResponse(BaseGeneralDeclarationResponse generalDeclarationResponse) {
        this.generalDeclarationResponse = generalDeclarationResponse;
    }

    public boolean hasApplicationToken() {
        return applicationToken != null && !applicationToken.isEmpty();
    }

    public String getApplicationToken() {
        return applicationToken;
    }

    public void setApplicationToken(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    /**
     * @return "#rrggbb", black until the host URL response sets it
     */
    public String getColorHeaderHex() {
        return colorHeaderHex;
    }

    public void setColorHeaderHex(String colorHeaderHex) {
        this.colorHeaderHex = colorHeaderHex;
    }
}
