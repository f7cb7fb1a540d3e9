/*
 * Extends the shared user with the experiment's start and end timestamps, which it reads from the
 * user's JSON when the base class parses extra fields.
 */
package il.co.calrivia.actograph.server_request_data;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.data.User;

import org.json.JSONObject;

public class IFeelUser extends User {

    private long startExperimentTs;
    private long endExperimentTs;

    @Override
    protected void parseMoreParams(JSONObject jsonObject) {
        // The super call comes first so that the inherited fields are filled before the two
        // timestamps are read.
        super.parseMoreParams(jsonObject);
        // 0 is passed as the fallback value, so a missing timestamp reads as 0.
        startExperimentTs = Parser.jsonParse(jsonObject, "startExperimentTs", 0);
        endExperimentTs = Parser.jsonParse(jsonObject, "endExperimentTs", 0);
    }

    public long getStartExperimentTs() {
        return startExperimentTs;
    }

    public long getEndExperimentTs() {
        return endExperimentTs;
    }
}
