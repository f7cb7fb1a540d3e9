/*
 * Home page image entry parsed from one JSON object and sortable by its order number through
 * SortResponse. It keeps a link URL, an always-show flag and a map of image strings built from the
 * nested "imagesArr" object.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.server_responses.SortResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class HomePageImage extends SortResponse
{

    private HashMap<String,String> homeImagesMap;
    private String url;
    private boolean isAlwaysShow;



    /**
     * Works as a factory: it fills and returns a new HomePageImage and never changes the instance
     * it is called on, so a blank instance can serve as the parser.
     */
    @Override
    public BaseResponse createResponse(JSONObject json)
    {
        HomePageImage homeImages = new HomePageImage();

        // Here the order number is read with a string default, so the string overload of
        // setOrderNum receives it.
        homeImages.setOrderNum(Parser.jsonParse(json, "order_num", Parser.createTempString()));
        homeImages.setIsAlwaysShow(Parser.jsonParse(json, "always_show", false));
        homeImages.setUrl(Parser.jsonParse(json, "url", Parser.createTempString()));
        JSONObject imagesArr = Parser.jsonParse(json, "imagesArr", new JSONObject());
        // "imagesArr" is read as a JSON object, not an array, and its entries are copied into a
        // new HashMap through Parser.getHashMapFromJson.
        HashMap<String,String > homeImagesMap = Parser.getHashMapFromJson(new HashMap<>(), imagesArr);
        homeImages.setHomeImagesMap(homeImagesMap);

        return homeImages;
    }


    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public HashMap<String, String> getHomeImagesMap()
    {
        return homeImagesMap;
    }

    public void setHomeImagesMap(HashMap<String, String> homeImagesMap)
    {
        this.homeImagesMap = homeImagesMap;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setIsAlwaysShow(Boolean isAlwaysShow)
    {
        this.isAlwaysShow = isAlwaysShow;
    }

    public boolean isAlwaysShow()
    {
        return isAlwaysShow;
    }
}
