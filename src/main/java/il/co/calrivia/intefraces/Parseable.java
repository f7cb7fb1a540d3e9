/*
 * Contract for building a BaseResponse from a JSON object, a JSON array or a database cursor;
 * implementers are also Serializable.
 */
package il.co.calrivia.intefraces;

import android.database.Cursor;

import il.co.calrivia.server_responses.BaseResponse;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Parseable extends Serializable {

	BaseResponse createResponse(JSONObject json);

	BaseResponse createResponse(JSONArray jsonArray);

	BaseResponse createResponse(Cursor cursor);
}
