/*
 * Image entry with an id, an image string and a URL, parsed from JSON. It extends BaseResponse
 * rather than SortResponse, so it carries no order number.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;

import org.json.JSONObject;

public class RiseImage extends BaseResponse
{

    private int idNum;
    private String image;
    private String url;


    /**
     * Starts with 0 and empty strings, so a blank instance used as the parser prototype returns
     * non-null values from its getters.
     */
    public RiseImage()
    {
        this.idNum = 0;
        this.image = "";
        this.url = "";
    }

    /**
     * Factory method that builds a new RiseImage from the "id", "image" and "url" keys and leaves
     * this instance untouched.
     */
    @Override
    public BaseResponse createResponse(JSONObject json)
    {
        RiseImage riseImage = new RiseImage();

        riseImage.setIdNum(Parser.jsonParse(json,"id", 0));
        riseImage.setImage(Parser.jsonParse(json,"image", Parser.createTempString()));
        riseImage.setUrl(Parser.jsonParse(json,"url", Parser.createTempString()));

        return riseImage;
    }

    public int getIdNum()
    {
        return idNum;
    }

    public void setIdNum(int idNum)
    {
        this.idNum = idNum;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
