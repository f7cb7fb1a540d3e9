/*
 * Gives the zip-handling code a JSON-to-map conversion by delegating to Parser.jsonToMap and
 * passing on its JSONException.
 */
package il.co.calrivia.zip_handling;

import il.co.calrivia.Parser.Parser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Same conversion as Parser.jsonToMap: nested objects become maps and arrays become lists.
     */
    public static Map<String, ?> toMap(JSONObject jsonObject) throws JSONException {
        return Parser.jsonToMap(jsonObject);
    }
}
