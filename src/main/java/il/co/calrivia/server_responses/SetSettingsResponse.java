/*
 * Response to a settings update whose body holds nothing to read, so no fields are set.
 */
package il.co.calrivia.server_responses;

import org.json.JSONObject;

public class SetSettingsResponse extends BaseServerRequestResponse {

	private static final long serialVersionUID = -8120118256011073222L;

	@Override
	protected void parseData(JSONObject response) {
		// nothing to parse
	}
	
}
