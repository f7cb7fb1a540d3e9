/*
 * Personal-zone menu entry parsed from JSON and sortable by order number. It holds an id, a title,
 * a target URL and three image variants for the normal, clicked and disabled looks. Every setter
 * is private, so outside code can only fill an instance through createResponse and only read it
 * afterwards.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.server_responses.SortResponse;

import org.json.JSONObject;

public class PersonalZone extends SortResponse
{

    private int idNum;
    private String url;
    private String image;
    private String imageClick;
    private String imageDisable;
    private String title;



    /**
     * Factory method that fills and returns a new PersonalZone and leaves the instance it is
     * called on untouched.
     */
    @Override
    public BaseResponse createResponse(JSONObject json)
    {
        PersonalZone personalZone = new PersonalZone();

        // Order number and id both use an int default of 0, so a missing key gives 0.
        personalZone.setOrderNum(Parser.jsonParse(json,"order_num",0));
        personalZone.setIdNum(Parser.jsonParse(json,"id",0));
        personalZone.setTitle(Parser.jsonParse(json,"title",Parser.createTempString()));
        personalZone.setUrl(Parser.jsonParse(json,"url",Parser.createTempString()));
        personalZone.setImage(Parser.jsonParse(json,"image",Parser.createTempString()));
        personalZone.setImageClick(Parser.jsonParse(json,"image_click",Parser.createTempString()));
        // The JSON key is "image_disabled", while the field and getter are named imageDisable.
        personalZone.setImageDisable(Parser.jsonParse(json,"image_disabled",Parser.createTempString()));

        return personalZone;
    }

    public int getIdNum()
    {
        return idNum;
    }

    /**
     * Private, so idNum can only be set while createResponse builds the object.
     */
    private void setIdNum(int idNum)
    {
        this.idNum = idNum;
    }

    public String getUrl()
    {
        return url;
    }

    private void setUrl(String url)
    {
        this.url = url;
    }

    public String getImage()
    {
        return image;
    }

    private void setImage(String image)
    {
        this.image = image;
    }

    public String getImageClick()
    {
        return imageClick;
    }

    private void setImageClick(String imageClick)
    {
        this.imageClick = imageClick;
    }

    public String getImageDisable()
    {
        return imageDisable;
    }

    private void setImageDisable(String imageDisable)
    {
        this.imageDisable = imageDisable;
    }

    public String getTitle()
    {
        return title;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }
}
