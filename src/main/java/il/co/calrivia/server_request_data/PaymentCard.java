/*
 * Payment card records read from JSON and grouped by the key they appear under. parseUserCards
 * walks each top-level key of the user's card object, turns the array under it into PaymentCard
 * instances and returns them in a map keyed the same way. createResponse builds a single card, and
 * a blank PaymentCard acts as the prototype for that.
 */
package il.co.calrivia.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.server_responses.BaseResponse;
import il.co.calrivia.server_responses.SortResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentCard extends SortResponse
{

    public enum PaymentCardOptionEnum
    {
        /**
         * The option's server-side id is kept as a string; getId returns it.
         */
        CREDIT_GARD("1");

        private final String id;

        PaymentCardOptionEnum(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }

    public static String ID_NUM_CONSTANT = "-1";

    private String idNum;
    private String title;
    private String cardMask;
    private String image;
    private String paymentId;

    /**
     * Returns one map entry for each top-level key of cardJson, in no set order because a HashMap
     * is used. For example {"a":[...],"b":[...]} gives the keys "a" and "b", each mapped to its
     * list of cards.
     */
    public static HashMap<String,List<PaymentCard>> parseUserCards(JSONObject cardJson)
    {
        HashMap<String,List<PaymentCard>> userPaymentCard = new HashMap<>();
        Iterator<String> iterator = cardJson.keys();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            // The default argument for each key's array value is an empty JSONArray.
            JSONArray paymentCardsJson = Parser.jsonParse(cardJson, key, new JSONArray());
            // A new blank PaymentCard is passed as the prototype; its createResponse returns new
            // cards and never fills the prototype itself.
            List<PaymentCard> paymentCards = Parser.createList(paymentCardsJson, new PaymentCard());
            userPaymentCard.put(key, paymentCards);
        }
        return userPaymentCard;
    }

    @Override
    public BaseResponse createResponse(JSONObject jsonObject)
    {
        PaymentCard paymentCard = new PaymentCard();

        // Writes the inherited order field directly with an int default of 0, unlike the setter
        // call used in other SortResponse subclasses.
        paymentCard.orderNum = Parser.jsonParse(jsonObject, "order_num", 0);
        // The JSON "id" goes into idNum, while "payment_id" is kept separately in paymentId.
        paymentCard.idNum = Parser.jsonParse(jsonObject, "id", Parser.createTempString());
        paymentCard.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString());
        paymentCard.cardMask = Parser.jsonParse(jsonObject, "card_mask", Parser.createTempString());
        paymentCard.image = Parser.jsonParse(jsonObject, "image", Parser.createTempString());
        paymentCard.paymentId = Parser.jsonParse(jsonObject, "payment_id", Parser.createTempString());

        return paymentCard;
    }

    public String getIdNum()
    {
        return idNum;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getCardMask()
    {
        return cardMask;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getPaymentId()
    {
        return paymentId;
    }
}
