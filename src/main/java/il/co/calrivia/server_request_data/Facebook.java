/*
 * Serializable holder for a Facebook profile built from a Graph-style JSON object. The constructor
 * copies id, names, email and gender and takes the picture URL from the nested picture.data.url
 * path. It also turns the raw gender text into a User.GenderTypeEnum. The access token is not in
 * that JSON, so callers attach it afterwards with setAccessToken.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.data.User;

import java.io.Serializable;

import org.json.JSONObject;

public class Facebook implements Serializable
{
    
    /**
     * Fixed so serialized instances stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 4931606282534104596L;
    private String userId;
    private String firstName;
    private String laseName;
    private String email;
    private String gender;
    /**
     * Derived from gender by setGender; it is never set directly.
     */
    private User.GenderTypeEnum userGenderEnum;
    private String picture;
    /**
     * Not filled by the constructor; it stays null until setAccessToken is called.
     */
    private String accessToken;
    
    
    
    
    public Facebook(JSONObject jsonObject)
    {
        userId = Parser.jsonParse(jsonObject, "id", Parser.createTempString());
        firstName = Parser.jsonParse(jsonObject, "first_name", Parser.createTempString());
        laseName = Parser.jsonParse(jsonObject, "last_name", Parser.createTempString());
        email = Parser.jsonParse(jsonObject, "email", Parser.createTempString());
        gender = Parser.jsonParse(jsonObject, "gender", Parser.createTempString());
        // The picture URL sits two levels deep. An empty JSONObject is the default argument at
        // each level, so parsing goes on when "picture" or "data" is absent.
        JSONObject pictureJsonObject = Parser.jsonParse(jsonObject, "picture", new JSONObject());
        JSONObject pictureDataJsonObject = Parser.jsonParse(pictureJsonObject, "data", new JSONObject());
        picture = Parser.jsonParse(pictureDataJsonObject, "url", Parser.createTempString());
        // Runs after gender has been read, because it maps that raw value to the enum.
        setGender(gender);
    }
    
    
    
    
    public String getUserId()
    {
        return userId;
    }
    
    
    
    
    public String getFirstName()
    {
        return firstName;
    }
    
    
    
    
    public String getLaseName()
    {
        return laseName;
    }
    
    
    
    
    public String getEmail()
    {
        return email;
    }
    
    
    
    
    public String getPicture()
    {
        return picture;
    }
    
    
    
    
    public User.GenderTypeEnum getGender()
    {
        return userGenderEnum;
    }
    
    
    
    
    private void setGender(String gender)
    {
        // Matching is exact and case-sensitive: "female" maps to FEMALE and "male" to MALE, but
        // "Female", "" or any other text maps to UNKNOWN.
        if (gender.equals("female"))
        {
            userGenderEnum = User.GenderTypeEnum.FEMALE;
        }
        else if (gender.equals("male"))
        {
            userGenderEnum = User.GenderTypeEnum.MALE;
        }
        else
        {
            userGenderEnum = User.GenderTypeEnum.UNKNOWN;
        }
        // Stores the raw text as well, so the original value remains next to the derived enum.
        this.gender = gender;
    }
    
    
    
    
    public String getAccessToken()
    {
        return accessToken;
    }
    
    
    
    
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
    
    
    
    
    /**
     * Static accessor that returns the fixed serialization version shown above.
     */
    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }
}
