/*
 * Hands the whole response object to ContentPage to parse and keeps the result, which
 * getContentPage returns.
 */
package il.co.calrivia.server_responses;

import il.co.calrivia.server_request_data.ContentPage;

import org.json.JSONObject;

public class GetContentPageResponse extends BaseServerRequestResponse {
    private ContentPage contentPage;

    @Override
    protected void parseData(JSONObject response) {
        contentPage = (ContentPage) new ContentPage().createResponse(response);
    }

    public ContentPage getContentPage() {
        return contentPage;
    }

}
