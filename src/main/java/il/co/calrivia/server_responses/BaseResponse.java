/*
 * Parseable base whose array and cursor createResponse overloads parse nothing and return the same
 * instance.
 */
package il.co.calrivia.server_responses;

import android.database.Cursor;

import il.co.calrivia.intefraces.Parseable;

import org.json.JSONArray;

public abstract class BaseResponse implements Parseable {

	@Override
	public BaseResponse createResponse(JSONArray jsonArray) {
		return this;
	}

	@Override
	public BaseResponse createResponse(Cursor cursor) {
		return this;
	}
}
